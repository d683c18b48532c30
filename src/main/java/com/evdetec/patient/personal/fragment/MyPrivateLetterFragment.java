/*
 * Lists the user's notifications and routes each tap to a destination screen chosen by
 * notification type, after the base handler runs and the tap is logged with the type and id.
 * initData carries @AfterViews, so the base class's loading starts once views are bound, and the
 * request uses a plain JSON GET map. Types not listed in the switch get only the base handling and
 * the report.
 */
package com.evdetec.patient.personal.fragment;

import android.content.Intent;

import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.ServiceDetailsActivity_;
import com.evdetec.patient.integral.activity.FetchCreditDetailActivity_;
import com.evdetec.patient.integral.activity.MyIntegralActivity_;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.medtronic.activity.MedtronicVipRegisterActivity_;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.notices.entity.MyNotification;
import com.alnedex.pd.notices.fragment.BaseMyPrivateLetterFragment;
import com.alnedex.pd.patient.activity.DrugPlanActivity_;
import com.alnedex.pd.patient.activity.MyDiabetesActivity_;
import com.alnedex.pd.patient.activity.MyMonitoringPlanActivity_;
import com.alnedex.pd.patient.activity.SportPlanActivity_;
import com.alnedex.pd.pay.activity.MyCouponActivity_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.json.JSONObject;

@EFragment
public class MyPrivateLetterFragment extends BaseMyPrivateLetterFragment {

    @Override
    @AfterViews
    public void initData() {
        super.initData();
    }

    @Override
    public Params initParams() {
        return NetUtility.getJSONGetMap();
    }

    @Override
    public void onListViewItemClick(MyNotification myNotification) {
        super.onListViewItemClick(myNotification);
        // The report is written before routing, so it is recorded for every type, including
        // unhandled ones.
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10133", "1002", 228,
                CommonUtility.formatString(myNotification.getType()), CommonUtility.formatString(myNotification.getId())));
        // dispatch by notification type
        switch (myNotification.getType()) {
            case -1:
            case 12:
                // Types -1 and 12 open service details, with the numeric service id concatenated
                // into a string.
                ServiceDetailsActivity_.intent(activity).mServiceId(myNotification.getServiceId() + "").start();
                break;
            case 23:
            case 24:
            case 25:
            case 29:
            case 30:
            case 36:
            case 37:
            case 38:
                // All of these types lead to the same coupon list.
                MyCouponActivity_.intent(activity).start();
                break;
            case 9:
            case 42:
                MyIntegralActivity_.intent(activity).start();
                break;
            case 11:
            case 15:
                long targetId = myNotification.getTargetId();
                // A target id of 0 falls back to the integral list; any other id opens that
                // credit's detail, for example 57 becomes "57".
                if (targetId == 0) {
                    MyIntegralActivity_.intent(activity).start();
                } else {
                    FetchCreditDetailActivity_.intent(activity).mCreditId(targetId + "").start();
                }
                break;
            case 43:
                // The goods are looked up by target id, turned into a string, before the detail
                // screen opens.
                MallDetailActivity_.intent(activity).mMallGoods(MallGoods.getMallGoodsById(myNotification.getTargetId() + "")).start();
                break;
            case 26:
                MyDiabetesActivity_.intent(activity).start();
                break;
            case 27:
                JSONObject remarkJSONObject = myNotification.getRemarkJSONObject();
                // Without a remark JSON object, type 27 does nothing. optString yields an empty
                // string for a missing user_id, which Long.parseLong rejects with a
                // NumberFormatException.
                if (remarkJSONObject != null) {
                    String userId = remarkJSONObject.optString("user_id");
                    String name = remarkJSONObject.optString("name");
                    ChatThreadEntity chatThreadEntity = ChatThreadEntity.getChatThreadEntity(activity, Long.parseLong(userId), name);
                    // The chat opens with FLAG_ACTIVITY_NEW_TASK and the thread built from the
                    // remark's user id and name.
                    ChatActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK).mChatThreadEntity(chatThreadEntity).start();
                }
                break;
            case 32:
                MedtronicVipRegisterActivity_.intent(activity).start();
                break;
            case 44:
                MyMonitoringPlanActivity_.intent(activity).start();
                break;
            case 40:
                // The article id comes from getkId, not from the target id used by other types.
                ArticleDetailMainActivity_.intent(activity).mAid(myNotification.getkId() + "").start();
                break;
            case 45:
                DrugPlanActivity_.intent(activity).start();
                break;
            case 46:
                SportPlanActivity_.intent(activity).start();
                break;
        }
    }
}
