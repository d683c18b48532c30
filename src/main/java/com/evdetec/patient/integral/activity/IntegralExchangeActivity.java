/*
 * Shows the services that can be redeemed with points, together with the patient's current point
 * total. After the views are injected, the adapter is attached and two requests go out: one tagged
 * request_1 for the list and one tagged request_2 for the total. onSuccess dispatches on that tag.
 * A score-update event re-requests only the total. The feedback row opens a chat with the
 * assistant account when the user is logged in, and otherwise opens the login screen.
 */
package com.evdetec.patient.integral.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.chat.activity.XiaoBangActivity_;
import com.evdetec.patient.doctor.entity.ChatDoctor;
import com.evdetec.patient.integral.adapter.IntegralExchangeAdapter;
import com.evdetec.patient.integral.entity.IntegralExchange;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_integral_exchange)
public class IntegralExchangeActivity extends WBaseActivity {

    @ViewById(R.id.list_integral_exchange)
    ListView mListIntegralExchange;
    private IntegralExchangeAdapter mAdapter;
    @ViewById(R.id.text_integral_total)
    TextView mTextIntegralTotal;

    /**
     * Holds the last parsed list, which is replaced whole on each list response instead of being
     * appended to.
     */
    private List<IntegralExchange> mListExchange = new ArrayList<>();
    @ViewById(R.id.ll_foot)
    LinearLayout mLinearFoot;

    @AfterViews
    void initView() {
        initActionBar();
        mActionBar.setNavTitle("积分兑换");
        // The adapter is attached before any request is sent, so onSuccess always has an adapter
        // to push data into.
        mAdapter = new IntegralExchangeAdapter(activity);
        mListIntegralExchange.setAdapter(mAdapter);
        getIntegralExchange();
        getIntegralTotal();
    }

    /**
     * Called with a score-update event, for example one posted when the lottery screen closes;
     * only the total is refreshed and the list is left as it is.
     */
    public void onEvent(EventTypeUpdateScore event) {
        getIntegralTotal();
    }

    @Override
    @Click(resName = "linear_feedback")
    public void onClick(View view) {
        // Base handling runs first; this override adds only the linear_feedback case.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.linear_feedback:
                long userId = mPatient.getUserId();
                // A logged-in user gets a chat target built locally, with no request needed; the
                // thread id is derived from the patient's id and the assistant's id 101.
                if (mUserUtility.isLogin()) {
                    // 101 is the user id of the "小帮" assistant
                    ChatDoctor chatDoctor = new ChatDoctor();
                    chatDoctor.threadId = ChatDoctor.getThreadId(userId, 101L);
                    Doctor doctor = new Doctor();
                    doctor.name = "小帮";
                    doctor.userId = 101L;
                    doctor.avatar = "http://cdn.example/res/users/101/avatar/avatar.png";
                    chatDoctor.users = new Doctor[]{doctor, null};
                    XiaoBangActivity_.intent(activity).mChatDoctor(chatDoctor).start();
                } else {
                    LoginActivity_.intent(activity).start();
                }
                break;
        }
    }


    private void getIntegralExchange() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
        // The request_1 tag routes this response to the list branch of onSuccess.
        mRequestInterceptor.request(activity, "/weitang/services/patients/list", params, this, R.id.request_1);
    }

    private void getIntegralTotal() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
        // The request_2 tag routes this response to the total branch of onSuccess.
        mRequestInterceptor.request(activity, "/weitang/credits/patients/amount", params, this, R.id.request_2);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:
                // The itemList array is converted into IntegralExchange objects; the footer is
                // made visible only once a list response has arrived.
                mListExchange = CommonUtility.JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"), IntegralExchange.class);
                mAdapter.updateData(mListExchange);
                mLinearFoot.setVisibility(View.VISIBLE);
                break;
            case R.id.request_2:
                // optInt yields 0 when domain is missing, and appending "" makes it text, so
                // setText takes a CharSequence instead of treating the number as a string resource
                // id.
                mTextIntegralTotal.setText(event.getData().optInt("domain") + "");
                break;
        }
    }
}
