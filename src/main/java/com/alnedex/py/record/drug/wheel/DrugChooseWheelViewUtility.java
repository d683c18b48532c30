/*
 * Singleton bean that builds one DrugChooseWheelView from its root context after injection. show,
 * hide and setOnOKClickListener all pass through to that single view, so every caller shares it
 * and the listener set last.
 */
package com.alnedex.py.record.drug.wheel;

import android.app.Activity;
import android.content.Context;

import com.alnedex.pd.db.entity.Medicine;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class DrugChooseWheelViewUtility {

	@RootContext
	Context mContext;

	private DrugChooseWheelView mDrugChooseWheelView;

	@AfterInject
	void initData() {
		mDrugChooseWheelView = DrugChooseWheelView_.build(mContext);
	}

	public void show(Activity activity, DrugTypeEnum drugTypeEnum, Medicine chooseDrug) {
		mDrugChooseWheelView.setDrugType(activity, drugTypeEnum, chooseDrug);
	}

	public void setOnOKClickListener(DrugChooseWheelView.OnOKClickListener listener) {
		mDrugChooseWheelView.setOnOKClickListener(listener);
	}

	/**
	 * Reports whether the shared view is currently visible on screen.
	 */
	public boolean isShowin() {
		return mDrugChooseWheelView.isShown();
	}

	public void hide() {
		mDrugChooseWheelView.removeViews();
	}
}
