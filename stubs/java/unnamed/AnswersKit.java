// Compile-only stand-in for Answers' kit (analytics service; nothing in the tree creates AnswersEventsController).
package unnamed;

final class AnswersKit {
}
