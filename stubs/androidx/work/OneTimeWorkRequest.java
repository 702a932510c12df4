// Stand-in for androidx.work.OneTimeWorkRequest: a worker class and its tags, handed on to
// WorkManager (the stand-in here), which runs it once.
package androidx.work;

import java.util.LinkedHashSet;
import java.util.Set;

public final class OneTimeWorkRequest {

    final Class<? extends Worker> workerClass;
    final Set<String> tags;

    private OneTimeWorkRequest(Class<? extends Worker> workerClass, Set<String> tags) {
        this.workerClass = workerClass;
        this.tags = tags;
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;
        private final Set<String> tags = new LinkedHashSet<>();

        public Builder(Class<? extends Worker> workerClass) {
            // Unlike androidx, the worker's class name is not added as a tag here.
            this.workerClass = workerClass;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass, new LinkedHashSet<>(tags));
        }
    }
}
