/*
 * Shows a list of choices from an ordered key-to-label map and posts the user's pick on EventBus.
 * go2Page serializes the map to JSON with Gson and passes it as an extra, along with a title,
 * preselected keys, a single-select flag and an other-option flag. initViews parses the JSON back
 * into mDataSource, copies its entries into mList in iteration order and hands them, with the
 * preselection, to BaseChooseAdapter. Row clicks update the adapter. The right action-bar button
 * posts an EventTypeChoose tagged with mTag, so the receiver can tell which caller it answers, and
 * closes.
 */
package com.evdetec.patient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evdetec.patient.adapter.BaseChooseAdapter;
import com.google.gson.reflect.TypeToken;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.event.EventTypeChoose;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_choose)
public class BaseChooseActivity extends WBaseActivity {

	@ViewById(R.id.lv_choose)
	ListView mLvChoose;
	@Extra
	String mTitle;
	@Extra
	String mRightText;
	@Extra
	String mExtraData;
	@Extra
	String[] mSelectArray;
	@Extra
	public int mTag;
	@Extra
	boolean mIsSingle = true;
	@Extra
	boolean mIsOther = false;

	/**
	 * Same entries as mDataSource, in its iteration order, so a clicked row position indexes the
	 * matching entry.
	 */
	List<Map.Entry<Object, String>> mList;
	LinkedHashMap<Object, String> mDataSource;

	BaseChooseAdapter mChooseAdapter;

	EditText mEditText;
	/**
	 * Holds the last clicked key parsed as an int.
	 */
	int mPos = -1;

	public static final void go2Page(Context ctx, int tag, String title, LinkedHashMap<Object, String> dataSource, String[] selectArray, boolean isSingle, boolean isOther) {
		String jsonStr = CommonUtility.JSONObjectUtility.GSON.toJson(dataSource);
		BaseChooseActivity_.intent(ctx).mTag(tag).mTitle(title).mExtraData(jsonStr).mSelectArray(selectArray).mIsSingle(isSingle).mIsOther(isOther).start();
	}

	/**
	 * Splits select with the regex splite; a null or empty select leaves selectArray null, so
	 * nothing is preselected. Example: "1|3" with "\\|" gives ["1", "3"].
	 */
	public static final void go2Page(Context ctx, int tag, String title, LinkedHashMap<Object, String> dataSource, String select, String splite, boolean isSingle, boolean isOther) {
		String[] selectArray = null;
		if (!TextUtils.isEmpty(select))
			selectArray = select.split(splite);
		go2Page(ctx, tag, title, dataSource, selectArray, isSingle, isOther);
	}

	public static final void go2Page(Context ctx, int tag, String title, LinkedHashMap<Object, String> dataSource, String select, boolean isSingle, boolean isOther) {
		// The pipe is escaped because split takes a regex; a bare "|" matches the empty string and
		// would split between every character.
		go2Page(ctx, tag, title, dataSource, select, "\\|", isSingle, isOther);
	}

	@AfterViews
	void initViews() {
		initActionBar();
		mActionBar.setNavTitle(TextUtils.isEmpty(mTitle) ? "请选择" : mTitle);
		if (!CommonUtility.Utility.isNull(mRightText)) {
			mActionBar.setTextNavRight(mRightText);
		} else {
			mActionBar.setTextNavRight("保存");
			mActionBar.getNavTextRight().setTextColor(getResources().getColor(R.color.theme_color));
		}
		if (CommonUtility.Utility.isNull(mExtraData)) {
			CommonUtility.UIUtility.toast(activity, "数据源为空!");
			finish();
			return;
		}
		// The anonymous TypeToken subclass keeps the generic type, so Gson rebuilds a
		// LinkedHashMap and the rows appear in the JSON's order.
		Type entityType = new TypeToken<LinkedHashMap<Object, String>>() {
		}.getType();
		mDataSource = CommonUtility.JSONObjectUtility.GSON.fromJson(mExtraData, entityType);

		// A payload that parses to nothing or to an empty map closes the screen with the same
		// toast as a missing one.
		if (mDataSource == null || mDataSource.isEmpty()) {
			CommonUtility.UIUtility.toast(activity, "数据源为空!");
			finish();
			return;
		}

		mList = new ArrayList<Map.Entry<Object, String>>();
		for (Map.Entry<Object, String> entry : mDataSource.entrySet()) {
			Log.e("mark", "entry key:" + entry.getKey() + ";entry value:" + entry.getValue());
			mList.add(entry);
		}

		// The footer carries the free-text field that onItemClick shows or hides. It is added
		// before setAdapter, which older Android versions require.
		View view = CommonUtility.UIUtility.inflate(activity, R.layout.view_edit);
		mEditText = (EditText) view.findViewById(R.id.edit_relation);

		mChooseAdapter = new BaseChooseAdapter(activity, mIsSingle);
		mLvChoose.addFooterView(view);
		mLvChoose.setAdapter(mChooseAdapter);

		mChooseAdapter.updateData(mList, mSelectArray);
	}

	@ItemClick(R.id.lv_choose)
	public void onItemClick(int pos) {
		// The adapter marks the clicked key. The key's string form must parse as an int, or
		// parseInt throws.
		mChooseAdapter.updateData(mList.get(pos).getKey());
		mPos = Integer.parseInt(mList.get(pos).getKey().toString());
		// Only key 9 on a screen opened with mIsOther reveals the text field; any other click
		// hides it again.
		if (mIsOther && mPos == 9) {
			mLvChoose.setSelection(130);
			mEditText.setVisibility(View.VISIBLE);
		} else {
			mEditText.setVisibility(View.GONE);
		}
	}


	@Override
	@Click(R.id.ll_nav_right)
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_nav_right:
			// For key 9, when mIsOther is set, the free text is required and is sent with the result. An empty field
			// shows a toast and keeps the screen open. mPos stays -1 until a row is clicked.
			if (mIsOther && mPos == 9) {
				String relationship = CommonUtility.UIUtility.getText(mEditText);
				if (CommonUtility.Utility.isNull(relationship)) {
					CommonUtility.UIUtility.toast(activity, "请填写具体亲友关系");
					break;
				}
				// The four-argument event adds the typed text to the adapter's result and value.
				EventBus.getDefault().post(new EventTypeChoose(mTag, mChooseAdapter.getResult(), mChooseAdapter.getValue(), relationship));
			} else {
				EventBus.getDefault().post(new EventTypeChoose(mTag, mChooseAdapter.getResult(), mChooseAdapter.getValue()));
			}
			finish();
			break;
		default:
			break;
		}
	}
}
