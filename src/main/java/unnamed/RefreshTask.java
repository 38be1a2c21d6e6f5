package unnamed;

/**
 * Calls the {@link Stopwatch#tick()} method in regular intervals and changes its delay dynamically.
 */
final class RefreshTask implements Runnable
{
    /** The <code>Stopwatch</code> that is ticked and supplies the next delay. */
    private Stopwatch provider;

    /**
     * Creates a refresh task that may be used with {@linkplain android.os.Handler#post(Runnable) a "handler post"}.
     * @param stopwatch the <code>Stopwatch</code> to tick.
     */
    RefreshTask(Stopwatch stopwatch)
    {
        provider = stopwatch;
    }

    /**
     * Calls the stopwatch's {@link Stopwatch#tick()} method. If it returns a positive delay,
     * the task posts itself again using {@linkplain ViewUtils#mainHandler the main thread's handler}.
     */
    @Override
    public final void run()
    {
        // The delay returned by tick() decides the next run: zero or a negative value stops the
        // loop, so the stopwatch ends the refresh by returning a value of at most zero.
        long delay = provider.tick();
        // Reposting the same instance means one task object drives the whole loop, and it always
        // runs on the main thread.
        if (delay > 0)
            ViewUtils.mainHandler.postDelayed(this, (delay));
    }
}
