// Stand-in for the Unity Ads SDK (not the library): initialize keeps the listener and readies
// the "rewardedVideo" placement; show plays no ad and reports start, then a COMPLETED finish.
// Every callback is posted to the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    private static final String PLACEMENT = "rewardedVideo";
    private static volatile IUnityAdsListener listener;
    private static volatile boolean initialized;

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR }

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener adsListener) {
        listener = adsListener;
        initialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (adsListener != null) {
                    adsListener.onUnityAdsReady(PLACEMENT);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return initialized && PLACEMENT.equals(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsListener l = listener;
                if (l == null) {
                    return;
                }
                if (!isReady(placementId)) {
                    l.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "placement not ready: " + placementId);
                    return;
                }
                l.onUnityAdsStart(placementId);
                l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
