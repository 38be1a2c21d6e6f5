package unnamed;

/**
 * A listener for plain events and text events.
 */
public interface TextEventListener
{
    /**
     * Called when an event occurs. */
    void onEvent();

    /** Called when a text event occurs.
     * @param text the text from the event.
     */
    void onTextEvent(CharSequence text);

}
