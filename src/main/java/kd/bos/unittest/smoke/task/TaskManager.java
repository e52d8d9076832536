/*
 * Static helper that runs ITask objects on a fixed thread pool and blocks the caller until every
 * task has ended. A failure inside one task is logged and does not stop the others.
 */
package kd.bos.unittest.smoke.task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskManager {

	private static final Log logger = LogFactory.getLog(TaskManager.class);

	private TaskManager() {

	}

	public static void execute(ITask task) {
		List<ITask> lstTask = new ArrayList<>();
		lstTask.add(task);
		// One task on a one-thread pool, so this returns only after the task has ended.
		execute(lstTask, 1);
	}

	/**
	 * 执行task列表里的任务,在threads参数指定的线程中
	 * 
	 * @param threads 线程数
	 */
	public static void execute(List<ITask> lstTask, int threads) {

		ExecutorService executor = null;
		try {
			// threads must be at least 1; otherwise the pool constructor throws, the catch logs it,
			// and no task runs.
			executor = Executors.newFixedThreadPool(threads);
			Iterator<ITask> iterator = lstTask.iterator();
			while (iterator.hasNext()) {
				ITask task = iterator.next();
				executor.execute(new TaskThread(task));
			}

			executor.shutdown();
			// 等待各个线程执行完，并退出
			if (!executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS)) {
				executor.shutdownNow();
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if (executor != null) {
				executor.shutdownNow();
			}
		}

	}

	/**
	 * The executor uses this only as a Runnable; catching inside run keeps each task's exception
	 * in the log.
	 */
	private static class TaskThread extends Thread {
		private final ITask task;

		public TaskThread(ITask task) {
			this.task = task;
		}

		@Override
		public void run() {
			try {
				task.execute();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}

		}
	}

}
