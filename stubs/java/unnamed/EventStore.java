// Compile-only stand-in for Answers' events file store (analytics service; nothing in the tree creates AnswersEventsController).
package unnamed;

final class EventStore {
}
