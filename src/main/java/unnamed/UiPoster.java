package unnamed;

/** Something the catalogue calls after its packs change. It may be called from any thread;
 * implementations switch to the UI thread themselves.
 */
public interface UiPoster
{
    /**
     * PackCatalog calls this from its loader thread, so implementations must not assume the UI
     * thread.
     */
    void post();
}
