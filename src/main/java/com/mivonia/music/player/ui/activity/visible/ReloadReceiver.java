/*
 * Broadcast receiver whose only effect is to call MainActivity.updatePlayerInfo when the broadcast
 * arrives; the intent's contents are never read.
 */
package com.mivonia.music.player.ui.activity.visible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {

    final MainActivity activity;

    ReloadReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updatePlayerInfo();
    }
}
