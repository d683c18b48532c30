/*
 * Holds one blood sugar source's standard rates: this week's rate, where -1 means none, and a map
 * of earlier weekly rates. getListData turns that map into a list ordered by key for display, and
 * the two has-checks decide whether there is anything to show.
 */
package com.evdetec.patient.mainpage.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 血糖达标率数据实体
 */
public class BloodSugarStandardRateData implements Serializable {
	/** 本周 */
	private float currentWeekStandardRate;
	/** 1-4周 */
	public Map<String, Integer> historyWeekStandardRate;

	public float getCurrentWeekStandardRate() {
		return currentWeekStandardRate;
	}

	public void setCurrentWeekStandardRate(float currentWeekStandardRate) {
		this.currentWeekStandardRate = currentWeekStandardRate;
	}

	public Map<String, Integer> getHistoryWeekStandardRate() {
		return historyWeekStandardRate;
	}

	public void setHistoryWeekStandardRate(Map<String, Integer> historyWeekStandardRate) {
		this.historyWeekStandardRate = historyWeekStandardRate;
	}

	/**
	 * 是否有本周达标率
	 * 
	 * @return
	 */
	public boolean hasWeekStandardRate() {
		// Only the exact value -1 means no rate; 0 still counts as a rate.
		if (currentWeekStandardRate != -1) {
			return true;
		}
		return false;
	}

	/**
	 * 否有1-4周数据
	 * 
	 * @return
	 */
	public boolean hasHistoryData() {
		// Needs at least two entries; a null map or a single week counts as no history.
		if (historyWeekStandardRate != null && historyWeekStandardRate.size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * 获取1-4周数据列表
	 * 
	 * @return
	 */
	public List<Integer> getListData() {
		List<Integer> standardRates = new ArrayList<Integer>();

		// Keys compare as strings, so for example "10" sorts before "2".
		Map<String, Integer> standardRateMap = new TreeMap<String, Integer>(new Comparator<String>() {
			public int compare(String o1, String o2) {
				// 指定排序器按照升序排列
				return o1.compareTo(o2);
			}
		});
		if (hasHistoryData()) {
			standardRateMap.putAll(getHistoryWeekStandardRate());
			for (Map.Entry<String, Integer> entry : standardRateMap.entrySet()) {
				standardRates.add(entry.getValue());
			}
			return standardRates;
		}
		// Without history the list is empty, never null.
		return standardRates;
	}

}
