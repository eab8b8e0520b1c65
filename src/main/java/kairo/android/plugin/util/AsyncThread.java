package kairo.android.plugin.util;

/**
 * Runs an AsyncRunnable on its own thread. The game polls isFinished and then reads the result,
 * or the Throwable when the run threw.
 */
public class AsyncThread {
	private final Object[] data_;
	private volatile boolean finished_;
	private volatile String result_;
	private volatile Throwable throwable_;

	public AsyncThread(Object[] data) {
		data_ = data;
	}

	/**
	 * Starts the run and returns at once. A throw also finishes the thread, so the game never
	 * waits on a failed run.
	 */
	public void execute(final AsyncRunnable runnable) {
		new Thread(new Runnable() {
			public void run() {
				try {
					result_ = runnable.run(data_);
				}
				catch (Throwable throwable) {
					throwable_ = throwable;
				}
				finished_ = true;
			}
		}).start();
	}

	public boolean isFinished() {
		return finished_;
	}

	public String getResult() {
		return result_;
	}

	public Throwable getThrowable() {
		return throwable_;
	}
}
