// Stand-in for Google's data-transport JobService (served only as an Android archive): a plain
// JobService whose jobs are finished by the deferred tasks.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

class JobInfoSchedulerService : JobService() {
    /**
     * Returning true keeps the job open until jobFinished; this body starts no work.
     */
    override fun onStartJob(params: JobParameters?): Boolean = true

    override fun onStopJob(params: JobParameters?): Boolean = false
}
