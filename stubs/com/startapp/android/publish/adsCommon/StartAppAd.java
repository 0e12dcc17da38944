// Stand-in for the StartApp ad SDK, which no registry here serves: it shows no ad, it only logs
// that one would show.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    public static void showAd(Context context) {
        Log.i("StartAppAd", "An ad would show in " + context.getClass().getSimpleName());
    }
}
