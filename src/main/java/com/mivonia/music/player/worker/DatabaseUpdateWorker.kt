/*
 * Runs a database rebuild through WorkManager and reports success whatever the rebuild does.
 * enqueue first cancels all work tagged "DatabaseUpdateWorker" and then queues a fresh request
 * with that tag. Repeated calls, such as one from each ReceiverStart broadcast, therefore replace
 * earlier requests instead of piling up.
 */
package com.mivonia.music.player.worker

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.mivonia.music.player.io.database.DatabaseLoader

class DatabaseUpdateWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        DatabaseLoader.rebuildDatabase(appContext, false)
        return Result.success()
    }

    companion object {
        fun enqueue() {
            val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(
                DatabaseUpdateWorker::class.java
            )
                .addTag("DatabaseUpdateWorker")
                .build()

            // The context-free getInstance needs WorkManager to be initialised already, as its
            // default initializer does at app start.
            WorkManager.getInstance()
                .cancelAllWorkByTag("DatabaseUpdateWorker")

            WorkManager.getInstance().enqueue(request)
        }
    }
}
