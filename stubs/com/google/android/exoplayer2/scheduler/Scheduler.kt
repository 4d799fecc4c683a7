// Stand-in for ExoPlayer 2.8's scheduler.Scheduler and PlatformScheduler (exoplayer-core 2.8, not
// served): schedules a service action through the platform JobScheduler.
package com.google.android.exoplayer2.scheduler

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.PersistableBundle

interface Scheduler {
    fun schedule(servicePackage: String, serviceAction: String): Boolean
    fun cancel(): Boolean
}

class PlatformScheduler(context: Context, private val jobId: Int) : Scheduler {

    private val appContext = context.applicationContext
    private val jobScheduler = appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    override fun schedule(servicePackage: String, serviceAction: String): Boolean {
        val extras = PersistableBundle().apply {
            putString("service_package", servicePackage)
            putString("service_action", serviceAction)
        }
        // The job always needs only some network connection, whereas ExoPlayer's schedule takes
        // Requirements such as network type, charging or idle, and builds the job from them.
        val job = JobInfo.Builder(jobId, ComponentName(appContext, PlatformSchedulerService::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setExtras(extras)
            .build()
        return jobScheduler.schedule(job) == JobScheduler.RESULT_SUCCESS
    }

    override fun cancel(): Boolean {
        jobScheduler.cancel(jobId)
        return true
    }

    class PlatformSchedulerService : JobService() {
        override fun onStartJob(params: JobParameters): Boolean {
            val extras = params.extras
            startService(Intent(extras.getString("service_action")).setPackage(extras.getString("service_package")))
            return false
        }

        override fun onStopJob(params: JobParameters): Boolean = false
    }
}
