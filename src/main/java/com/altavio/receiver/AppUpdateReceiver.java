/*
 * Broadcast receiver whose onReceive returns without reading the intent or using the context.
 */
package com.altavio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Description : APP更新
 */

public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
