/*
 * Shows the saved pictures screen's list, where DataModel entries become thumbnails and
 * CustomImageAdModel entries become promo images that open a store page when tapped. The adapter
 * is tied to a fragment, which supplies the context, the resources and the activity launch.
 * getItemViewType decides per entry which holder is built and how it is bound. Positions marked
 * through toggleSelection and selectView are highlighted, and while any are marked, taps on
 * pictures do not open the viewer. Otherwise a tap, rate-limited to one per second, opens the
 * picture viewer with the tapped picture's path.
 */
package com.norsato.wastatussaver.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.norsato.wastatussaver.Models.CustomImageAdModel;
import com.norsato.wastatussaver.Models.DataModel;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.activities.ShowPictureItems;
import com.norsato.wastatussaver.fragments.SavedPictureFragment;
import com.norsato.wastatussaver.utils.SettingsSharedPref;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Saved_Images_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int PICTURE_VIEW_TYPE = 0;
    public static final int BANNER_AD_VIEW_TYPE = 1;

    private SavedPictureFragment fragment;
    List<Object> muList = new ArrayList<>();
    private ArrayList<DataModel> arrayList;
    private InterstitialAd mInterstitialAd;
    private long mLastClickTime = 0;
    ArrayList<String> fpaths = new ArrayList<>();

    /**
     * Only selected positions are stored, since unselecting deletes the entry, so size() is the
     * selected count.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private SettingsSharedPref pref;


    /**
     * The fragment must already be attached, because its context is read here for the preferences
     * and later for resources and intents.
     */
    public Saved_Images_Adapter(SavedPictureFragment fragment, ArrayList<Object> data) {
        this.fragment = fragment;
        muList = data;
        mSelectedItemsIds = new SparseBooleanArray();
        pref = new SettingsSharedPref(fragment.getContext());
    }

    @Override
    public int getItemCount() {
        return muList.size();
    }

    /**
     * Returns the path of the first DataModel whose file name matches ignoring case, or null when
     * no entry matches.
     */
    private String findPathByName(DataModel item) {
        for (int i = 0; i < muList.size(); i++) {
            if (muList.get(i) instanceof DataModel) {
                if (((DataModel) muList.get(i)).getFileName().equalsIgnoreCase(item.getFileName())) {
                    return ((DataModel) muList.get(i)).getPath();
                }
            }
        }
        return null;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // Any type other than PICTURE_VIEW_TYPE, including a raw position from getItemViewType,
        // gets the ad container layout.
        if (viewType != PICTURE_VIEW_TYPE) {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.banner_ad_container, parent, false);

            return new AdViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.pictures_template, parent, false);

            return new DemoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type comes from the holder's current position and decides the cast, so it must
        // produce the same holder class as onCreateViewHolder did.
        switch (getItemViewType(holder.getAdapterPosition())) {
            case PICTURE_VIEW_TYPE:
                // Picture item

                DemoViewHolder demoViewHolder = (DemoViewHolder) holder;

                // Loaded at 400x400 at most, centred inside, to keep grid thumbnails small.
                Picasso.get().
                        load(new File(((DataModel) muList.get(holder.getAdapterPosition())).getPath())).
                        centerInside().
                        resize(400, 400).
                        into(demoViewHolder.imgV);
                // The else-branch resets recycled views that were highlighted for a different
                // position.
                if (mSelectedItemsIds.get(holder.getAdapterPosition())) {
                    holder.itemView.setBackgroundColor(fragment.getResources().getColor(R.color.colorAccent));
                } else {
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            default:

                AdViewHolder bannerHolder = (AdViewHolder) holder;

                ImageView imageView = bannerHolder.frameimage;

                if (muList.get(holder.getAdapterPosition()) instanceof CustomImageAdModel) {
                    int frame = ((CustomImageAdModel) muList.get(holder.getAdapterPosition())).getPicturePath();
                    Picasso.get().
                            load(frame).
                            centerInside().
                            resize(400, 400).
                            into(imageView);


                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {

                                // Opens the store details page for the package of the entry at the
                                // bind-time position; ActivityNotFoundException is swallowed when
                                // nothing can handle the link.
                                ActivityUtils.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ((CustomImageAdModel) muList.get(position)).getPathPackage())));
                            } catch (ActivityNotFoundException e) {
                                // no app can open the store link
                            }
                        }
                    });

                }

                if (muList.get(holder.getAdapterPosition()) instanceof CustomImageAdModel) {
                    // A picture id of 0 leaves the spinner and loading text shown; any non-zero id
                    // hides them.
                    if (((CustomImageAdModel) muList.get(holder.getAdapterPosition())).getPicturePath() != 0) {
                        bannerHolder.progressBar.setVisibility(View.GONE);
                        bannerHolder.adtextview.setVisibility(View.GONE);
                    }
                }

                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = muList.get(position);
        if (object instanceof CustomImageAdModel) {
            return BANNER_AD_VIEW_TYPE;
        } else if (object instanceof DataModel) {
            return PICTURE_VIEW_TYPE;
        }

        // Entries of any other class return their position as the type. For every position other
        // than 0 this selects the ad layout and the ad bind branch.
        return position;
    }

    class DemoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgV;

        DemoViewHolder(View view) {
            super(view);

            imgV = view.findViewById(R.id.imageView);

            imgV.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Rejects taps less than 1000 ms after the last accepted one.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();


            if (getSelectedCount() <= 0) {
                // The activity is launched through the fragment so the fragment's host starts it;
                // the extra carries a path found by file name.
                Intent intent = new Intent(fragment.getContext(), ShowPictureItems.class);
                DataModel item = (DataModel) muList.get(getAdapterPosition());
                intent.putExtra("pos", findPathByName(item));
                fragment.startActivity(intent);
            }
        }
    }

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // A fresh empty array is installed, so an array returned earlier by getSelectedIds keeps
        // its old contents.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        // Notifies the whole list so every highlight is re-evaluated.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView adtextview;
        FrameLayout frameLayout;
        ImageView frameimage;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progress_bar_banner);
            adtextview = itemView.findViewById(R.id.tv_loadingad);
            frameLayout = itemView.findViewById(R.id.frameL);
            frameimage = itemView.findViewById(R.id.frameImage);
        }
    }
}
