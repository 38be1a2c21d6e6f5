// Compile-only stand-in for Answers' rollover task (analytics service; nothing in the tree creates AnswersEventsController).
package unnamed;

final class RolloverTask implements Runnable {
    final AnswersEventsController controller;

    RolloverTask(AnswersEventsController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
    }
}
