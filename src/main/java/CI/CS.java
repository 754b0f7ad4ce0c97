package CI;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Pool of daemon threads that runs work later, in the order it was handed in.
 */
public class CS
{
	private final ThreadPoolExecutor executor;

	public CS(int minThreads, int maxThreads)
	{
		this.executor = new ThreadPoolExecutor(minThreads, maxThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), runnable -> {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			return thread;
		});
	}

	public void invokeLater(Runnable work)
	{
		this.executor.execute(work);
	}
}
