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
			while (true) {
				Runnable task;
				// Checked, taken and given up under execute's lock, so a task added while the
				// list empties either is taken here or starts a new worker.
				synchronized (mOwner) {
					if (mOwner.mTasks.isEmpty()) {
						mOwner.mThread = null;
						return;
					}
					task = mOwner.mTasks.remove(0);
				}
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
			// Clearing this lets the next execute call start a fresh worker; a newer worker's
			// field is left alone.
			synchronized (mOwner) {
				if (mOwner.mThread == Thread.currentThread()) {
					mOwner.mThread = null;
				}
			}
		}
	}
}
