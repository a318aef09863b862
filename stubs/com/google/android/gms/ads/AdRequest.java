// Stand-in for the ad service's request (the real ad SDK is not served here): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code a load reports when the service has no ad for it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
