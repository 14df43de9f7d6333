/*
 * Lists the .jpg and .png files of AppController.pathof, newest first, in a two-column grid
 * through Image_RV_Adapter. Unless either remove-ads preference is set, it mixes promo tiles into
 * the same list. Every onResume resets the ad counters, rereads the folder into favitems and
 * installs a fresh adapter, so the selection is dropped each time. A long press starts the
 * selection, and the first selected item opens a support action mode on the NavMainActivity host.
 * deleteRows asks for confirmation, then deletes each selected image through a FileProvider URI,
 * requests a media scan and rebuilds the grid.
 */
package com.norsato.wastatussaver.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsato.wastatussaver.Models.CustomImageAdModel;
import com.norsato.wastatussaver.Models.DataModel;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.activities.NavMainActivity;
import com.norsato.wastatussaver.adapters.Image_RV_Adapter;
import com.norsato.wastatussaver.utils.AppController;
import com.norsato.wastatussaver.utils.RecyclerClick_Listener;
import com.norsato.wastatussaver.utils.RecyclerTouchListener;
import com.norsato.wastatussaver.utils.SettingsSharedPref;
import com.norsato.wastatussaver.utils.Toolbar_ActionMode_Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class ImageFragment extends Fragment {
    private RecyclerView recyclerView;
    private RelativeLayout emptylayout;
    private Image_RV_Adapter mReAdapter;
    /**
     * Image entries only, refilled from the folder. favitems holds these plus the inserted promo
     * tiles, which is why its element type is Object.
     */
    private List<DataModel> muList;
    private String path = null;
    private String myValue = null;
    private ActionMode mActionMode;
    private long mLastClickTime = 0;
    private ArrayList<Object> favitems = new ArrayList<>();
    /**
     * The pool of promo tiles, each pairing a package id with a drawable.
     */
    private ArrayList<CustomImageAdModel> muListAds;

    /**
     * Ad placement state: NUMBER_OF_ADS is the loop bound in addBannerNew, index is the next
     * insert position and offset is the step between ads. onResume resets all three before each
     * rebuild.
     */
    private int NUMBER_OF_ADS = 3;
    private int index = 2;
    private int offset = 0;
    private SettingsSharedPref pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        pref = new SettingsSharedPref(getActivity());
        recyclerView = view.findViewById(R.id.picturesRecView);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        emptylayout = view.findViewById(R.id.emptyLayout);
        recyclerView.setLayoutManager(mLayoutManager);

        muList = new ArrayList<>();
        muListAds = new ArrayList<>();
        // Eight promo tiles are built, and the first one is always used for the first ad slot.
        muListAds.add(new CustomImageAdModel("com.xilliapps.xillivideoeditor", R.drawable.image_veditor));
        muListAds.add(new CustomImageAdModel("com.xilliapps.xillivideoeditor", R.drawable.image_veditortwo));
        muListAds.add(new CustomImageAdModel("com.bpva.video.player.free", R.drawable.image_avd));
        muListAds.add(new CustomImageAdModel("com.bpva.video.player.free", R.drawable.image_avd_2));
        muListAds.add(new CustomImageAdModel("com.soft.clickers.love.Frames", R.drawable.image_lpf));
        muListAds.add(new CustomImageAdModel("com.xilli.audio.player.free", R.drawable.image_music_1));
        muListAds.add(new CustomImageAdModel("com.xilli.audio.player.free", R.drawable.image_music_2));
        muListAds.add(new CustomImageAdModel("com.xilli.audio.player.free", R.drawable.image_music_3));

        implementListViewClickListeners();
        return view;
    }

    private int getOffset() {
        // Read at the start of addBannerNew, when NUMBER_OF_ADS is still 3. For 12 images this
        // gives 12/3+2 = 6.
        return (favitems.size() / (NUMBER_OF_ADS)) + 2;
    }

    private CustomImageAdModel getRandomAd(ArrayList<CustomImageAdModel> adIndex) {
        Random random = new Random();
        // Draws uniformly from the whole pool, so the same tile can appear twice.
        return muListAds.get(random.nextInt(muListAds.size()));
    }

    private void addBannerNew() {

        offset = getOffset();
        // Because index is 2 here, the loop bound becomes 4, 6 or 8, which allows up to 2, 4 or 6
        // ads.
        if (favitems.size() <= 7) {
            NUMBER_OF_ADS = index + 2;
        }
        if (favitems.size() >= 8 && favitems.size() < 15) {
            NUMBER_OF_ADS = index + 4;
        }
        if (favitems.size() >= 15) {
            NUMBER_OF_ADS = index + 6;
        }
        // Each pass inserts one ad, and the list grows, so index is compared against the new size.
        // For 12 images: an ad goes in at 2 (size 13, index 8), then at 8 (size 14, index 14),
        // then 14 >= 14 stops the loop. With 2 images or fewer, no ad is inserted.
        for (int x = 2; x < NUMBER_OF_ADS; x++) {
            if (index >= favitems.size()) {
                return;
            }
            CustomImageAdModel ad = (x == 2) ? muListAds.get(0) : getRandomAd(muListAds);
            favitems.add(index, ad);
            index = index + offset;
            // This is the adapter from the previous onResume, or null on the first one. The new
            // adapter is created only after this method returns.
            if (mReAdapter != null)
                mReAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NUMBER_OF_ADS = 3;
        index = 2;
        offset = 0;
        muList = new ArrayList<>();
        favitems = new ArrayList<>();
        fetchImages(AppController.pathof);

        // Promo tiles are skipped if either remove-ads preference is true.
        if (!pref.getRemoveAdsDialog() && !pref.getRemoveAdsWADialog()) {
            addBannerNew();
        }

        // A new adapter per resume starts with an empty selection and sees favitems with the ads
        // already inserted.
        mReAdapter = new Image_RV_Adapter(getContext(), favitems);
        mReAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(mReAdapter);
    }

    private void checkThisFolder() {
        String path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";

        FileObserver observer = new FileObserver(path) { // set up a file observer to watch this directory on sd card

            @Override
            public void onEvent(int event, String file) {
                Log.d("FolderChanges", "File created [" + path + file + "]");
            }
        };
        observer.startWatching(); //START OBSERVING
    }

    private void fetchImages(String whichPathOf) {

        try {
            Log.d("test", "onStart: " + whichPathOf);
            File mainDirectory = new File(whichPathOf);
            // If the directory is missing or unreadable, listFiles gives null and Arrays.sort
            // throws. The empty catch then leaves favitems empty and the views' visibility as it
            // was.
            File[] files = mainDirectory.listFiles();
            // Newest first by last-modified time.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            // Any file shows the grid, but it is hidden again below if none of them is a .jpg or
            // .png.
            if (files.length > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptylayout.setVisibility(View.GONE);
            }

            for (File file : files) {
                // Only lowercase .jpg and .png suffixes match, so other files never reach the
                // grid.
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {

                    DataModel allImages = new DataModel(file.getAbsolutePath(), file.getName());
                    muList.add(allImages);
                }

            }

            if (muList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptylayout.setVisibility(View.VISIBLE);
            }

            // favitems is replaced in onResume just before this call, but clearing here keeps
            // repeated fetches from doubling entries.
            if (favitems.size() > 0) {
                favitems.clear();
            }
            favitems.addAll(muList);
        } catch (Exception e) {

        }

    }


    @Override
    public void onStart() {
        super.onStart();

    }

    public void setNullToActionMode() {
        // Lets the next selection start a new action mode. This fragment sets the field only when
        // it starts one.
        if (mActionMode != null)
            mActionMode = null;
    }

    private void implementListViewClickListeners() {

        // long click selects an item, click only selects while the action mode is active
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(
                getActivity(), recyclerView,
                new RecyclerClick_Listener() {
                    @Override
                    public void onClick(View view, final int position) {

                        // Only image entries are selected; ad tiles are ignored.
                        if (mActionMode != null && favitems.get(position) instanceof DataModel) {
                            onListItemSelect(position);
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {


                        if (favitems.get(position) instanceof DataModel) {
                            if (favitems.get(position) != null) {
                                onListItemSelect(position);
                            }
                        }
                    }


                }));
    }

    private void onListItemSelect(int position) {

        // The adapter stores the position against favitems, including ad tiles, so selected
        // positions index the mixed list.
        mReAdapter.toggleSelection(position);//Toggle the selection

        boolean hasCheckedItems = mReAdapter.getSelectedCount() > 0;//Check if any items are already selected or not


        // The host must be a NavMainActivity. The callback gets favitems, the list that the
        // selected positions index.
        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = ((NavMainActivity) getActivity()).startSupportActionMode(new Toolbar_ActionMode_Callback(getActivity(), mReAdapter, null, favitems, true));
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode

            mActionMode.finish();
        }

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(mReAdapter.getSelectedCount()) + getResources().getString(R.string.selected));
    }

    public void deleteRows() {

        if (mReAdapter != null) {
            // The array is read at the time of the call, and the dialog callback below keeps using
            // this same array even after onResume installs a new adapter.
            final SparseBooleanArray selected = mReAdapter.getSelectedIds();//Get selected ids

            String dialog_title = "";
            String dialog_msg = "";
            // More than one selection gives a title with the count. One selection, or none, uses
            // the single-image texts.
            if (selected.size() > 1) {
                dialog_title = getResources().getString(R.string.p_delete) + selected.size() + getResources().getString(R.string.img_statuses);
                dialog_msg = getString(R.string.ays_del_all_sel);
            } else {
                dialog_title = getResources().getString(R.string.pmd_this_img);
                dialog_msg = getResources().getString(R.string.pmd_tihs_img_info);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
            builder.setTitle(dialog_title)

                    .setMessage(dialog_msg)
                    .setPositiveButton(getString(R.string.yes_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                //Loop all selected ids
                                // onResume below gives favitems a new list after each deletion, whose
                                // tiles may sit elsewhere: the positions index the list shown.
                                final ArrayList<Object> shown = favitems;
                                // The loop walks from the highest key down, so each tile is read
                                // from shown by its position at the time the selection was made.
                                for (int i = (selected.size() - 1); i >= 0; i--) {
                                    // Every stored value is true, because deselected positions are
                                    // deleted from the array.
                                    if (selected.valueAt(i)) {
                                        if (shown.get(selected.keyAt(i)) instanceof DataModel) {
                                            File file = new File(((DataModel) shown.get(selected.keyAt(i))).getPath());
                                            // The authority is the package name plus .provider, so
                                            // a FileProvider must be declared under that name. The
                                            // deletion goes through the ContentResolver.
                                            Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
                                            getActivity().getContentResolver().delete(fileUri, null, null);
                                            // Asks the media scanner to rescan the deleted path so
                                            // gallery listings drop it.
                                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.fromFile(new File(((DataModel) shown.get(selected.keyAt(i))).getPath()))));


                                            // Rebuilds favitems and the adapter after each file,
                                            // so the grid matches the folder as it is now.
                                            onResume();
                                        }
                                        // An empty list swaps the grid for the empty layout.
                                        if (favitems.size() == 0) {
                                            recyclerView.setVisibility(View.GONE);
                                            emptylayout.setVisibility(View.VISIBLE);

                                        }
                                        dialog.dismiss();
                                        if (mActionMode != null) {
                                            mActionMode.finish();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // A failure stops the remaining deletions and is only printed.
                                ex.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling also ends the action mode, but this adapter's selection
                            // is left as it is.
                            dialog.dismiss();
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                        }
                    })

                    .setCancelable(false)
                    .show();
        }
    }
}
