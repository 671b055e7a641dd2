package com.belbetix.fusefm.blescanner;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The periodic work MainActivity enqueues: starts BeaconServices again when beacons are on and it
 * is not running.
 */
public class MyWorker extends Worker {
    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // This uses the application context because the check casts it to AppController.
        AlarmReceiver.startBeaconServices(getApplicationContext());
        // Success is returned even when nothing was started. A skipped start is not a failure.
        return Result.success();
    }
}
