/*
 * Bundles a TaskScheduler and a TaskLauncher with a raw HashMap of pending work that starts empty.
 * The constructor only stores these and schedules nothing.
 */
package unnamed;

import java.util.HashMap;

/** Suivi du travail différé en attente. */
public final class DelayedWorkScheduler {
    public static final String TAG = LogTags.tagWithPrefix("DelayedWorkTracker");

    public final TaskScheduler scheduler;
    public final TaskLauncher launcher;
    public final HashMap pendingWork;

    public DelayedWorkScheduler(TaskScheduler scheduler, TaskLauncher launcher, TagHolder tagHolder) {
        this.scheduler = scheduler;
        this.launcher = launcher;
        this.pendingWork = new HashMap();
    }
}
