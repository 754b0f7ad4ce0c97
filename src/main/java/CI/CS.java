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
	private final java.util.Set<Thread> threads = java.util.Collections.synchronizedSet(new java.util.HashSet<Thread>());

	public CS(int minThreads, int maxThreads)
	{
		this.executor = new ThreadPoolExecutor(minThreads, maxThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), runnable -> {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			threads.add(thread);
			return thread;
		});
	}

	public void invokeLater(Runnable work)
	{
		this.executor.execute(work);
	}

	/**
	 * Drops the work not yet started and interrupts the work running; the pool takes new work
	 * afterwards.
	 */
	public void killThreads()
	{
		this.executor.getQueue().clear();
		synchronized (threads)
		{
			for (Thread thread : threads)
			{
				thread.interrupt();
			}
		}
	}
}
