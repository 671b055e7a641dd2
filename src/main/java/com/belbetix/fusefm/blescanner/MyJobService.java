package com.belbetix.fusefm.blescanner;

import android.app.job.JobParameters;
import android.app.job.JobService;

// PLACEHOLDER (beacon work replaces it)
public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
