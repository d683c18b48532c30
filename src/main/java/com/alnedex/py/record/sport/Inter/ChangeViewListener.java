/*
 * Callback contract through which an implementer is told the current bar position as an int.
 */
package com.alnedex.py.record.sport.Inter;

public interface ChangeViewListener {

	public void onChangeListener(int currentBarPosition);
}
