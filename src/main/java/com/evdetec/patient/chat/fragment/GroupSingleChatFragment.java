/*
 * Adds chart sharing to the group single-chat screen built on BaseGroupSingleChatFragment.
 * Clicking function item 4 requests a share URL once, caches it in onSuccess, and shares the chart
 * as a card through sendShare; later clicks reuse the cached URL. The card summary names the
 * inherited mDoctor and gives a 30-day range.
 */
package com.evdetec.patient.chat.fragment;

import com.evdetec.patient.R;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.entity.ChatShareEntity;
import com.alnedex.pd.chat.entity.NewChatMessage;
import com.alnedex.pd.chat.event.EventTypeChatClick;
import com.alnedex.pd.chat.fragment.BaseChatFragment;
import com.alnedex.pd.chat.fragment.BaseGroupSingleChatFragment;
import com.alnedex.pd.sj.keyboard.data.AppBean;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;
import org.json.JSONObject;

@EFragment
public class GroupSingleChatFragment extends BaseGroupSingleChatFragment {

    private String        mShareChartStartTime;
    private String        mShareChartEndTime;
    private String        mShareUrl;

    @AfterViews
    @Override
    public void afterView() {
        super.afterView();
        // Replaces the grid's listener after the base views are set up, so item clicks reach
        // FunctionItemClick.
        mSimpleAppsGridView.setFuncOnItemClickListener(new FunctionItemClick());
    }

    /**
     * 点击实现的功能
     */
    public class FunctionItemClick extends BaseChatFragment<NewChatMessage>.FunctionClickListener {

        @Override
        public void onFuncItemClickListener(AppBean appBean) {
            super.onFuncItemClickListener(appBean);
            switch (appBean.getId()) {
                case 4: {/**我的血糖图表 */
                    // The first click requests a URL for the month up to today. Once a URL is
                    // cached, later clicks reuse it along with the earlier dates.
                    if (CommonUtility.Utility.isNull(mShareUrl)) {
                        DateTime dateTime = DateTime.now();
                        mShareChartStartTime = dateTime.minusMonths(1).toString("yyyy-MM-dd");
                        mShareChartEndTime = dateTime.toString("yyyy-MM-dd");
                        HashMap<String, Object> params = NetUtility.getJSONPostMap();
                        params.put("from", mShareChartStartTime);
                        params.put("to", mShareChartEndTime);
                        mRequestInterceptor.request(activity, "/weitang/patient_events/patients/share", params, this, R.id.request_2, true);
                    } else {
                        shareChart();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        switch (eventTypeRequest.getTag()) {
            case R.id.request_2: {
                JSONObject domain = eventTypeRequest.getData();
                JSONObject extendedProperties = domain.optJSONObject("extendedProperties");
                // A reply without extendedProperties.url leaves mShareUrl null, so the next click
                // requests again.
                if (extendedProperties != null && extendedProperties.has("url")) {
                    mShareUrl = extendedProperties.optString("url");
                    shareChart();
                } else {
                    CommonUtility.UIUtility.toast(activity, "今天还没有血糖图表数据");
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public void shareChart() {
        DateTime dateTime = DateTime.now();
        String startTime = CommonUtility.CalendarUtility.toFormat(dateTime.minusDays(30).getMillis(), "yyyy年MM月dd日");
        String endTime = CommonUtility.CalendarUtility.toFormat(dateTime.getMillis(), "yyyy年MM月dd日");
        // The summary uses the inherited mDoctor's name and a 30-day range ending now.
        String summary = CommonUtility.formatString(mDoctor.name, "医生，麻烦看一下我的血糖，谢谢\n", startTime, " - ", endTime);
        // The card bundles the summary, a fixed icon image and the cached share URL, then goes out
        // through the inherited sendShare.
        ChatShareEntity shareEntity = new ChatShareEntity(summary, "http://www.patient-app.example/res/chat/icon_chat_blood_sugar_chart.png",
                mShareUrl, "", "", 3);
        sendShare(shareEntity);
    }
    /**
     * Chat click events reach this handler and are ignored.
     */
    public void onEvent(EventTypeChatClick eventTypeChatClick) {

    }
}
