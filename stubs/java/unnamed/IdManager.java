// Compile-only stand-in for Answers' id manager (Fabric) (analytics service; nothing in the tree creates AnswersEventsController).
package unnamed;

final class IdManager {
}
