package unnamed;

/** Called by the quit dialog when the user confirms. */
public interface ConfirmCallback
{
    /**
     * Takes no arguments; nothing is passed back to the dialog.
     */
    void onConfirm();
}
