/*
 * Contract for objects that handle a back press and return a boolean result.
 */
package com.alnedex.py.record.bloodsugar.i;

public interface BackHandledInterface {
	public abstract boolean onBackPressed();
}
