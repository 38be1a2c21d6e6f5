package unnamed;

/** An object that can be {@linkplain #dismiss() dismissed}, e.g. by a {@link DismissDispatcher}.
 */
public interface Dismissible
{
    /**
     * Implementations are called directly by DismissDispatcher, with no null check.
     */
    void dismiss();
}
