// Compile-only stand-in for Answers' disabled events strategy (analytics service; nothing in the tree creates AnswersEventsController).
package unnamed;

final class DefaultEventsSink implements EventsSink {
}
