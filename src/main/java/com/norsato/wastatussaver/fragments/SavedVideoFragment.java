/*
 * Shows the saved .mp4 files from AppController.savedFolder() in a two-column grid, newest first,
 * and lets the user select and delete them. Every onResume calls fetchVideos, which replaces the
 * static muList and builds a new Saved_videos_Adapter over it. Because there are no ad tiles,
 * selection positions index muList directly. A long click starts a toolbar action mode through
 * onListItemSelect, and deleteRows removes the chosen files and list entries after confirmation.
 * deleteUnusedThumbs deletes .jpg files in a fixed thumbnail folder under external storage when
 * they match no video in the list it is given.
 */
package com.norsato.wastatussaver.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.norsato.wastatussaver.Models.DataModel;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.adapters.Saved_videos_Adapter;
import com.norsato.wastatussaver.utils.AppController;
import com.norsato.wastatussaver.utils.RecyclerClick_Listener;
import com.norsato.wastatussaver.utils.RecyclerTouchListener;
import com.norsato.wastatussaver.utils.ToolBarCallBackSaved;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class SavedVideoFragment extends Fragment {

    /**
     * This fragment's own adapter; the static list below is shared by every instance of this
     * fragment and outlives its view.
     */
    private Saved_videos_Adapter mReAdapter;
    private ActionMode mActionMode;
    /**
     * Replaced on every fetch; fetchVideos clears the old list first, so anything still holding
     * the old list sees it empty.
     */
    private static List<DataModel> muList;
    RecyclerView recyclerView;
    private RelativeLayout emptylayout;
    private Button btnLetsStart;
    private FirebaseAnalytics fbAnalytics;
    GridLayoutManager gLay;
    ProgressDialog mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_saved_video, container, false);

        recyclerView = view.findViewById(R.id.savedVideosRecView);
        // Tells RecyclerView that changes to its items never change its own size, so it can skip
        // relayout of the view itself.
        recyclerView.setHasFixedSize(true);
        fbAnalytics = FirebaseAnalytics.getInstance(getActivity());
        emptylayout = view.findViewById(R.id.emptyLayout);
        btnLetsStart = view.findViewById(R.id.letsstartsavedbtn);
        btnLetsStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // finish closes the host activity; the analytics event below is still logged,
                // because this callback keeps running to its end.
                getActivity().finish();
                Bundle bundle = new Bundle();
                bundle.putString("btn_lets_Start_video", "Let's Start clicked in SavedVideoFragment");
                fbAnalytics.logEvent("BtnLetsStartVideoFrag",bundle);
            }
        });
        gLay = new GridLayoutManager(getContext(), 2);
        mProgress = new ProgressDialog(getContext(), ProgressDialog.THEME_TRADITIONAL);
        mProgress.setTitle("Please wait...");
        mProgress.setMessage("Getting things ready..");
        mProgress.setCanceledOnTouchOutside(false);
        recyclerView.setLayoutManager(gLay);

        implementListViewClickListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // fetchVideos always assigns a new list, so afterwards the null check passes and only
        // emptiness decides whether the empty layout is shown.
        fetchVideos();
        if (muList != null && muList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptylayout.setVisibility(View.VISIBLE);
        }

    }

    private void fetchVideos() {

        // Clearing before dropping the old list empties it for any earlier adapter or action-mode
        // callback that still refers to it.
        if (muList != null) {
            muList.clear();
            muList = null;
        }
        muList = new ArrayList<>();
        try {
            String targetPath = AppController.savedFolder();
            Log.d("test", "onStart: " + targetPath);
            File targetDirectory = new File(targetPath);


            // A missing folder makes listFiles return null, so files.length throws; the catch
            // leaves muList empty, and an adapter over the empty list is still installed below.
            File[] files = targetDirectory.listFiles();
            Log.d("test", "onStart: " + files.length);
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);


            for (File file : files) {

                // The match is case-sensitive, and the newest-first sort order is kept in muList.
                if (file.getName().endsWith(".mp4")) {
                    Log.d("test", "onStart:  files " + file.getPath());
                    muList.add(new DataModel(file.getAbsolutePath(), file.getName()));


                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is replaced on every fetch; onListItemSelect and deleteRows always use the
        // latest one.
        mReAdapter = new Saved_videos_Adapter(this, (ArrayList<DataModel>) muList);
        recyclerView.setAdapter(mReAdapter);
        // This only shows the grid; hiding it for an empty list is done in onResume.
        if (muList.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptylayout.setVisibility(View.GONE);
        }


        Log.d("test2", "onStart: " + muList.size());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns the .jpg names in the thumbnail folder that do not match the name of any video in
     * savedVideos, its .mp4 read as .jpg. If the folder cannot be listed, the error is swallowed
     * and an empty list is returned, so nothing gets deleted.
     */
    private ArrayList<String> findUnusedThumb(ArrayList<DataModel> savedVideos) {
        ArrayList<String> thumbFile = new ArrayList<>();
        try {
            // This is a fixed path under the external storage root, not the folder from
            // AppController.savedFolder().
            String targetPath = Environment.getExternalStorageDirectory().toString() + "/WhatsAppStatus/Videos/.Thum";
            Log.d("test", "onStart: " + targetPath);
            File targetDirectory = new File(targetPath);


            File[] files = targetDirectory.listFiles();
            Log.d("test", "onStart: " + files.length);
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);


            for (File file : files) {

                // Only .jpg names become candidates, so other files in the folder are never
                // deleted.
                if (file.getName().endsWith(".jpg")) {
                    Log.d("test", "onStart:  files " + file.getAbsolutePath());
                    thumbFile.add(file.getName());


                }

            }

        } catch (Exception e) {

        }
        // keep only thumbnails without a matching saved video
        if (thumbFile.size() > 0) {
            // remove(Object) drops one entry that is equal under String.equals; a video's
            // thumbnail has its name with .jpg for .mp4.
            for (DataModel model : savedVideos) {
                // For example, a video named clip.mp4 removes clip.jpg; a name without a trailing
                // .mp4 is left unchanged by replaceFirst, so only an identical name would be
                // removed.
                thumbFile.remove(model.getFileName().replaceFirst("\\.mp4$", ".jpg"));

            }
        }
        return thumbFile;

    }

    /**
     * Deletes the files in the thumbnail folder whose names appear in unusedThumbs; all other
     * files are left alone.
     */
    private void delete(ArrayList<String> unusedThumbs) {

        try {
            String targetPath = Environment.getExternalStorageDirectory().toString() + "/WhatsAppStatus/Videos/.Thum";
            Log.d("test", "onStart: " + targetPath);
            File targetDirectory = new File(targetPath);


            File[] files = targetDirectory.listFiles();
            Log.d("test", "onStart: " + files.length);
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);


            for (File file : files) {
                // contains is a linear search, so the cost is the number of files times the number
                // of unused names.
                if (unusedThumbs.contains(file.getName())) {
                    file.delete();
                    // retry through the canonical path, then through the context
                    if (file.exists()) {
                        try {
                            // The canonical path resolves any symbolic links before the second
                            // attempt.
                            file.getCanonicalFile().delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (file.exists()) {
                                // Context.deleteFile acts on a file of that name in the app's
                                // private files directory.
                                getContext().deleteFile(file.getName());
                            }
                        }
                    }

                }


            }

        } catch (Exception e) {
            // Any exception, including the null listing from a missing folder, ends the loop;
            // files deleted before it stay deleted.
            Log.d("delete status", "NOTHING To DELETE");
        }


    }

    /**
     * Deletes the thumbnails that have no matching saved video in savedVideos.
     */
    public void deleteUnusedThumbs(ArrayList<DataModel> savedVideos) {

        // Computes the unused names first, then deletes them in a second listing of the same
        // folder.
        delete(findUnusedThumb(savedVideos));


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
                //If ActionMode not null select item
                if (mActionMode != null)
                    onListItemSelect(position);
            }

            @Override
            public void onLongClick(View view, int position) {
                // Every position here is a video, so no type check is needed before selecting.
                onListItemSelect(position);
            }
        }));
    }


    //List item select method
    private void onListItemSelect(int position) {
        mReAdapter.toggleSelection(position);//Toggle the selection

        boolean hasCheckedItems = mReAdapter.getSelectedCount() > 0;//Check if any items are already selected or not


        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(new ToolBarCallBackSaved(getActivity(), null,mReAdapter, (ArrayList) muList, false));
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(mReAdapter.getSelectedCount()) + getString(R.string.selected));
    }

    //Delete selected rows
    public void deleteRows() {
        String dia_title;
        String dia_msg;

        // Keys are positions in muList, because the grid holds no ads.
        final SparseBooleanArray selected = mReAdapter.getSelectedIds();//Get selected ids
        if (selected.size() > 1) {
            dia_title = getResources().getString(R.string.p_delete_vid_saved) + selected.size() + getResources().getString(R.string.img_statuses_vid_saved);
            dia_msg = getString(R.string.ays_del_all_sel_vid_saved);
        } else {
            dia_title = getResources().getString(R.string.pmd_this_img_vid_saved);
            dia_msg = getResources().getString(R.string.pmd_tihs_img_info_vid_saved);

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        builder
                .setTitle(dia_title)
                .setMessage(dia_msg)
                .setPositiveButton(getString(R.string.yes_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The order matters: muList.remove shifts later entries left, so going
                        // from high positions down keeps the lower keys valid. With {1, 4}
                        // selected, 4 is removed and then 1; in ascending order, removing 1 first
                        // would make key 4 point at the former entry 5.
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {

                                //remove selected items following the ids
                                File file = new File(muList.get(selected.keyAt(i)).getPath());
                                Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
                                // The content resolver deletes through the FileProvider URI; the
                                // authority must match a configured provider, or getUriForFile
                                // throws.
                                getActivity().getContentResolver().delete(fileUri, null, null);
                                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(new File(muList.get(selected.keyAt(i)).getPath()))));
                                // keyAt returns an int, so this is remove by index, not by object.
                                muList.remove(selected.keyAt(i));
                                mReAdapter.notifyDataSetChanged();

                                if (muList.size() == 0) {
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
