/*
 * Feeds a RecyclerView from a mixed list where DataModel entries show as picture thumbnails and
 * CustomImageAdModel entries show as tappable promo images that open a store page. getItemViewType
 * chooses the layout per entry, and onBindViewHolder casts the holder and the list item to match
 * it. A sparse array of selected positions drives multi-select highlighting and is set by callers
 * through toggleSelection and selectView. A tap on a picture opens the detail screen with the
 * picture's path, but only when nothing is selected and at least one second has passed since the
 * last tap.
 */
package com.norsato.wastatussaver.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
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
import com.norsato.wastatussaver.activities.PicDetail;
import com.norsato.wastatussaver.utils.SettingsSharedPref;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Image_RV_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private InterstitialAd mInterstitialAd;
    private long mLastClickTime = 0;

    public static final int PICTURE_VIEW_TYPE = 0;
    public static final int BANNER_AD_VIEW_TYPE = 1;

    List<Object> muList = new ArrayList<>();
    ArrayList<String> fpaths = new ArrayList<>();
    private Context context;

    private ArrayList<DataModel> arrayList;
    /**
     * Holds only selected positions as true entries, because selectView deletes on false, so
     * size() equals the number of selected items.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private SettingsSharedPref pref;


    /**
     * The list passed in is stored as is, so later changes to it by the caller show through once
     * the adapter is notified.
     */
    public Image_RV_Adapter(Context context, ArrayList<Object> data) {
        this.context = context;
        muList = data;
        mSelectedItemsIds = new SparseBooleanArray();
        pref = new SettingsSharedPref(context);
    }

    @Override
    public int getItemCount() {
        return muList.size();
    }

    /**
     * Linear case-insensitive scan that returns the path of the first DataModel with the same file
     * name. That can be an earlier entry whose name differs only in case. Returns null if none
     * match.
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

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the current adapter position, and the holder is cast
        // to match, so the type here must agree with the one used in onCreateViewHolder.
        switch (getItemViewType(holder.getAdapterPosition())) {
            case PICTURE_VIEW_TYPE:
                // Picture item

                DemoViewHolder demoViewHolder = (DemoViewHolder) holder;

                // Decodes the file at a bounded 400x400 size so that large pictures do not load at
                // full resolution into the grid.
                Picasso.get().
                        load(new File(((DataModel) muList.get(holder.getAdapterPosition())).getPath())).
                        centerInside().
                        resize(400, 400).
                        into(demoViewHolder.imgV);
                // Highlight comes from the selection array, and the transparent else-branch clears
                // any highlight left on a recycled view.
                if (mSelectedItemsIds.get(holder.getAdapterPosition())) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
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


                    // The click handler reads the entry at the position captured by this bind call
                    // and builds a store details URL from its package name plus a fixed referrer
                    // query.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                ActivityUtils.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ((CustomImageAdModel) muList.get(position)).getPathPackage() + "&referrer=utm_source=whatsappfragment")));
                            } catch (ActivityNotFoundException e) {
                                // no app can open the store link
                            }
                        }
                    });

                }

                if (muList.get(holder.getAdapterPosition()) instanceof CustomImageAdModel) {
                    // A picture id of 0 means no image, so the loading spinner and text stay
                    // visible; any other id hides them.
                    if (((CustomImageAdModel) muList.get(holder.getAdapterPosition())).getPicturePath() != 0) {
                        bannerHolder.progressBar.setVisibility(View.GONE);
                        bannerHolder.adtextview.setVisibility(View.GONE);
                    }
                }

                break;

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // Every view type except PICTURE_VIEW_TYPE uses the ad container layout, including
        // positions returned for unrecognised objects.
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
    public int getItemViewType(int position) {
        Object object = muList.get(position);
        if (object instanceof CustomImageAdModel) {
            return BANNER_AD_VIEW_TYPE;
        } else if (object instanceof DataModel) {
            return PICTURE_VIEW_TYPE;
        }

        // For any other object the position doubles as the view type. Any value other than
        // PICTURE_VIEW_TYPE gets the ad layout and the ad branch in onBindViewHolder.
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

            // Taps within 1000 ms of the last accepted tap are ignored, which keeps a double tap
            // from opening the detail screen twice.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // While any item is selected, a tap does not open the detail screen; the selection is
            // managed from outside through toggleSelection.
            if (getSelectedCount() <= 0) {
                Intent intent = new Intent(context, PicDetail.class);
                DataModel item = (DataModel) muList.get(getAdapterPosition());
                // The path is looked up by name rather than read directly from the tapped item, so
                // the extra holds the first matching entry's path.
                intent.putExtra("pos", findPathByName(item));
                context.startActivity(intent);
            }
        }
    }

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // A new empty array replaces the old one, so a SparseBooleanArray handed out earlier by
        // getSelectedIds no longer reflects the adapter.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        // Rebinds every row, because a selection change alters the background of the affected row.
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
