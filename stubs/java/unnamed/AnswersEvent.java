// Compile-only stand-in for Answers' event base class (analytics service; nothing in the tree creates AnswersEventsController).
package unnamed;

abstract class AnswersEvent {
}
