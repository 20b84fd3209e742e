// Stand-in for the Facebook Audience Network SDK (an ad service that is not part of this build):
// initialisation does nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "No ad service in this build; initialize() does nothing");
    }
}
