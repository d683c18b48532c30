/*
 * One home-page list item that holds either a banner or a knowledge article. type says which field
 * is used, and its values are the view types HomePageAdapter checks, with 0 meaning knowledge.
 */
package com.evdetec.patient.mainpage.bean;

import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.entity.KnowledgeInfo;

import java.io.Serializable;

public class HomePageData implements Serializable {
	public static final int TYPE_BANNER = 1;
	public static final int TYPE_KNOWLEDGE = 0;
	private Banner banner;
	private KnowledgeInfo knowledge;
	/**
	 * An int field defaults to 0, so an item whose type is never set counts as knowledge.
	 */
	private int type;

	public Banner getBanner() {
		return banner;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}

	public KnowledgeInfo getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(KnowledgeInfo knowledge) {
		this.knowledge = knowledge;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isTypeKnowledge() {
		return type == TYPE_KNOWLEDGE;
	}
}
