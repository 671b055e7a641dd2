package com.belbetix.fusefm.blescanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// PLACEHOLDER (beacon work replaces it)
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
