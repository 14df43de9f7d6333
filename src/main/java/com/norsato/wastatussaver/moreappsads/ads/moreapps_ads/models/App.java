/*
 * Holds one app entry as Gson reads it from JSON. Each field is filled from the snake_case key in
 * its SerializedName, not from its Java name. Every value, including the counters and the
 * priority, is kept as a String, so any numeric use needs parsing first. @Expose only matters when
 * the Gson instance excludes fields that lack it; because every field here carries it, all of them
 * are read and written either way.
 */
package com.norsato.wastatussaver.moreappsads.ads.moreapps_ads.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class App {
    /**
     * Gson sets these fields directly by reflection, not through the setters below. A key missing
     * from the JSON leaves its field null.
     */
    @SerializedName("app_id")
    @Expose
    private String appId;
    @SerializedName("app_name")
    @Expose
    private String appName;
    @SerializedName("app_package")
    @Expose
    private String appPackage;
    @SerializedName("app_description")
    @Expose
    private String appDescription;
    @SerializedName("app_category")
    @Expose
    private String appCategory;
    /**
     * Priority is text, and comparing two values as strings puts "10" before "9", so a numeric
     * order needs parsing first.
     */
    @SerializedName("app_priority")
    @Expose
    private String appPriority;
    @SerializedName("ads_display")
    @Expose
    private String adsDisplay;
    @SerializedName("app_icon")
    @Expose
    private String appIcon;
    @SerializedName("app_splash")
    @Expose
    private String appSplash;
    @SerializedName("app_gif")
    @Expose
    private String appGif;
    @SerializedName("app_featured")
    @Expose
    private String appFeatured;
    @SerializedName("app_banner")
    @Expose
    private String appBanner;
    @SerializedName("app_video")
    @Expose
    private String appVideo;
    @SerializedName("app_status")
    @Expose
    private String appStatus;
    @SerializedName("app_added")
    @Expose
    private String appAdded;
    /**
     * Like ads_display, this key has no app_ prefix. The field can be renamed freely as long as
     * the annotation keeps the key.
     */
    @SerializedName("ip_address")
    @Expose
    private String ipAddress;
    @SerializedName("app_owner")
    @Expose
    private String appOwner;
    /**
     * Impressions, hits and installs are counters held as strings. Changing one means parsing it,
     * updating it and writing it back through its setter.
     */
    @SerializedName("app_impressions")
    @Expose
    private String appImpressions;
    @SerializedName("app_hits")
    @Expose
    private String appHits;
    @SerializedName("app_installs")
    @Expose
    private String appInstalls;

    /**
     * Getters return the stored value as is, which is null if the JSON omitted the key. Setters
     * replace the value with no checks, so an empty or non-numeric string is kept.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    public String getAppPriority() {
        return appPriority;
    }

    public void setAppPriority(String appPriority) {
        this.appPriority = appPriority;
    }

    public String getAdsDisplay() {
        return adsDisplay;
    }

    public void setAdsDisplay(String adsDisplay) {
        this.adsDisplay = adsDisplay;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppSplash() {
        return appSplash;
    }

    public void setAppSplash(String appSplash) {
        this.appSplash = appSplash;
    }

    public String getAppGif() {
        return appGif;
    }

    public void setAppGif(String appGif) {
        this.appGif = appGif;
    }

    public String getAppFeatured() {
        return appFeatured;
    }

    public void setAppFeatured(String appFeatured) {
        this.appFeatured = appFeatured;
    }

    public String getAppBanner() {
        return appBanner;
    }

    public void setAppBanner(String appBanner) {
        this.appBanner = appBanner;
    }

    public String getAppVideo() {
        return appVideo;
    }

    public void setAppVideo(String appVideo) {
        this.appVideo = appVideo;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    public String getAppAdded() {
        return appAdded;
    }

    public void setAppAdded(String appAdded) {
        this.appAdded = appAdded;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getAppOwner() {
        return appOwner;
    }

    public void setAppOwner(String appOwner) {
        this.appOwner = appOwner;
    }

    public String getAppImpressions() {
        return appImpressions;
    }

    public void setAppImpressions(String appImpressions) {
        this.appImpressions = appImpressions;
    }

    public String getAppHits() {
        return appHits;
    }

    public void setAppHits(String appHits) {
        this.appHits = appHits;
    }

    /**
     * Returns the installs text exactly as it was read, or null when the key was absent.
     */
    public String getAppInstalls() {
        return appInstalls;
    }

    public void setAppInstalls(String appInstalls) {
        this.appInstalls = appInstalls;
    }

}
