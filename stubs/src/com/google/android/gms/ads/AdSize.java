// Stand-in for the ad SDK's AdSize, which no registry here serves; see README.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
