// Stand-in for androidx.work.Worker: a unit of background work that WorkManager (the stand-in
// here) constructs and whose doWork() it runs on its own thread.
package androidx.work;

import android.content.Context;

public abstract class Worker {

    /**
     * Ignores both arguments, unlike androidx, which keeps them.
     */
    public Worker(Context context, WorkerParameters workerParams) {
    }

    public abstract Result doWork();

    /** The outcome of doWork(). */
    public abstract static class Result {

        public static Result success() {
            return new Success();
        }

        static final class Success extends Result {
        }
    }
}
