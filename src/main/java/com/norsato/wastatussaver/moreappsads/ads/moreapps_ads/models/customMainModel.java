/*
 * Top-level JSON object whose "apps" array Gson turns into App instances; apps stays null when
 * that key is absent.
 */
package com.norsato.wastatussaver.moreappsads.ads.moreapps_ads.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class customMainModel {
    @SerializedName("apps")
    @Expose
    private List<App> apps = null;

    public List<App> getApps() {
        return apps;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

}
