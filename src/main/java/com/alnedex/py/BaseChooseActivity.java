/*
 * Shows a list screen for picking one or more entries from a key-to-label map and reports the pick
 * through EventBus. Callers use go2Page, which turns the map into JSON with Gson and sends it with
 * the preselected keys as intent extras. initViews parses the JSON back into mDataSource, copies
 * the entries into mList in map order and gives them to the adapter, with an editable footer below
 * the rows. Item clicks update the adapter and mPos, and the right nav button posts an
 * EventTypeChoose tagged with mTag before the screen closes.
 */
package com.alnedex.py;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.event.EventTypeChoose;
import com.alnedex.py.adapter.BaseChooseAdapter;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;

@EActivity
public class BaseChooseActivity extends PYBaseActivity {
    @Extra
    public int mTag;
    @Extra
    String mTitle;
    @Extra
    boolean mIsSingle = true;
    @Extra
    boolean mIsOther = false;
    @Extra
    String mExtraData;
    @Extra
    String[] mSelectArray;
    @Extra
    String    mRightText;
    ListView  mLvChoose;
    EditText  mEditText;
    /**
     * -1 means no item has been clicked yet, so the key-9 check in onClick cannot match before a
     * click.
     */
    int mPos               = -1;
    LinkedHashMap<Object, String> mDataSource;
    List<Map.Entry<Object, String>> mList;
    BaseChooseAdapter mChooseAdapter;

    /**
     * The map travels as a JSON String extra. Gson writes entries in the map's iteration order,
     * and initViews rebuilds and shows them in that order.
     */
    public static final void go2Page(Context ctx, int tag, String title, LinkedHashMap<Object, String> data, String[] selectArray, boolean isSingle, boolean isOther) {
        String extraData = CommonUtility.JSONObjectUtility.GSON.toJson(data);
        BaseChooseActivity_.intent(ctx).mTag(tag).mTitle(title).mExtraData(extraData).mSelectArray(selectArray).mIsSingle(isSingle).mIsOther(isOther).start();
    }

    /**
     * Splits select with the regex splite into preselected keys; "1|3" with "\\|" gives ["1","3"].
     * A null or empty select leaves the array null, so nothing starts selected.
     */
    public static final void go2Page(Context ctx, int tag, String title, LinkedHashMap<Object, String> data, String select, String splite, boolean isSingle, boolean isOther) {
        String[] splits = null;
        if (!TextUtils.isEmpty(select)) {
            splits = select.split(splite);
        }
        go2Page(ctx, tag, title, data, splits, isSingle, isOther);
    }

    public static final void go2Page(Context ctx, int tag, String title, LinkedHashMap<Object, String> data, String select, boolean isSingle, boolean isOther) {
        // The pipe is escaped because String.split takes a regex, where a bare | matches the empty
        // string and would split between every character.
        go2Page(ctx, tag, title, data, select, "\\|", isSingle, isOther);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
    }

    @AfterViews
    void initViews() {
        mLvChoose = (ListView) findViewById(R.id.lv_choose);
        initActionBar();
        // Falls back to a default title when none was passed.
        mActionBar.setNavTitle(TextUtils.isEmpty(mTitle) ? "请选择" : mTitle);
        if(!CommonUtility.Utility.isNull(mRightText)){
            mActionBar.setTextNavRight(mRightText);
        }else{
            mActionBar.setTextNavRight("保存");
            mActionBar.getNavTextRight().setTextColor(getResources().getColor(R.color.theme_color));
        }

        // A missing extra shows a toast and closes the screen without posting any event.
        if (CommonUtility.Utility.isNull(mExtraData)) {
            CommonUtility.UIUtility.toast(activity, "数据源为空!");
            finish();
        } else {
            // The TypeToken keeps the generic map type at runtime so Gson can rebuild a
            // LinkedHashMap. Keys come back from JSON property names, so the click handler reads
            // them through toString().
            Type entityType = new TypeToken<LinkedHashMap<Object, String>>() {
            }.getType();
            mDataSource = (LinkedHashMap<Object, String>) CommonUtility.JSONObjectUtility.GSON.fromJson(mExtraData, entityType);
            // A null result or an empty map takes the same toast-and-close path as a missing
            // extra.
            if (mDataSource != null && !mDataSource.isEmpty()) {
                mList = new ArrayList<>();
                for (Map.Entry<Object, String> entry : mDataSource.entrySet()) {
                    Log.e("mark", "entry key:" + entry.getKey() + ";entry value:" + entry.getValue());
                    mList.add(entry);
                }

                // One footer view is inflated here and kept in mEditText; item clicks only toggle
                // its visibility.
                View view = CommonUtility.UIUtility.inflate(activity, R.layout.view_edit);
                mEditText = (EditText) view.findViewById(R.id.edit_relation);
                mChooseAdapter = new BaseChooseAdapter(activity, mIsSingle);
                mLvChoose.addFooterView(view);//增加footerView
                mLvChoose.setAdapter(mChooseAdapter);
                // Gives the adapter the rows and the preselected keys together. Adapter positions
                // follow mList order.
                mChooseAdapter.updateData(mList, mSelectArray);
            } else {
                CommonUtility.UIUtility.toast(activity, "数据源为空!");
                finish();
            }
        }

    }

    @ItemClick
    public void lv_choose(int pos) {
        // pos indexes mList directly. The key must be integer text, or parseInt throws. With
        // mIsOther set, key 9 shows the footer field and any other key hides it.
        mChooseAdapter.updateData(mList.get(pos).getKey());
        mPos = Integer.parseInt(mList.get(pos).getKey().toString());
        if (mIsOther && mPos == 9) {
            mLvChoose.setSelection(130);
            mEditText.setVisibility(View.VISIBLE);
        } else {
            mEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Only the right nav button posts a result. When mIsOther is set and the last click was key 9, the text field must
     * be non-empty; otherwise a toast shows and nothing is posted. Then the screen closes.
     */
    @Override
    public void onClick(View v) {
        // The parent's handler runs first for every click. Only the right nav button is handled
        // here.
        super.onClick(v);
        if (v.getId() == R.id.ll_nav_right) {
            if (mIsOther && mPos == 9) {
                String relationship = CommonUtility.UIUtility.getText(mEditText);
                if (CommonUtility.Utility.isNull(relationship)) {
                    CommonUtility.UIUtility.toast(activity, "请填写具体亲友关系");
                    return;
                }
                // The result and value come from the adapter's current selection. The
                // four-argument event adds the text typed in the footer.
                EventBus.getDefault().post(new EventTypeChoose(mTag, mChooseAdapter.getResult(), mChooseAdapter.getValue(),relationship));

            } else {
                EventBus.getDefault().post(new EventTypeChoose(mTag, mChooseAdapter.getResult(), mChooseAdapter.getValue()));
            }
            finish();
        }
    }


}
