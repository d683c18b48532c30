/*
 * Implements the thread uncaught-exception callback with an empty body, so an installed instance
 * does nothing with the thrown exception.
 */
package com.evdetec.patient.exception;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	}

}
