/*
 * Reacts to connectivity broadcasts for the screen that created it. It checks through
 * Globals.CheckNet that a network is connected. If so, it calls setNetworkdetail on that screen
 * when the screen is a SplashResponceActivity or a ShareActivity.
 */
package ween.photolab.magicphotolab.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ween.photolab.magicphotolab.activity.ShareActivity;
import ween.photolab.magicphotolab.activity.SplashResponceActivity;
import ween.photolab.magicphotolab.global.Globals;

/**
 * Registered for CONNECTIVITY_ACTION by a screen; when a network is connected the screen's
 * setNetworkdetail() runs again, so its lists reload.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private final Activity activity;

    public NetworkChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Disconnect broadcasts arrive too; they are dropped so that a reload never starts while
        // offline.
        if (!Globals.CheckNet(context)) {
            return;
        }
        // Any other screen type is ignored.
        if (activity instanceof SplashResponceActivity) {
            ((SplashResponceActivity) activity).setNetworkdetail();
        } else if (activity instanceof ShareActivity) {
            ((ShareActivity) activity).setNetworkdetail();
        }
    }
}
