/*
 * Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads, not served here): an
 * empty request; no ad is ever loaded.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        @NonNull
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
