/*
 * Lazily created singleton that owns an unbounded queue and one daemon worker. The worker takes
 * tasks and runs them one at a time, in the order they were added.
 */
package com.dorvalio.project.imagecache;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 图片下载队列：一个工作线程按加入的顺序逐个执行 AsyncImageTask。
 */
public class TaskQueue {

	private static TaskQueue instance;

	private final LinkedBlockingQueue<AsyncImageTask> tasks = new LinkedBlockingQueue<AsyncImageTask>();

	private TaskQueue() {
		Thread worker = new Thread("TaskQueue") {
			public void run() {
				while (true) {
					try {
						// take waits while the queue is empty. Each task runs on the worker
						// itself, so a slow download delays every task behind it.
						tasks.take().run();
					} catch (InterruptedException e) {
						// Interrupting the worker ends its loop for good.
						return;
					}
				}
			}
		};
		worker.setDaemon(true); // 不拦住进程退出
		worker.start();
	}

	public static synchronized TaskQueue getInstance() {
		if (instance == null) {
			instance = new TaskQueue();
		}
		return instance;
	}

	public void addTask(AsyncImageTask task) {
		// The queue is unbounded, so add never blocks the caller.
		tasks.add(task);
	}
}
