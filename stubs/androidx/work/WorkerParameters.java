// Stand-in for androidx.work.WorkerParameters: what WorkManager (the stand-in here) hands to a
// Worker's constructor; it carries the request's tags.
package androidx.work;

import java.util.Set;

public final class WorkerParameters {

    final Set<String> tags;

    WorkerParameters(Set<String> tags) {
        this.tags = tags;
    }
}
