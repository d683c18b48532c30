/*
 * Shows the detail page of one points-earning task passed in as an extra and routes its obtain
 * button to whatever earns the points. initViews collects the seven sign-in views in day order and
 * then calls initData, which picks the requests by task type: daily sign-in (type 3) fetches the
 * sign-in details and the sign status, and every other type fetches the task detail by id.
 * onSuccess dispatches each response by request tag, either into initData(Integral), which renders
 * award text, status, description and the sign-in strip, or into signStatus, which sets the
 * button. A successful sign-in posts score-update events, and onEvent answers those by refetching
 * without a dialog.
 */
package com.evdetec.patient.integral.activity;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.register.activity.UserInfoCompleteActivity_;
import com.evdetec.patient.activities.pedometer.activity.LuckyPedometerActivity_;
import com.evdetec.patient.constant.WConstants;
import com.evdetec.patient.integral.entity.Integral;
import com.evdetec.patient.integral.entity.SignInIntegral;
import com.evdetec.patient.integral.event.EventTypeSignStatus;
import com.evdetec.patient.integral.view.OnARollView_;
import com.evdetec.patient.integral.view.SignInView;
import com.evdetec.patient.knowledge.activity.KnowledgeBookActivity_;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.food.activity.FoodSearchActivity_;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.sns.activity.NewTrendsActivity_;
import com.alnedex.py.personal.activity.ChangeMobileActivity_;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.share.callback.ShareCallBack;
import com.alnedex.share.commons.ShareData;
import com.alnedex.share.widget.AlnedexCustomShareBoard;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 积分赚取
 */
@EActivity(R.layout.activity_integral_exchange_single)
public class IntegralExchangeSingleActivity extends WBaseActivity implements ShareCallBack {

    /**
     * Must be supplied when launching; initData and onClick read its type and id without a null
     * check.
     */
    @Extra
    Integral mIntegral;

    @ViewById(R.id.sigIndOne)
    SignInView mSignOne;
    @ViewById(R.id.sigIndTwo)
    SignInView mSignTwo;
    @ViewById(R.id.sigIndThree)
    SignInView mSignThree;
    @ViewById(R.id.sigIndFour)
    SignInView mSignFour;
    @ViewById(R.id.sigIndFive)
    SignInView mSignFive;
    @ViewById(R.id.sigIndSix)
    SignInView mSignSix;
    @ViewById(R.id.sigIndSeven)
    SignInView mSignSeven;
    @ViewById(R.id.text_award_name)
    TextView mTextAwardName;
    @ViewById(R.id.text_is_completed)
    TextView mTextIsCompleted;
    @ViewById(R.id.text_description)
    TextView mTextDescription;
    @ViewById(R.id.effectBtn_obtain)
    EffectColorButton mEffectBtnObtain;
    @ViewById(R.id.linear_invitation)
    LinearLayout mLinearInvitation;
    @ViewById(R.id.text_invitation)
    TextView mTextInvitation;
    @ViewById(R.id.text_invite_code)
    TextView mTextInviteCode;
    @ViewById(R.id.effectBtn_copy)
    EffectColorButton mEffectBtnCopy;
    @ViewById(R.id.image_type)
    ImageLoaderView mImageType;
    @ViewById(R.id.text_name)
    TextView mTextName;

    @ViewById(R.id.linear_sign_in)
    LinearLayout mLinearSignIn;

    /**
     * Filled by addView in sign-in order and indexed in parallel with loginList in
     * initData(Integral), so position j shows day j.
     */
    private List<View> mListSignViews = new ArrayList<>();

    private String mShareUrl = "http://www.app.example/";

