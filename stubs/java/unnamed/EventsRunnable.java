// Compile-only stand-in for Answers' event processing task (analytics service; nothing in the tree creates AnswersEventsController).
package unnamed;

final class EventsRunnable implements Runnable {
    final AnswersEventsController controller;
    final AnswersEvent event;
    final boolean custom;

    EventsRunnable(AnswersEventsController controller, AnswersEvent event, boolean custom) {
        this.controller = controller;
        this.event = event;
        this.custom = custom;
    }

    @Override
    public void run() {
    }
}
