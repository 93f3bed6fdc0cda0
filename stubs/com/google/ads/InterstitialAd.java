/*
 * Stand-in for the ad SDK's interstitial: there is no ad server here, so loadAd tells the listener,
 * on the main thread, that an empty ad arrived, and show only logs that it was shown.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private AdListener listener;

    /**
     * Both arguments are ignored here, unlike the SDK's.
     */
    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onReceiveAd(InterstitialAd.this);
                }
            }
        });
    }

    public void show() {
        Log.i("InterstitialAd", "no ad server: empty interstitial shown");
    }
}