    /**
     * addView has to run before initData so that mListSignViews is populated before any response
     * indexes into it.
     */
    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("任务说明");
        addView();
        initData(true);
    }

    /**
     * Reached by the score update this activity posts itself after signing in, so the page reloads
     * quietly with the dialog flag false.
     */
    @SuppressWarnings("unused")
    public void onEvent(EventTypeUpdateScore event) {
        initData(false);
    }

    /**
     * The dialog flag only affects the non-sign-in path; the two sign-in requests use the request
     * overload without that flag.
     */
    private void initData(boolean isShowDialog) {
        if (mIntegral.type == 3) {  //每日签到的积分获取接口不一样
            getDailyLoginDetail();
            getIsSignIn();
        } else {
            getIntegralDetail(isShowDialog);
        }
    }

    private void addView() {
        mListSignViews.add(mSignOne);
        mListSignViews.add(mSignTwo);
        mListSignViews.add(mSignThree);
        mListSignViews.add(mSignFour);
        mListSignViews.add(mSignFive);
        mListSignViews.add(mSignSix);
        mListSignViews.add(mSignSeven);
    }

    /**
     * For the obtain button the task type picks the destination, and types without a case (such as
     * 2 or 10) do nothing; the copy button puts the shown invite code on the clipboard.
     */
    @Click({R.id.effectBtn_obtain, R.id.effectBtn_copy})
    @Override
    public void onClick(View view) {

        super.onClick(view);
        switch (view.getId()) {
            case R.id.effectBtn_obtain:
                switch (mIntegral.type) {
                    case 3:  //每日签到
                        getDailyLoginIntegral();
                        break;
                    case 4:
                        ChangeMobileActivity_.intent(activity).start();
                        break;
                    case 5:
                    // Types 5 and 31 open the blood sugar record screen with its defaults, while
                    // type 20 opens the same screen with index 1.
                    case 31:
                        RcdBloodSugarActivity_
                                .intent(activity)
                                .start();
                        break;
                    case 6:
                        // The measure point is derived from the current food situation, so the
                        // search opens on the meal that fits the moment.
                        FoodSearchActivity_.intent(activity)
                                .mMeasurePoint(FoodContent.getFoodCommonType(FoodContent.getRcdFoodSituation()))
                                .start();
                        break;
                    case 7:
                    case 8:
                        LuckyPedometerActivity_.intent(activity)
                                .start();
                        break;
                    case 9:
                        KnowledgeBookActivity_
                                .intent(activity)
                                .start();
                        break;
                    case 17:
                        // Passing this as the callback makes onResult report the invite once
                        // sharing completes.
                        AlnedexCustomShareBoard.showWebShareBoard(activity,
                                this,
                                "我推荐你安装乐康软件，管理血糖就用它",
                                "乐康，中国最大的糖尿病管理平台。集齐五驾马车，为你保驾护航。",
                                null,
                                mShareUrl);

                        break;
                    case 18:
                        final AlnedexCustomShareBoard shareBoardRegister = new AlnedexCustomShareBoard(activity);
                        // The share text puts the user id between two string resources; the same
                        // formatted string is then used as both title and body for the WeChat
                        // Moments share.
                        ShareData shareDataRegister = ShareData.packageWebShareData(activity, getResources().getString(R.string.share_alnedex_title), CommonUtility.formatString(getResources().getString(R.string.share_alnedex_content_one), mPatient.getUserId(), getResources().getString(R.string.share_alnedex_content_two)), R.drawable.ic_launcher, mShareUrl);
                        shareBoardRegister.setShareContent(shareDataRegister);
                        String title = CommonUtility.formatString(getResources().getString(R.string.share_alnedex_content_one), mPatient.getUserId(), getResources().getString(R.string.share_alnedex_content_two));
                        shareBoardRegister.shareWeiXinCircle(title, title, mShareUrl, new UMImage
                                (activity, R.drawable.ic_launcher));
                        shareBoardRegister.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        break;
                    case 20:
                        RcdBloodSugarActivity_.intent(activity).mIndex(1).start();
                        break;
                    case 30:
                        UserInfoCompleteActivity_.intent(activity).start();
                        break;
                    case 32:
                        NewTrendsActivity_.intent(activity).start();
                        break;
                    case 33:
                        KnowledgeBookActivity_.intent(activity).start();
                        break;
                }
                break;
            case R.id.effectBtn_copy:
                // This is the legacy android.text clipboard, whose setText stores plain text.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(CommonUtility.UIUtility.getText(mTextInviteCode));
                break;
        }
    }

    /**
     * The remaining count is max minus current; for example, max 3 and current 1 give time 2,
     * which for type 9 shows "已获取1次,还剩2次".
     */
    private void initData(Integral data) {
        int maxTime = data.maxAwardTimes;
        int completeTime = data.currentAwardTimes;
        int time = maxTime - completeTime;
        int credit = data.awardAmount;
        int frequency = data.frequency;

        switch (data.type) {
            case 2:
                mTextAwardName.setText("拼手气");
                setIsCompleted(frequency, time, mTextIsCompleted);
                break;
            case 3:  //每日签到
                // For sign-in, currentAwardTimes is read as the consecutive days, and the status
                // line is written only when that is nonzero.
                mTextAwardName.setText(Html.fromHtml("<font color='#f54f4f'>+" + credit + "</font>/次，连续签到有惊喜哦。"));
                if (completeTime != 0) {
                    mTextIsCompleted.setText(Html.fromHtml("连续签到<font color='#f54f4f'>" + completeTime + "</font>天," +
                            "累计签到<font color = '#f54f4f'>" + data.accuSignDays + "</font>天"));
                }
                break;
            case 7:
            case 8:
                setTextAwardName(credit);
                setSportIsCompleted(maxTime, time, mTextIsCompleted);
                break;
            case 9:
                setAwardTimes(time, completeTime, mTextIsCompleted);
                break;
            case 10:
                setTextAwardName(credit);
                mTextIsCompleted.setVisibility(View.VISIBLE);
                mTextIsCompleted.setText("完成" + completeTime + "次");
                break;
            default:
                setIsCompleted(data.isCompleted);
                break;
        }
        // Sign-in leaves the button to signStatus, which the sign-status response drives.
        if (data.type != 3) {
            // Type 10 counts completions without a cap, so it never greys out; for others, max 1
            // and current 1 give time 0, which disables the button and colours it grey.
            if (time <= 0 && data.type != 10) {
                mTextIsCompleted.setText("已获取");
                mEffectBtnObtain.setText("已获取");
                mEffectBtnObtain.setEnabled(false);
                int color = activity.getResources().getColor(R.color.c_c2c2c2);
                int[] bgColor = {color, color};
                mEffectBtnObtain.setBgColor(bgColor);
            } else {
                mEffectBtnObtain.setClickable(true);
                // The button label comes from a per-type constant lookup keyed by the task type.
                mEffectBtnObtain.setText(WConstants.stringFromId("INTEGRAL_SINGLE_NOT_COMPLETE_TYPE", mIntegral.type));
            }
        }

        // Each description entry becomes a numbered block ("1. text") followed by a blank line;
        // the counter i is used only in the general branch.
        StringBuilder mStringBuilder = new StringBuilder();
        int i = 1;

        String[] strings = data.descriptionList;
        if (!CommonUtility.Utility.isNull(strings)) {
            // For type 18 the first entry is the invite code, shown in its own row. Entry 1 goes
            // to the invitation label, and the rest are numbered from 2 with no space; for
            // example, {code, a, b} gives the label "1.a" and the description "2.b".
            if (data.type == 18) {
                String inviteCode = strings[0];
                mTextInviteCode.setText(inviteCode);
                mLinearInvitation.setVisibility(View.VISIBLE);
                for (int ii = 1; ii < strings.length; ii++) {
                    if (ii == 1) {
                        mTextInvitation.setText(ii + "." + strings[ii]);
                    } else {
                        mStringBuilder.append(ii + ".").append(strings[ii]).append("\n\n");
                    }
                }
            } else {
                for (String aString : strings) {
                    mStringBuilder.append(i + ". ").append(aString).append("\n\n");
                    i++;
                }
            }
        }

        mTextDescription.setText(mStringBuilder.toString());
        mTextName.setText(data.name);
        mImageType.loadImage(data.picUrl);
        // The strip is shown whenever loginList is non-empty, but the views are filled only when
        // exactly seven entries arrive; otherwise they keep their prior state.
        if (data.loginList != null && data.loginList.size() > 0) {
            mLinearSignIn.setVisibility(View.VISIBLE);
            if (data.loginList.size() == mListSignViews.size()) {
                for (int j = 0; j < data.loginList.size(); j++) {
                    SignInIntegral signInIntegral = data.loginList.get(j);
                    ((SignInView) mListSignViews.get(j)).setSelected(signInIntegral.isCompleted, signInIntegral.credit, signInIntegral.gift);
                }
            }
        }
    }

    /**
     * 获取积分奖励的具体详情接口，需要根据promotionId去获取
     */
    private void getIntegralDetail(boolean isShowDialog) {
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        NetUtility.addReportUrl(params, "/credits/patients/promotions/{promotionId}");
        mRequestInterceptor.request(activity, String.format
                ("/weitang/credits/patients/promotions/%s", mIntegral.id),
                params, this, R.id.request_1, isShowDialog);
    }

    /*每日签到积分领取*/
    private void getDailyLoginIntegral() {
        // A POST to daily_login claims today's sign-in and is answered under request_3; a GET to
        // the same path returns the details under request_4.
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        mRequestInterceptor.request(activity, "/weitang/credits/patients/promotions/daily_login",
                params, this, R.id.request_3);
    }

    /*每日签到信息获取 后台数据*/
    private void getDailyLoginDetail() {
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        mRequestInterceptor.request(activity, "/weitang/credits/patients/promotions/daily_login",
                params, this, R.id.request_4);
    }

    /**
     * The reply's domain field is a boolean that onSuccess passes to signStatus.
     */
    private void getIsSignIn() {
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        mRequestInterceptor.request(activity, "/weitang/users/sign_status",
                params, this, R.id.request_5);
    }


    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // Each reply is routed by the tag its request was sent with; request_6 comes from the
        // share callback.
        switch (event.getTag()) {
            case R.id.request_1:

                Integral data = CommonUtility.JSONObjectUtility
                        .convertJSONObject2Obj(event.getData().optJSONObject("domain"), Integral.class);
                initData(data);

                break;
            case R.id.request_3:    //每日签到请求

                // The reward is found by scanning for the last completed day: an entry that is
                // completed while the next one is not, or a completed final entry. If that day has
                // gift 0, a roll animation shows its credit; otherwise its credit is kept for a
                // toast. For example, [done, done, open] picks the second entry.
                List<SignInIntegral> tempList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"),
                        SignInIntegral.class);
                if (!CommonUtility.Utility.isNull(tempList) && tempList.size() > 0) {

                    int getIntegral = 0;

                    if (!CommonUtility.Utility.isNull(tempList) && tempList.size() > 0) {
                        for (int i = 0; i < tempList.size(); i++) {
                            SignInIntegral signInIntegral = tempList.get(i);
                            if (i < tempList.size() - 1) {
                                if (signInIntegral.gift == 0 && signInIntegral.isCompleted &&
                                        !tempList.get(i + 1).isCompleted) {
                                    CommonUtility.UIUtility.addView(activity,
                                            OnARollView_
                                                    .build(activity)
                                                    .initView(signInIntegral.credit, "签到奖励"),
                                            R.anim.scale_fade_in, false, false);
                                    break;
                                } else if (signInIntegral.isCompleted &&
                                        !tempList.get(i + 1).isCompleted) {
                                    getIntegral = signInIntegral.credit;
                                    break;
                                }
                            } else if (signInIntegral.gift == 0 && signInIntegral.isCompleted) {
                                CommonUtility.UIUtility.addView(activity,
                                        OnARollView_.
                                                build(activity)
                                                .initView(signInIntegral.credit, "签到奖励"),
                                        R.anim.scale_fade_in, false, false);
                            } else if (signInIntegral.isCompleted) {
                                getIntegral = signInIntegral.credit;
                            }
                        }
                    }

                    // This stays 0 when the animation branch ran or when no completed day was
                    // found, so no toast appears.
                    if (getIntegral != 0) {
                        CommonUtility.UIUtility.toast(activity, "获得" + getIntegral + "个"
                                + "积分");
                    }

                    /*记录本次签到时间*/
                    CommonUtility.SharedPreferencesUtility.put(activity, mPatientId, System.currentTimeMillis());

                    // The score update makes this page and other subscribers reload; the
                    // sign-status event is posted separately for its own listeners.
                    EventTypeUpdateScore updateScoreEvent = new EventTypeUpdateScore();

                    EventBus.getDefault().post(updateScoreEvent);

                    EventTypeSignStatus signStatus = new EventTypeSignStatus();

                    EventBus.getDefault().post(signStatus);


                    // Greys the button at once instead of waiting for the reload.
                    signStatus(true);

                }
                break;
            case R.id.request_4:    //每日签到数据获取

                Integral dataTwo = CommonUtility.JSONObjectUtility
                        .convertJSONObject2Obj(event.getData().optJSONObject("domain"),
                                Integral.class);
                initData(dataTwo);
                break;

            case R.id.request_5:    //签到状态获取

                // optBoolean yields false when domain is missing, which shows the not-signed-in
                // state.
                boolean isSignIn = event.getData().optBoolean("domain");

                signStatus(isSignIn);

                break;
            case R.id.request_6:

                EventTypeUpdateScore updateScore = new EventTypeUpdateScore();
                EventBus.getDefault().post(updateScore);
                break;
        }
    }

    /**
     * True sets the label to obtained, disables the button and colours it grey. False shows "未签到"
     * and labels the button as sign-in now.
     */
    void signStatus(boolean isSignIn) {
        if (isSignIn) {
            mEffectBtnObtain.setText("已获取");
            mEffectBtnObtain.setEnabled(false);
            int color = activity.getResources().getColor(R.color.c_c2c2c2);
            int[] bgColor = {color, color};
            mEffectBtnObtain.setBgColor(bgColor);
        } else {
            mTextIsCompleted.setText("未签到");
            mEffectBtnObtain.setText("立即签到");
            mEffectBtnObtain.setClickable(true);
        }
    }

    private void setTextAwardName(int credit) {
        mTextAwardName.setText(Html.fromHtml("<font color='#f54f4f'>+" + credit + "</font>/次"));
    }

    /**
     * The positive branch writes mTextIsCompleted directly and the other branch writes the
     * parameter; the only caller passes the same view.
     */
    private void setAwardTimes(int time, int completeTime, TextView textView) {
        if (time > 0) {
            mTextIsCompleted.setText(Html.fromHtml("已获取<font color='#f54f4f'>" + completeTime + "</font>次," +
                    "还剩<font color='#f54f4f'>" + time + "</font>次"));
        } else {
            textView.setText("已获取");
        }
    }

    /**
     * Writes only when the frequency is below 3, and otherwise leaves the text unchanged; for
     * example, frequency 1 with time 0 shows "已获取".
     */
    private void setIsCompleted(int frequency, int time, TextView textView) {
        if (frequency < 3) {
            if (time == 0) {
                textView.setText("已获取");
            } else {
                textView.setText("未获取");
            }
        }
    }

    private void setIsCompleted(boolean isCompleted) {
        if (isCompleted) {
            mTextIsCompleted.setText("已获取");
        } else {
            mTextIsCompleted.setText("未获取");
        }
    }

    /**
     * Only single-award tasks (max 1) get a status here; a later step in initData still overwrites
     * it with "已获取" when time is 0 or less.
     */
    private void setSportIsCompleted(int maxTime, int time, TextView textView) {
        if (maxTime == 1) {
            if (time != 0) {
                textView.setText("未获取");
            } else {
                textView.setText("已获取");
            }
        }
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {

    }

    @Override
    public void getShareTag(String shareTag) {

    }

    /**
     * After a share succeeds, the invite is reported to the server, and request_6's success posts
     * a score update.
     */
    @Override
    public void onResult(SHARE_MEDIA platform) {
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        mRequestInterceptor.request(activity, "/weitang/credits/patients/promotions/invite_friends",
                params, this, R.id.request_6);
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {

    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {

    }
}
