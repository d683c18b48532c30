package com.alnedex.common.widget.filtersorttab;

/**
 * Show and hide operations for filter-tab panels.
 */
public interface ViewBaseAction {
	/**
	 * Intro:显示
	 */
	void show();

	/**
	 * Intro:隐藏
	 */
	void hide();
}
