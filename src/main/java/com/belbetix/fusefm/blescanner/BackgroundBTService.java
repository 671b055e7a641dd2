package com.belbetix.fusefm.blescanner;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

// PLACEHOLDER (beacon work replaces it)
public class BackgroundBTService extends Service {
    public class LocalBinder extends Binder {
        public BackgroundBTService getService() {
            return BackgroundBTService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
}
