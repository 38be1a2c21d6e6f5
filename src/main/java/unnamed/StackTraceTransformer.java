/*
 * Maps a stack trace to another array; ThrowableSnapshot applies it at every cause level.
 */
package unnamed;

interface StackTraceTransformer
{
	StackTraceElement[] transform(StackTraceElement[] stack);
}
