// Compile-only stand-in for Answers' predefined event base class (analytics service; nothing in the tree creates AnswersEventsController).
package unnamed;

abstract class AbstractEvent<T extends AbstractEvent> extends AnswersEvent {
    abstract String getEventName();
}
