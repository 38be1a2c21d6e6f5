// Compile-only stand-in for Answers' rollover listener (analytics service; nothing in the tree creates AnswersEventsController).
package unnamed;

interface RolloverListener {
    void sendEvents();
}
