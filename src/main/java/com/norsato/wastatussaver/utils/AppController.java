package com.norsato.wastatussaver.utils;

import android.app.Application;
import android.os.Environment;

import com.norsato.wastatussaver.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The application. Its static fields are shared by every screen: the status folder the tabs list,
 * the main toolbar title, and the interstitial counters.
 */
public class AppController extends Application {

    public static String pathof;
    public static String toolbarTitle;
    public static int interstitialShowingCounter = 0;
    public static int interstitialShowingCounterINAPP = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The same folder and title that the drawer's Normal item sets.
        pathof = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
        toolbarTitle = getResources().getString(R.string.normal_statuses);
    }

    /**
     * The folder that Save copies statuses into and the saved gallery lists.
     */
    public static String savedFolder() {
        return Environment.getExternalStorageDirectory().toString() + "/Xilli status saver/";
    }

    /**
     * Copies a status into the saved folder, making the folder if absent.
     */
    public static void saveStatus(String path) throws IOException {
        FileUtils.copyFileToDirectory(new File(path), new File(savedFolder()));
    }
}
