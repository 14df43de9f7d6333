// Stand-in for the ad SDK's AdRequest, which no registry here serves; see README.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code a load answers with: there is no ad server, so there is never an ad to fill. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
