// Stand-in for androidx.work.WorkManager: runs each enqueued OneTimeWorkRequest once, one at a
// time, on a single background thread: constructs the worker with the application context
// (found through android.app.ActivityThread) and calls its doWork(). cancelAllWorkByTag cancels
// queued work that has not started yet.
package androidx.work;

import android.app.ActivityThread;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkManager {

    private static final String TAG = "WorkManager";
    private static WorkManager instance;

    /**
     * One thread here, so workers never overlap; the default androidx executor runs several at
     * once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Job> queued = new ArrayList<>();

    private WorkManager() {
    }

    public static synchronized WorkManager getInstance() {
        if (instance == null) {
            instance = new WorkManager();
        }
        return instance;
    }

    /** Cancels every queued, not yet started request that carries the tag. */
    public void cancelAllWorkByTag(String tag) {
        synchronized (queued) {
            for (int i = queued.size() - 1; i >= 0; i--) {
                Job job = queued.get(i);
                if (job.request.tags.contains(tag)) {
                    job.cancelled = true;
                    queued.remove(i);
                }
            }
        }
    }

    /** Queues the request; its worker runs after the ones queued before it. */
    public void enqueue(OneTimeWorkRequest request) {
        Job job = new Job(request, ActivityThread.currentApplication());
        synchronized (queued) {
            queued.add(job);
        }
        executor.execute(job);
    }

    private final class Job implements Runnable {
        final OneTimeWorkRequest request;
        final Context context;
        boolean cancelled;

        Job(OneTimeWorkRequest request, Context context) {
            this.request = request;
            this.context = context;
        }

        @Override
        public void run() {
            synchronized (queued) {
                if (cancelled) {
                    return;
                }
                queued.remove(this);
            }
            try {
                Worker worker = request.workerClass
                        .getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(request.tags));
                // The returned Result is ignored here; androidx records it and can retry the work.
                worker.doWork();
            } catch (Throwable t) {
                Log.e(TAG, "Work " + request.workerClass.getName() + " failed", t);
            }
        }
    }
}
