package kairo.android.plugin.util;

/**
 * The work of an AsyncThread. The returned string is the thread's result.
 */
public interface AsyncRunnable {
	public String run(Object[] data) throws Throwable;
}
