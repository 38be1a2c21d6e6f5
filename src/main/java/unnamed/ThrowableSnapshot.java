package unnamed;

final class ThrowableSnapshot
{
	public final String message;
	public final String className;
	public final StackTraceElement[] stackTrace;
	public final ThrowableSnapshot cause;
	
	/**
	 * Copies the whole cause chain recursively, applying the transformer to every stack.
	 */
	public ThrowableSnapshot(Throwable throwable, StackTraceTransformer transformer)
	{
		message = throwable.getLocalizedMessage();
		className = throwable.getClass().getName();
		stackTrace = transformer.transform(throwable.getStackTrace());
		Throwable throwable2 = throwable.getCause();
		cause = throwable2 != null ? new ThrowableSnapshot(throwable2, transformer): null;
	}
}
