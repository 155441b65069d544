/* Stand-in for the job dispatcher host's service base class (a plain stand-in: the host that runs jobs is not here). */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** Runs the job; true means work goes on in the background. */
    public abstract boolean onStartJob(JobParameters job);

    /** Stops the job; true means it should be rescheduled. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
