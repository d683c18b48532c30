/*
 * Edits an existing friend contact or adds a new one, chosen by whether the mFriend extra is null.
 * With a friend, initViews fills the switch, phone and relationship and shows the delete button;
 * without one, delete is hidden. The relationship is picked in BaseChooseActivity, and the result
 * comes back through onEvent, which sets mFriendType and, for type "9", the free-text mRelation.
 * Saving validates the inputs and posts to the add or modify endpoint; deleting asks for
 * confirmation first. After either request succeeds, an EventTypeUpdateMyFriends is posted and the
 * page closes.
 */
package com.alnedex.py.personal.activity;

import android.os.Bundle;
import android.view.View;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.event.EventTypeChoose;
import com.alnedex.pd.utility.DictionaryUtility_;
import com.alnedex.py.BaseChooseActivity;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.personal.entity.Friend;
import com.alnedex.py.personal.event.EventTypeUpdateMyFriends;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class FriendsInformationActivity extends PYBaseActivity {

    @ViewById UISwitchButton mSwitchIfSend;
    @ViewById CleanableEditText mEditPhone;
    @ViewById ItemLayout mItemRelationship;

    /**
     * Friend to edit; null means the page adds a new friend.
     */
    @Extra Friend mFriend;

    /**
     * Free-text relation, used only when mFriendType is "9".
     */
    String mRelation;
    /**
     * Relationship type key as a string; set in initViews for an existing friend or by onEvent
     * after a choice.
     */
    String mFriendType;

    @ViewById EffectColorButton mEffectBtnDelete;

    @Override
    protected void onResume() {
        super.onResume();
        // Records a report entry each time the page returns to the foreground.
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10052", "1000", 88));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_information);
    }

    @AfterViews
    void initViews() {
        mItemRelationship.setOnClickListener(this);
        mEffectBtnDelete.setOnClickListener(this);

        initActionBar();
        mActionBar.setNavTitle("亲友资料");
        mActionBar.setTextNavRight("保存");

        if(!CommonUtility.Utility.isNull(mFriend)){
            mFriendType = CommonUtility.formatString(mFriend.getType());
            // isOpen 1 turns the switch on; any other value leaves it off.
            mSwitchIfSend.setChecked(mFriend.getIsOpen() == 1);
            mEditPhone.setText(mFriend.getMobile());
            // Presumably places the cursor at the end of the prefilled number.
            CommonUtility.UIUtility.setEditTextSection2End(mEditPhone);
            mItemRelationship.getTextRight2().setText(mFriend.getFriendName(activity));
            // For type "9" the displayed name is also the custom relation, so it is kept to be
            // sent back on save.
            if ("9".equals(mFriendType)) {
                mRelation = mFriend.getFriendName(activity);
            }
            mEffectBtnDelete.setVisibility(View.VISIBLE);
        }else {
            mEffectBtnDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.mEffectBtnDelete:
                final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "提示", "确认删除该亲友？");
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        HashMap<String, Object> params = NetUtility.getJSONPostMap();
                        NetUtility.addReportUrl(params, "/friends/patients/delete/{relativeFriendId}");
                        // Only reachable with a non-null mFriend, because the delete button is
                        // hidden in add mode.
                        mRequestInterceptor.request(activity, String.format("/weitang/friends/patients/delete/%s", mFriend.getId()), params, activity, R.id.request_3);
                    }
                });
                break;
            case R.id.mItemRelationship:
                // Passes the current type as the preselected key; nothing is preselected when
                // adding.
                String select = CommonUtility.Utility.isNull(mFriend) ? null : CommonUtility.formatString(mFriend.getType());
                LinkedHashMap<Object, String> map = DictionaryUtility_.getInstance_(activity).getDict("39");
                // Removing and re-putting "9" moves that entry to the end of the LinkedHashMap's
                // insertion order with the label "其他"; a plain put on an existing key would keep
                // its old position.
                map.remove("9");
                map.put("9","其他");
                BaseChooseActivity.go2Page(activity, R.id.mItemRelationship, "亲友列表", map, select, true, true);
                break;
            case R.id.ll_nav_right:
                String phone = CommonUtility.UIUtility.getText(mEditPhone);
                // The relationship text is filled only in initViews or onEvent, and both also set
                // mFriendType, so mFriendType is non-null once this check passes.
                if(CommonUtility.Utility.isNull(CommonUtility.UIUtility.getText(mItemRelationship.getTextRight2()))){
                    CommonUtility.UIUtility.toast(activity,"请选择亲友关系");
                }else if (CommonUtility.Utility.isNull(phone)) {
                    CommonUtility.UIUtility.toast(activity, "手机号码不能为空！");
                } else if (!CommonUtility.Utility.isMobile(phone)) {
                    CommonUtility.UIUtility.toast(activity, "手机号码不正确！");
                } else {
                    HashMap<String, Object> params = NetUtility.getJSONPostMap();
                    String requestUrl;
                    // No friend means add; otherwise modify, which also needs the friend's id.
                    if(CommonUtility.Utility.isNull(mFriend)){
                        requestUrl = "/weitang/friends/patients/add";
                    }else {
                        requestUrl = "/weitang/friends/patients/modify";
                        params.put("id",mFriend.getId());
                    }
                    if(mFriendType.equals("9")){
                        params.put("relation",mRelation);
                    }
                    params.put("type",mFriendType);
                    params.put("mobile",phone);
                    // Switch on is sent as 1 and off as 2; for example, an unchecked switch sends
                    // isOpen=2.
                    params.put("isOpen",mSwitchIfSend.isChecked()?1:2);

                    mRequestInterceptor.request(activity, requestUrl, params, this, R.id.request_2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_2:
            // Both a save and a delete end the same way: the friends list is told to refresh and
            // this page closes.
            case R.id.request_3:
                EventBus.getDefault().post(new EventTypeUpdateMyFriends());
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the relationship choice; only the first key and value are used.
     */
    public void onEvent(EventTypeChoose event) {
        this.mFriendType = event.getKeySet()[0];
        // 选择其他关系
        if (mFriendType.equals("9")) {
            mItemRelationship.getTextRight2().setText(event.other);
            mRelation = event.other;
            return;
        }
        mItemRelationship.getTextRight2().setText(event.getValueSet()[0]);
    }
}
