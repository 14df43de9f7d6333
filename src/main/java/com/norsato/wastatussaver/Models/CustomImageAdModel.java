package com.norsato.wastatussaver.Models;

/**
 * A promo tile in the picture grids: the package its store link opens and the drawable it shows.
 */
public class CustomImageAdModel {
    private String pathPackage;
    private int picturePath;

    public CustomImageAdModel(String pathPackage, int picturePath) {
        this.pathPackage = pathPackage;
        this.picturePath = picturePath;
    }

    public String getPathPackage() {
        return pathPackage;
    }

    public int getPicturePath() {
        return picturePath;
    }
}
