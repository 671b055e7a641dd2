package com.belbetix.fusefm.blescanner;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The job (id 1011) NotificationClearReceiver schedules: starts BeaconServices again when beacons
 * are on and it is not running.
 */
public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        AlarmReceiver.startBeaconServices(this);
        // false: the work finished synchronously, so the job ends at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false: a stopped job is not retried.
        return false;
    }
}
