/*
 * Immutable copy of a Throwable and its whole cause chain, with each level's stack trace passed
 * through the transformer.
 */
package unnamed;

final class ThrowableSnapshot
{
	public final String message;
	public final String className;
	public final StackTraceElement[] stackTrace;
	public final ThrowableSnapshot cause;
	
	public ThrowableSnapshot(Throwable throwable, StackTraceTransformer transformer)
	{
		message = throwable.getLocalizedMessage();
		className = throwable.getClass().getName();
		stackTrace = transformer.transform(throwable.getStackTrace());
		Throwable causeThrowable = throwable.getCause();
		// Recurses once per cause, so the copied chain ends at a null cause.
		cause = causeThrowable != null ? new ThrowableSnapshot(causeThrowable, transformer): null;
	}
}
