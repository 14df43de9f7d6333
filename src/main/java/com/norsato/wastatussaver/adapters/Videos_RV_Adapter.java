/*
 * Shows video statuses as grid tiles. Each DataModel path becomes a thumbnail loaded by a shared
 * Picasso through its VideoRequestHandler, and a tap opens VideoDetailActivity for it. Selection
 * is tracked by adapter position in a SparseBooleanArray that holds only selected entries. The
 * fragment toggles, clears and reads that selection, and every change triggers
 * notifyDataSetChanged so backgrounds redraw.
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
import com.norsato.wastatussaver.activities.VideoDetailActivity;
import com.norsato.wastatussaver.fragments.VideosFragment;
import com.norsato.wastatussaver.utils.SettingsSharedPref;
import com.norsato.wastatussaver.utils.VideoRequestHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Videos_RV_Adapter extends RecyclerView.Adapter<Videos_RV_Adapter.DemoViewHolder> {
    /**
     * Points at the caller's list, so its later changes appear after a notify.
     */
    List<DataModel> myList = new ArrayList<>();
    private ArrayList<DataModel> arrayList;
    private VideosFragment fragment;
    private VideoRequestHandler videoRequestHandler;
    // One instance for every adapter of this kind: each Picasso keeps its own threads and cache.
    private static Picasso picassoInstance;
    private SparseBooleanArray mSelectedItemsIds;
    private InterstitialAd mInterstitialAd;
    /**
     * Shared by all rows, so a tap on one tile also blocks taps on any other tile for the next
     * second.
     */
    private long mLastClickTime = 0;
    private SettingsSharedPref pref;

    public Videos_RV_Adapter(VideosFragment fragment, ArrayList<DataModel> arrayList) {
        this.fragment = fragment;
        this.myList = arrayList;
        mSelectedItemsIds = new SparseBooleanArray();
        videoRequestHandler = new VideoRequestHandler();

        // Only the first constructor call builds it, with that fragment's context. Adapters made
        // afterwards reuse it.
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
        //thumbnail video
        picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + myList.get(holder.getAdapterPosition()).getPath())
                .into(holder.VidV);
        holder.VidV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With the last accepted tap at 2000 ms, a tap at 2999 ms is dropped and one at
                // 3000 ms is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Opening the detail screen is skipped while any tile is selected.
                if (getSelectedCount() > 0) {
                } else {
                    Intent intent = new Intent(fragment.getContext(), VideoDetailActivity.class);
                    intent.putExtra("dataKey", videoUri.toString());
                    fragment.startActivity(intent);
                }
            }
        });
        // Set on every bind because recycled views keep their old colour.
        holder.itemView.setBackgroundColor(mSelectedItemsIds.get(holder.getAdapterPosition()) ?
                fragment.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);

    }

    public void toggleSelection(int position) {
        // A missing key reads as false, so toggling flips between selected and removed.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    // Remove selection after unchecked
    public void removeSelection() {
        // Clears by swapping in a new array. Arrays handed out earlier by getSelectedIds keep the
        // old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }


    // Item checked on selection
    public void selectView(int position, boolean value) {

        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        // Rebinds all rows, not only the changed one.
        notifyDataSetChanged();
    }

    // Get number of selected item
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // The live array keyed by adapter position, not a copy.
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
