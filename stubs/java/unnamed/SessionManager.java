// Compile-only stand-in for Answers' session metadata (analytics service; nothing in the tree creates AnswersEventsController).
package unnamed;

final class SessionManager {
}
