// Compile-only stand-in for Answers' events strategy (analytics service; nothing in the tree creates AnswersEventsController).
package unnamed;

interface EventsSink {
}
