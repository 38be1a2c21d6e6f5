/*
 * Moves analytics work onto a scheduled executor. Each event is wrapped in an EventsRunnable and
 * each rollover request in a RolloverTask, both built from this controller so they can read its
 * store, transform, id and session managers. The package-visible fields are that shared state; the
 * listener starts as a DefaultEventsSink and can be replaced.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

public final class AnswersEventsController implements RolloverListener {
    EventsSink listener;
    final Context context;
    final EventStore eventStore;
    final EventTransform transform;
    final IdManager idManager;
    final ScheduledExecutorService executor;
    final SessionManager sessionManager;
    final AnswersKit kit;

    public AnswersEventsController(AnswersKit kit, Context context, EventStore eventStore,
            SessionManager sessionManager, IdManager idManager,
            ScheduledExecutorService executor, EventTransform transform) {
        this.listener = new DefaultEventsSink();
        this.kit = kit;
        this.context = context;
        this.eventStore = eventStore;
        this.sessionManager = sessionManager;
        this.idManager = idManager;
        this.executor = executor;
        this.transform = transform;
    }

    @Override
    public final void sendEvents() {
        submit(new RolloverTask(this));
    }

    /**
     * With sync true the caller blocks until the task ends; a rejected submit, an exception thrown
     * by the task, or an interrupt while waiting is logged rather than thrown.
     */
    public final void processEvent(AnswersEvent event, boolean sync, boolean isCustom) {
        Runnable task = new EventsRunnable(this, event, isCustom);
        if (sync) {
            try {
                this.executor.submit(task).get();
            } catch (Exception e) {
                FabricLogs.getLogger().error("Answers", "Failed to run events task", e);
            }
        } else {
            submit(task);
        }
    }

    /**
     * Only submission failures, such as a task rejected after shutdown, are logged here; an
     * exception inside the task stays in the discarded Future.
     */
    void submit(Runnable task) {
        try {
            this.executor.submit(task);
        } catch (Exception e) {
            FabricLogs.getLogger().error("Answers", "Failed to submit events task", e);
        }
    }
}
