/*
 * Maps medicine group ids to drug types. getSpecDrugTypeEnum parses a group id string, and
 * getUseWay returns 注射 for 16 and 口服 otherwise.
 */
package com.alnedex.py.record.drug.wheel;

public enum DrugTypeEnum {
	
	JIANGTANG(1),
	JIANGYA(11),
	JIANGZHI(12),
	INSULIN(10),
	OTHER(13);
	
	/**
	 * setId changes this value for every user of the constant, which also changes what
	 * getSpecDrugTypeEnum matches.
	 */
	private int id;
	
	DrugTypeEnum(int id) {
		this.id = id;
	}

	/**
	 * This returns null for null, non-numeric or unmatched input. For example, "11" returns
	 * JIANGYA and "16" returns null.
	 */
	public static DrugTypeEnum getSpecDrugTypeEnum(String groupId) {
		try {
			int id = Integer.parseInt(groupId);
			if (id == JIANGTANG.id) {
				return JIANGTANG;
			} else if (id == JIANGYA.id) {
				return JIANGYA;
			} else if (id == JIANGZHI.id) {
				return JIANGZHI;
			} else if (id == INSULIN.id) {
				return INSULIN;
			} else if (id == OTHER.id) {
				return OTHER;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public static String getUseWay(Integer groupId) {
		String res = "";
		if (groupId == null)
			return "口服";
		switch (groupId) {
			case 16:
				res = "注射";
				break;
			default:
				res = "口服";
				break;
		}
		return res;
	}
}
