/*
 * Receives the broadcasts it is registered for, and its onReceive does nothing with them.
 */
package com.bralelio.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
