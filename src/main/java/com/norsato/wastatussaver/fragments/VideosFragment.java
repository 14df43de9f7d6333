/*
 * Shows the .mp4 files in the folder named by AppController.pathof as a two-column grid, newest
 * first, and lets the user select and delete them. fetchVideos rebuilds the shared list and a new
 * adapter when the view is created and again on every resume, then switches between the grid and
 * an empty layout. A long press starts selection through onListItemSelect, which opens a toolbar
 * action mode; while that mode is open, plain taps toggle items too. deleteRows asks for
 * confirmation, then deletes each selected file and removes it from the list the adapter shows.
 */
package com.norsato.wastatussaver.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsato.wastatussaver.Models.DataModel;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.activities.NavMainActivity;
import com.norsato.wastatussaver.adapters.Videos_RV_Adapter;
import com.norsato.wastatussaver.utils.AppController;
import com.norsato.wastatussaver.utils.RecyclerClick_Listener;
import com.norsato.wastatussaver.utils.RecyclerTouchListener;
import com.norsato.wastatussaver.utils.Toolbar_ActionMode_Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class VideosFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares this one list. fetchVideos replaces it and
     * deleteRows indexes it by adapter position, so it has to stay in step with the adapter's
     * positions.
     */
    private static List<DataModel> muList;
    RecyclerView recyclerView;
    GridLayoutManager gLay;
    ProgressDialog mProgress;
    private static View view;
    private static ListView listView;
    private ActionMode mActionMode;
    /**
     * This fragment's own adapter. It is rebuilt on every fetch, so any selection it held is
     * dropped.
     */
    private Videos_RV_Adapter mReAdapter;

    private String path = null;
    private String myValue = null;
    private RelativeLayout emptylayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        recyclerView = view.findViewById(R.id.VideosRecView);
        recyclerView.setHasFixedSize(true);
        emptylayout = view.findViewById(R.id.emptyLayout);
        fetchVideos(AppController.pathof);
        gLay = new GridLayoutManager(getContext(), 2);
        mProgress = new ProgressDialog(getContext(), ProgressDialog.THEME_TRADITIONAL);
        mProgress.setTitle(getResources().getString(R.string.pl_wait));
        mProgress.setMessage(getResources().getString(R.string.getng_thngs_ready));
        mProgress.setCanceledOnTouchOutside(false);

        recyclerView.setLayoutManager(gLay);
        implementListViewClickListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchVideos(AppController.pathof);

    }

    /**
     * Lists the folder and keeps only names that end exactly in ".mp4", so a name ending in ".MP4"
     * is skipped. Files are sorted by last-modified time, newest first. If the folder is missing,
     * listFiles gives null and the length log throws. The catch swallows that, the list stays
     * empty, and the empty layout is shown.
     */
    private void fetchVideos(String path) {
        if (muList != null) {
            muList.clear();
            muList = null;
        }
        muList = new ArrayList<DataModel>();
        try {
            Log.d("test", "onStart: " + path);
            File[] files = new File(path).listFiles();
            Log.d("test", "onStart: " + files.length);
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : files) {
                if (file.getName().endsWith(".mp4")) {
                    muList.add(new DataModel(file.getAbsolutePath(), file.getName()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mReAdapter = new Videos_RV_Adapter(this, (ArrayList<DataModel>) muList);
        recyclerView.setAdapter(mReAdapter);
        // With no videos, the empty layout takes the grid's place.
        if (muList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptylayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptylayout.setVisibility(View.VISIBLE);
        }

        if (mReAdapter != null) {
            mReAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    /**
     * Drops the stored mode without finishing it, so the next selection in onListItemSelect starts
     * a new mode instead of touching one that has already closed.
     */
    public void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }

    /**
     * A tap only toggles an item while an action mode is open. A long press always toggles, which
     * is how selection starts.
     */
    private void implementListViewClickListeners() {

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerClick_Listener() {
            @Override
            public void onClick(View view, int position) {

                if (mActionMode != null) {
                    onListItemSelect(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                onListItemSelect(position);
            }
        }));


    }

    /**
     * Toggles one position and keeps the action mode in step with the selected count. The first
     * selected item starts the mode, deselecting the last one finishes it, and the title shows the
     * count. Example: a long press on item 4 with nothing selected gives a count of 1, so the mode
     * starts with the title "1" followed by the selected string.
     */
    private void onListItemSelect(int position) {
        mReAdapter.toggleSelection(position); //Toggle the selection

        boolean hasCheckedItems = mReAdapter.getSelectedCount() > 0; //Check if any items are already selected or not


        // The host activity must be a NavMainActivity or this cast throws. The callback is handed
        // the adapter and the shared list.
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode

            mActionMode = ((NavMainActivity) getActivity())
                    .startSupportActionMode(new Toolbar_ActionMode_Callback(getActivity(), null, mReAdapter, (ArrayList<DataModel>) muList, false));
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(mReAdapter.getSelectedCount()) + getString(R.string.selected));
    }


    /**
     * Asks for confirmation, then deletes the selected videos. More than one selection gets a
     * title built around the count: three items give the prefix, then "3", then the suffix. A
     * single selection gets the one-item wording. The dialog cannot be cancelled by back or an
     * outside touch, so one of its two buttons must be pressed, and both end the action mode.
     */
    public void deleteRows() {
        SparseBooleanArray selected = mReAdapter.getSelectedIds();
        String dialogTitle = null;
        String dialogMessage = null;
        int selectedItemsSize = selected.size();
        if (selectedItemsSize > 1) {
            try {
                dialogTitle = getResources().getString(R.string.p_delete_vid) + selected.size() + getResources().getString(R.string.img_statuses_vid);
                dialogMessage = getString(R.string.ays_del_all_sel_vid);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }


        } else {
            dialogTitle = getResources().getString(R.string.pmd_this_img_vid_saved);
            dialogMessage = getResources().getString(R.string.pmd_tihs_img_info_vid_saved);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                .setTitle(dialogTitle)
                .setMessage(dialogMessage).setPositiveButton(getString(R.string.yes_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Here we will delete the items
                        try {
                            // Walks the selected keys from the last one down. SparseBooleanArray
                            // keeps its keys in ascending order, so the highest positions are
                            // removed first and the lower positions still waiting do not shift.
                            // Example: with 1 and 3 selected, position 3 is removed, then 1.
                            for (int i = (selected.size() - 1); i >= 0; i--) {   //Loop all selected ids

                                //Catch the selected items checking the ids received from the adapter

                                if (selected.valueAt(i)) {
                                    File videoFile = new File(muList.get(selected.keyAt(i)).getPath());

                                    // The file is deleted through a content URI from the app's
                                    // FileProvider, whose authority is the package name plus
                                    // ".provider". The media-scan broadcast then asks for the old
                                    // path to be scanned again.
                                    Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", videoFile);

                                    getActivity().getContentResolver().delete(fileUri, null, null);
                                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(muList.get(selected.keyAt(i)).getPath()))));

                                    // Remove  items
                                    muList.remove(selected.keyAt(i)); //Remove selected video items following the ids
                                    mReAdapter.notifyDataSetChanged();
                                    // Once the last video is gone, the empty layout replaces the
                                    // grid, just as fetchVideos does for an empty folder.
                                    if (muList.size() == 0){
                                        recyclerView.setVisibility(View.GONE);
                                        emptylayout.setVisibility(View.VISIBLE);
                                    }
                                    //Close CAB
                                    dialog.dismiss();
                                    if (mActionMode != null)
                                        mActionMode.finish();
                                }
                            }
                        } catch (Exception e) {
                            // An exception ends the loop, so selected items not yet reached stay
                            // both in the list and on disk.
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                        if (mActionMode != null)
                            mActionMode.finish();
                    }
                });
        dialog.setCancelable(false).show();


    }

}
