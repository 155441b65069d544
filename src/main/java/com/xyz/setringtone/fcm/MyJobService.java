/*
 * A Firebase JobDispatcher job that only logs a message when it starts.
 */
package com.xyz.setringtone.fcm;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService
{
    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        Log.d(TAG, "Performing long running task in scheduled job");
        // Returning false reports the job finished at once, with no work left running elsewhere;
        // the false from onStopJob asks for no retry.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        return false;
    }
}
