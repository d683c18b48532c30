/*
 * Runs the points lottery screen. On start it spins a background image and requests the point
 * total. The total fills an HTML tip and either enables the start button or greys it out,
 * depending on the 10-point cost. Tapping the button logs a click action and posts a draw request.
 * The draw response shows a result view with the amount won and a message, then requests the total
 * again. Responses are told apart by request_1 (draw) and request_2 (total). A non-null
 * mLuckDrawView marks that a draw happened, which onDestroy uses to broadcast a score update.
 */
package com.evdetec.patient.integral.activity;

import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.integral.view.LuckDrawView;
import com.evdetec.patient.integral.view.LuckDrawView_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_integral_luck)
public class IntegralLuckActivity extends WBaseActivity {

    /**
     * Cost of one draw, and also the threshold below which the button is disabled: a total of 9
     * disables it and a total of 10 enables it.
     */
    public static final int MIN_INTEGRAL = 10;
    @ViewById(R.id.text_luck_draw_tips)
    TextView mTextLuckDrawTips;
    @ViewById(R.id.image_rotating_bg)
    ImageLoaderView mImageRotatingBg;
    /**
     * This field and mEffectLuckAction are bound to the same view id, so writes through either one
     * reach the same button.
     */
    @ViewById(R.id.effect_luck_action)
    EffectColorButton mEffectAction;
    @ViewById(R.id.effect_luck_action)
    EffectColorButton mEffectLuckAction;
    /**
     * Built lazily on the first draw result and reused after that; being non-null signals to
     * onDestroy that at least one draw response arrived.
     */
    private LuckDrawView mLuckDrawView;


    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("试手气");
        initData();
        Animation mAnim = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
        // The rotating effect comes from loading_anim applied to the background image.
        mImageRotatingBg.startAnimation(mAnim);
    }

    private void initData() {
        getIntegralTotal();
    }

    @Override
    @Click(resName = "effect_luck_action")
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.effect_luck_action:
                // The click is logged through the app reporter before the draw request is sent.
                WApplication.mReport.saveOnClick(activity, new ActionInfo(49));
                postLottery();
                break;
        }
    }

    /**
     * Any score update re-fetches the total, which redraws the tip and the button state.
     */
    public void onEvent(EventTypeUpdateScore event) {
        initData();
    }

    private void postLottery() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
        // A POST map tagged request_1, so the response lands in the draw branch of onSuccess.
        mRequestInterceptor.request(activity, "/weitang/credits/patients/lucky_draw", params, this, R.id.request_1, true);
    }

    private void getIntegralTotal() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
        // A GET map tagged request_2, so the response lands in the total branch of onSuccess.
        mRequestInterceptor.request(activity, "/weitang/credits/patients/amount", params, this, R.id.request_2, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The broadcast happens only if a draw result was shown, so subscribers such as the
        // exchange screen refresh their totals just when points may have changed.
        if (!CommonUtility.Utility.isNull(mLuckDrawView)) {
            EventBus.getDefault().post(new EventTypeUpdateScore());
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:

                // In the domain object, amount is the number of points won and info is the message
                // passed to the result view.
                int integralNum = event.getData().optJSONObject("domain").optInt("amount");
                String luckMessage = event.getData().optJSONObject("domain").optString("info");

                if (CommonUtility.Utility.isNull(mLuckDrawView)) {
                    mLuckDrawView = LuckDrawView_.build(activity);
                }
                // The result view is re-initialised with the new values and added with the
                // scale_fade_in animation.
                CommonUtility.UIUtility.addView(activity, mLuckDrawView.initViews(integralNum, luckMessage), R.anim.scale_fade_in, true, false);
                // A draw changes the balance, so the total is re-fetched to update the tip and the
                // button.
                getIntegralTotal();
                break;
            case R.id.request_2:
                int integralTotal = event.getData().optInt("domain");
                initIntegralTotalView(integralTotal);
                break;
        }
    }

    private void initIntegralTotalView(int integralTotal) {
        // Html.fromHtml renders the total and the cost in red, with <br> line breaks; for example,
        // a total of 25 reads 您当前剩余 25 个积分.
        String tips = "您当前剩余<font color =\"#db0c38\"> " + integralTotal + "</font> 个积分,<br>"
                + "每次试验需消耗您"
                + "<font color =\"#db0c38\">" + MIN_INTEGRAL + "</font> 个积分,作为回报,<br>"
                + "您将有机会获得更多积分回馈!";
        mTextLuckDrawTips.setText(Html.fromHtml(tips));
        mEffectLuckAction.setVisibility(View.VISIBLE);
        // With a total of 5, the button stays visible but becomes unclickable, grey and labelled
        // 积分不足.
        if (integralTotal < MIN_INTEGRAL) {
            mEffectLuckAction.setClickable(false);
            mEffectLuckAction.setBgColor(new int[]{0xff999999, 0xff999999});
            mEffectLuckAction.setText("积分不足");
            mEffectLuckAction.setTextColor(getResources().getColor(R.color.white));
        } else {
            // Because mEffectAction is the same view, this restores clickability after an earlier
            // low-balance disable.
            mEffectAction.setClickable(true);
            mEffectLuckAction.setText("开始");
            mEffectLuckAction.setBgColor(new int[]{0xfffebb1a, 0xfffcc74c});
            mEffectLuckAction.setTextColor(getResources().getColor(R.color.white));
            mEffectLuckAction.setTextColor(getResources().getColor(R.color.luck_draw_action));
        }
    }
}
