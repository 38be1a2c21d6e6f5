// Compile-only stand-in for Answers' event transform (analytics service; nothing in the tree creates AnswersEventsController).
package unnamed;

final class EventTransform {
}
