package unnamed;

/** Dismisses {@link Dismissible} objects.
 */
public class DismissDispatcher
{
    /** Calls {@link Dismissible#dismiss()} on the given object.
     * @param dismissible the object to dismiss. <code>null</code> is ignored.
     */
    public void dispatch(Dismissible dismissible)
    {
        // A null argument does nothing, so callers may pass optional objects without checking them
        // first.
        if (dismissible != null) dismissible.dismiss();
    }
}
