/*
 * Binds saved video files to grid tiles. Each DataModel path is shown as a thumbnail loaded
 * through a shared Picasso that has a VideoRequestHandler registered, and a tap opens
 * showVideoItems for that path. The owning fragment drives row selection through toggleSelection,
 * selectView and removeSelection, and reads it back with getSelectedIds. Each change rebinds every
 * row so the highlight follows.
 */
package com.norsato.wastatussaver.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.norsato.wastatussaver.Models.DataModel;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.activities.showVideoItems;
import com.norsato.wastatussaver.fragments.SavedVideoFragment;
import com.norsato.wastatussaver.utils.SettingsSharedPref;
import com.norsato.wastatussaver.utils.VideoRequestHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Saved_videos_Adapter extends RecyclerView.Adapter<Saved_videos_Adapter.DemoViewHolder> {
    /**
     * Set to the list passed to the constructor, so later changes the caller makes to that list
     * appear once the adapter is notified.
     */
    List<DataModel> myList = new ArrayList<>();
    private ArrayList<DataModel> arrayList;
    private SavedVideoFragment fragment;
    private VideoRequestHandler videoRequestHandler;
    // One instance for every adapter of this kind: each Picasso keeps its own threads and cache.
    private static Picasso picassoInstance;
    /**
     * Keys are adapter positions, and only selected ones are stored, because selectView deletes a
     * position when it is deselected. So size() is the selection count.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private InterstitialAd mInterstitialAd;
    private long mLastClickTime = 0;
    private SettingsSharedPref pref;

    public Saved_videos_Adapter(SavedVideoFragment fragment, ArrayList<DataModel> arrayList) {
        this.fragment = fragment;
        this.myList = arrayList;
        mSelectedItemsIds = new SparseBooleanArray();
        videoRequestHandler = new VideoRequestHandler();

        // Built only by the first adapter constructed, so it keeps that fragment's context and its
        // VideoRequestHandler for every later adapter.
        if (picassoInstance == null) {
            picassoInstance = new Picasso.Builder(fragment.getContext())
                    .addRequestHandler(videoRequestHandler)
                    .build();
        }

        pref = new SettingsSharedPref(fragment.getContext());

    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    @Override
    @NonNull
    public DemoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_template, parent, false);
        return new DemoViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final DemoViewHolder holder, final int position) {
        final Uri videoUri = Uri.parse(myList.get(holder.getAdapterPosition()).getPath());

        final File file = new File(myList.get(holder.getAdapterPosition()).getPath());
        // Recycled row views keep the previous row's background, so each bind sets either the
        // accent colour or transparent.
        holder.itemView.setBackgroundColor(mSelectedItemsIds.get(holder.getAdapterPosition()) ?
                fragment.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);


        //thumbnail video
        picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + myList.get(holder.getAdapterPosition()).getPath())
                .into(holder.VidV);
        holder.VidV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps less than 1000 ms after the last accepted one are dropped. After a tap at
                // 5000 ms, one at 5600 ms is ignored and one at 6000 ms goes through.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The viewer opens only while no row is selected.
                if (getSelectedCount() > 0) {
                } else {
                   Intent intent = new Intent(fragment.getContext(), showVideoItems.class);
                    intent.putExtra("dataKey", videoUri.toString());
                    fragment.startActivity(intent);
                }
            }
        });
        holder.itemView.setBackgroundColor(mSelectedItemsIds.get(position) ?
                fragment.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);

    }

    public void toggleSelection(int position) {
        // An absent key reads as false, so the first toggle selects a position and a second toggle
        // clears it.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    // Remove selection after unchecked
    public void removeSelection() {
        // A new array replaces the old one, so an array taken earlier from getSelectedIds keeps
        // its entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }


    // Item checked on selection
    public void selectView(int position, boolean value) {

        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    // Get number of selected item
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // The live array, not a copy, is returned, so callers see later selection changes.
        return mSelectedItemsIds;
    }


    // View holder
    class DemoViewHolder extends RecyclerView.ViewHolder {
        ImageView VidV;
        ImageButton ImgBtn;

        DemoViewHolder(View itemView) {
            super(itemView);
            VidV = itemView.findViewById(R.id.videoView);
            ImgBtn = itemView.findViewById(R.id.imgVBtnDown);

        }
    }

}
