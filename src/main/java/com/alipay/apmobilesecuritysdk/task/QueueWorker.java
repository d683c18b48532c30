package com.alipay.apmobilesecuritysdk.task;

import android.os.Process;
import android.util.Log;

final class QueueWorker implements Runnable {
	final SerialExecutor mOwner;

	QueueWorker(SerialExecutor owner) {
		this.mOwner = owner;
	}

	@Override
	public final void run() {
		try {
			Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
			// Takes tasks from the front until the list is empty; null tasks are skipped.
			while (mOwner.mTasks.isEmpty() == false) {
				Runnable task = mOwner.mTasks.get(0);
				mOwner.mTasks.remove(0);
				if (task != null) {
					try {
						task.run();
					} catch (Exception e) {
						Log.w("QueueWorker", "queued task failed", e);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// Clearing this lets the next execute call start a fresh worker.
			mOwner.mThread = null;
		}
	}
}
