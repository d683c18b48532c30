/*
 * Runs submitted tasks one at a time, in submission order, on one background thread that execute
 * starts only while mThread is null and the worker clears once the list empties.
 */
package com.alipay.apmobilesecuritysdk.task;

import java.util.LinkedList;

public final class SerialExecutor {
	private static SerialExecutor sInstance = new SerialExecutor();

	Thread mThread = null;
	LinkedList<Runnable> mTasks = new LinkedList<Runnable>();

	public static SerialExecutor getInstance() {
		return sInstance;
	}

	/**
	 * Synchronized on the same instance the worker locks, so adding a task and checking mThread
	 * cannot interleave with the worker deciding to stop.
	 */
	public final synchronized void execute(Runnable task) {
		mTasks.add(task);
		if (mThread == null) {
			mThread = new Thread(new QueueWorker(this));
			mThread.start();
		}
	}
}
