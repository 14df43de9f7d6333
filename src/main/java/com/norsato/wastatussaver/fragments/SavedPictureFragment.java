/*
 * Shows the saved .jpg and .png files from the folder given by AppController.savedFolder() in a
 * two-column grid, newest first, with ad tiles mixed in unless either remove-ads preference is
 * set. Each onResume resets the ad counters, rereads the folder into muList, copies it into
 * favitems, inserts ads into favitems and then builds a fresh Saved_Images_Adapter over favitems.
 * As a result, favitems is the list every click and selection position refers to. A long click on
 * a picture tile toggles its selection and opens a toolbar action mode. deleteRows asks for
 * confirmation, removes the selected files through the content resolver, and reloads through
 * onResume.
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
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norsato.wastatussaver.Models.CustomImageAdModel;
import com.norsato.wastatussaver.Models.DataModel;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.adapters.Saved_Images_Adapter;
import com.norsato.wastatussaver.utils.AppController;
import com.norsato.wastatussaver.utils.RecyclerClick_Listener;
import com.norsato.wastatussaver.utils.RecyclerTouchListener;
import com.norsato.wastatussaver.utils.SettingsSharedPref;
import com.norsato.wastatussaver.utils.ToolBarCallBackSaved;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class SavedPictureFragment extends Fragment {

    private RecyclerView recyclerView;
    private RelativeLayout emptylayout;
    private Button btnLetsStart;

    /**
     * Holds only the picture entries from the last folder read; the grid itself shows favitems,
     * which may also hold ads.
     */
    private List<DataModel> muList;
    private ActionMode mActionMode;


    /**
     * Pool of ad tiles, filled once per view; getRandomAd draws from it with replacement, so the
     * same tile can appear more than once.
     */
    private ArrayList<CustomImageAdModel> muListAds;
    private Saved_Images_Adapter mReAdapter;
    private SettingsSharedPref pref;
    /**
     * Pictures (DataModel) and ads (CustomImageAdModel) in display order; the click handlers check
     * each element's type to tell them apart.
     */
    private ArrayList<Object> favitems = new ArrayList<>();
    /**
     * Gap between consecutive ad positions, set by getOffset at the start of addBannerNew.
     */
    private int offset;
    private FirebaseAnalytics fbAnalytics;

    /**
     * Serves both as the divisor in getOffset and as the exclusive upper bound of the insertion
     * loop in addBannerNew; onResume resets it to 3.
     */
    private int NUMBER_OF_ADS = 3;
    /**
     * Position where the next ad is inserted; onResume resets it to 2, so the first ad is always
     * the third tile.
     */
    private int index = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_saved_picture, container, false);

        pref = new SettingsSharedPref(getActivity());
        fbAnalytics = FirebaseAnalytics.getInstance(getActivity());
        recyclerView = view.findViewById(R.id.savedPicturesRecView);
        GridLayoutManager gLay = new GridLayoutManager(getContext(), 2);
        emptylayout = view.findViewById(R.id.emptyLayout);
        btnLetsStart = view.findViewById(R.id.letsstartsavedbtn);

        btnLetsStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish closes the host activity; the analytics event below is still logged,
                // because this callback keeps running to its end.
                getActivity().finish();
                Bundle bundle = new Bundle();
                bundle.putString("btn_lets_Start_image", "Let's Start clicked in SavedImageFragment");
                fbAnalytics.logEvent("BtnLetsStartImageFrag",bundle);
            }
        });

        recyclerView.setLayoutManager(gLay);

        muList = new ArrayList<>();

       //creating ads
        muListAds = new ArrayList<>();
        muListAds.add(new CustomImageAdModel("com.bpva.video.player.free", R.drawable.image_avd));
        muListAds.add(new CustomImageAdModel("com.bpva.video.player.free", R.drawable.image_avd_2));
        muListAds.add(new CustomImageAdModel("com.soft.clickers.love.Frames", R.drawable.image_lpf));
        muListAds.add(new CustomImageAdModel("com.xilli.audio.player.free", R.drawable.image_music_1));
        muListAds.add(new CustomImageAdModel("com.xilli.audio.player.free", R.drawable.image_music_2));
        muListAds.add(new CustomImageAdModel("com.xilli.audio.player.free", R.drawable.image_music_3));

        // The listeners read mActionMode and favitems only at click time, so they see the lists
        // that later onResume calls swap in.
        implementListViewClickListeners();

        return view;
    }


    /**
     * Integer division, for example: 9 pictures with NUMBER_OF_ADS still 3 gives 9 / 3 + 1 = 4, so
     * ads land four slots apart; an empty list gives 1.
     */
    private int getOffset() {
        return favitems.size() / NUMBER_OF_ADS + 1;
    }


    /**
     * A new Random is used on each call; the drawn index is uniform over the whole of muListAds.
     */
    private CustomImageAdModel getRandomAd(ArrayList<CustomImageAdModel> nativeList) {
        Random rand = new Random();
        return muListAds.get(rand.nextInt(muListAds.size()));
    }


    /**
     * Worked case with 10 pictures after onResume: offset = 10 / 3 + 1 = 4 and NUMBER_OF_ADS = 6.
     * Ads go in at 2 (size 11), 6 (size 12) and 10 (size 13); then index 14 is at least 13, so the
     * method returns after three ads.
     */
    private void addBannerNew() {
        offset = getOffset();

        // The loop counts with i from the starting index, but the insert positions come from
        // index, which advances by offset.
        int currentNativeAdsIndex = index;

        // the number of ads grows with the number of saved items
        if (favitems.size() <= 7) {
            NUMBER_OF_ADS = index + 2;
        }

        if (favitems.size() >= 8 && favitems.size() < 15) {
            NUMBER_OF_ADS = index + 4;
        }

        if (favitems.size() >= 15) {
            NUMBER_OF_ADS = index + 6;
        }

        for (int i = currentNativeAdsIndex; i < NUMBER_OF_ADS; i++) {
            // Stops once the next position is past the end, so short lists get fewer ads; with 2
            // pictures, 2 >= 2 and no ad is added.
            if (index >= favitems.size()) {
                return;
            }
            CustomImageAdModel ads = getRandomAd(muListAds);
            // Inserting shifts the later pictures right by one, so the list grows and the next
            // bound check uses the new size.
            favitems.add(index, ads);
            index = index + offset;
            if (mReAdapter != null) {
                // On the first resume mReAdapter is still null, so nothing is notified; onResume
                // then builds a new adapter over the finished list.
                mReAdapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting everything makes each resume rebuild from scratch; leftover index or
        // NUMBER_OF_ADS values would start ad insertion at stale positions.
        NUMBER_OF_ADS = 3;
        index = 2;
        offset=0;
        muList = new ArrayList<>();
        favitems = new ArrayList<>();
        fetchImages();
        // Ads are inserted only when both remove-ads preferences are false.
        if (!pref.getRemoveAdsDialog() && !pref.getRemoveAdsWADialog()) {
            addBannerNew();
        }
        // The adapter is created after ad insertion, so it sees the final favitems.
        mReAdapter = new Saved_Images_Adapter(this, favitems);
        mReAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(mReAdapter);
    }

    /**
     * Any FileObserver event, not only file creation, triggers fetchImages; the observer is a
     * local variable, so no handle to it is kept for stopWatching.
     */
    private void checkThisFolder() {
        String targetPath = Environment.getExternalStorageDirectory().toString() + "/WhatsAppStatus/Images/";

        FileObserver observer = new FileObserver(targetPath) {
            @Override
            public void onEvent(int event, String file) {
                Log.d("FolderChanges", "File created [" + targetPath + file + "]");
                fetchImages();
            }
        };

        observer.startWatching();

    }

    /**
     * Appends to muList without clearing it, so it relies on onResume supplying an empty list. If
     * the folder is missing, listFiles returns null and the sort throws; the catch prints the
     * error and leaves both lists unchanged.
     */
    private void fetchImages() {

        try {
            String targetPath = AppController.savedFolder();
            Log.d("test", "onStart: " + targetPath);
            File targetDirectory = new File(targetPath);

            File[] files = targetDirectory.listFiles();
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            // Any file at all shows the grid here; the image count check below hides it again when
            // none of them is a .jpg or .png.
            if (files.length > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptylayout.setVisibility(View.GONE);
            }

            for (File file : files) {
                // The match is case-sensitive, so a name ending in .JPG is skipped; the
                // newest-first sort order is kept in muList.
                if ((file.getName().endsWith(".jpg")) || (file.getName().endsWith(".png"))) {
                    muList.add(new DataModel(file.getAbsolutePath(), file.getName()));
                }
            }

            if (muList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptylayout.setVisibility(View.VISIBLE);
            } else {
                // favitems gets only the pictures here; ads are added afterwards by addBannerNew.
                if (favitems.size() > 0) {
                    favitems.clear();
                }
                favitems.addAll(muList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only clears the field without finishing the mode, so the next selection starts a new action
     * mode.
     */
    public void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }


    private void implementListViewClickListeners() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerClick_Listener() {
            @Override
            public void onClick(View view, int position) {
                //If ActionMode not null select item; ad rows are ignored
                if (mActionMode != null && favitems.get(position) instanceof DataModel)
                    onListItemSelect(position);
            }

            @Override
            public void onLongClick(View view, int position) {
                // Ad tiles ignore long clicks, so they can never be selected.
                if (favitems.get(position) instanceof DataModel) {
                    if (favitems.get(position) != null) {
                        onListItemSelect(position);
                    }
                }
            }
        }));
    }

    //List item select method
    private void onListItemSelect(int position) {
        // The selection state lives in the adapter. The action mode starts on the first selected
        // tile and finishes when the count drops back to zero.
        mReAdapter.toggleSelection(position);//Toggle the selection

        boolean hasCheckedItems = mReAdapter.getSelectedCount() > 0;//Check if any items are already selected or not


        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(new ToolBarCallBackSaved(getActivity(), mReAdapter, null, (ArrayList) muList, true));
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(mReAdapter.getSelectedCount()) + " selected");
    }

    //Delete selected rows
    public void deleteRows() {
        String dia_title;
        String dia_msg;

        // Keys are positions in favitems, the list the adapter shows.
        final SparseBooleanArray selected = mReAdapter.getSelectedIds();//Get selected ids
        if (selected.size() > 1) {
            // With 3 selected, the title is the first string, then "3", then the second string.
            dia_title = getResources().getString(R.string.p_delete_saved) + selected.size() + getResources().getString(R.string.img_statuses_saved);
            dia_msg = getString(R.string.ays_del_all_sel_saved);
        } else {
            dia_title = getResources().getString(R.string.pmd_this_img_saved);
            dia_msg = getResources().getString(R.string.pmd_tihs_img_info_saved);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        builder
                .setTitle(dia_title)
                .setMessage(dia_msg)
                .setPositiveButton(getString(R.string.yes_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // SparseBooleanArray keys are ascending, so this loop visits the highest
                        // positions first.
                        // onResume below gives favitems a new list after each deletion, whose
                        // tiles may sit elsewhere: the positions index the list shown.
                        final ArrayList<Object> shown = favitems;
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {

                                //remove selected items following the ids
                                try {
                                    // Entries that are not DataModel are skipped. Each entry has
                                    // its own try, so a failure on one file still lets the
                                    // remaining ones be processed.
                                    if (shown.get(selected.keyAt(i)) instanceof DataModel) {
                                        File file = new File(((DataModel) shown.get(selected.keyAt(i))).getPath());
                                        // The authority, package name plus ".provider", must match
                                        // a configured FileProvider, or getUriForFile throws and
                                        // the catch below skips this file.
                                        Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
                                        getActivity().getContentResolver().delete(fileUri, null, null);
                                        // Asks the media scanner to rescan the path so that media
                                        // indexes drop the deleted picture.
                                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                Uri.fromFile(new File(((DataModel) shown.get(selected.keyAt(i))).getPath()))));
                                        // Rebuilds muList, favitems and the adapter from the
                                        // folder after each deleted file.
                                        onResume();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                if (favitems.size() == 0) {
                                    recyclerView.setVisibility(View.GONE);
                                    emptylayout.setVisibility(View.VISIBLE);
                                }
                                // These steps sit inside the loop, so they run once for each
                                // selected entry rather than once per dialog.
                                dialog.dismiss();//Dismiss the dialog
                                //finish the action mode
                                if (mActionMode != null)
                                    mActionMode.finish();
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mActionMode != null)
                            mActionMode.finish();
                    }
                });
        // Back presses and outside touches are ignored; only the two buttons close the dialog.
        builder.setCancelable(false).show();
    }
}
