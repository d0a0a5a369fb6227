// Stand-in for the ad service's SDK (not the real one): no ads are fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "stand-in: initialize " + appId);
    }
}
