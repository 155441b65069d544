/* Stand-in for the ad service's request (a plain stand-in: this project builds no ad service). */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
