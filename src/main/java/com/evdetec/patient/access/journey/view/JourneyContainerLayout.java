/*
 * Shows a user's usage totals as milestones joined by a drawn path, with a button that opens the
 * main screen. After the views are bound, initData places the first point and sets up the line
 * paint; onDraw then joins eight views in a fixed order, and onMeasure asks for a redraw so the
 * lines follow layout changes. setData fills the text views from a server reply and, when credits
 * are present, shows them and posts a score-update event.
 */
package com.evdetec.patient.access.journey.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup(R.layout.view_journey)
public class JourneyContainerLayout extends RelativeLayout {

    @ViewById(R.id.image_sport)
    View mImageSport;
    @ViewById(R.id.image_drug)
    View mImageDrug;
    @ViewById(R.id.image_meal)
    View mImageMeal;
    @ViewById(R.id.image_ask_doctor)
    View mImageAskDoctor;
    @ViewById(R.id.image_record)
    View mImageRecord;
    @ViewById(R.id.effectBtn_point_1)
    View mPoint1;
    @ViewById(R.id.effectBtn_point_2)
    View mPoint2;
    @ViewById(R.id.effectBtn_point_3)
    View mPoint3;

    @ViewById(R.id.text_1)
    TextView mText1;
    @ViewById(R.id.text_2)
    TextView mText2;
    @ViewById(R.id.text_3)
    TextView mText3;
    @ViewById(R.id.text_4)
    TextView mText4;
    @ViewById(R.id.text_5)
    TextView mText5;
    @ViewById(R.id.text_6)
    TextView mText6;
    @ViewById(R.id.text_7)
    TextView mText7;
    @ViewById(R.id.text_8)
    TextView mText8;
    @ViewById(R.id.text_10)
    TextView mText10;

    @App
    WApplication mApplication;

    public JourneyContainerLayout(Context context) {
        super(context);
    }

    public JourneyContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void initData() {
        int width = CommonUtility.UIUtility.getScreenWidth(getContext());
        // The first point's left margin is half the screen width plus 15dp; on a 1080px-wide
        // screen where 15dp is 45px, that gives 585.
        setViewParams(mPoint1, width / 2 + getResources().getDimensionPixelSize(R.dimen.size_dp_15));
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        // The top byte 0x20 is alpha, so the lines are drawn mostly transparent.
        mLinePaint.setColor(0x20feed43);
        mLinePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.size_dp_1));
        // A ViewGroup skips onDraw unless this flag is cleared, and without it no lines would
        // appear.
        setWillNotDraw(false);
    }

    /**
     * mLinePaint is set only in initData, so onDraw relies on initData having run first.
     */
    Paint mLinePaint;

    // connects the journey points with lines through their centers
    @Override
    protected void onDraw(Canvas canvas) {
        // The chain runs point1, point2, record, ask-doctor, meal, drug, sport, point3, so eight
        // views give seven segments.
        drawLine(canvas, mPoint1, mPoint2);
        drawLine(canvas, mPoint2, mImageRecord);
        drawLine(canvas, mImageRecord, mImageAskDoctor);
        drawLine(canvas, mImageAskDoctor, mImageMeal);
        drawLine(canvas, mImageMeal, mImageDrug);
        drawLine(canvas, mImageDrug, mImageSport);
        drawLine(canvas, mImageSport, mPoint3);
    }

    void setViewParams(View view, int left) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = left;
        view.setLayoutParams(layoutParams);
    }

    void drawLine(Canvas canvas, View view1, View view2) {
        // Both positions are relative to the parent, which matches this layout's canvas, and
        // adding half the width and height moves each end to the view's center.
        int[] locationCurrent = CommonUtility.UIUtility.getLocationAlignParent(view1);
        int[] locationPre = CommonUtility.UIUtility.getLocationAlignParent(view2);
        canvas.drawLine(locationCurrent[0] + view1.getWidth() / 2, locationCurrent[1] + view1.getHeight() / 2,
                locationPre[0] + view2.getWidth() / 2, locationPre[1] + view2.getHeight() / 2, mLinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The redraw is asked for only once the view has a width, since before layout the view
        // positions are not yet known.
        if (getWidth() > 0) {
            invalidate();
        }
    }

    @Click(R.id.btn_enter)
    void onClick(View view) {
       MainActivity_.intent(getContext()).start();
        ((Activity) getContext()).finish();
    }

    public void setData(JSONObject jsonObject) {
        JSONObject domain = jsonObject.optJSONObject("domain");
        if (CommonUtility.Utility.isNull(domain)) {
            CommonUtility.UIUtility.toast(getContext(), "数据获取失败");
        } else {
            // Each count falls back to 0 when missing, so a partial reply still fills every line.
            mText3.setText(Html.fromHtml("这是您在微糖的第<font color='#ffef46'><big>" + domain.optInt("registerDay",0) + "</big></font>天"));
            mText4.setText(Html.fromHtml("您记录了<br/><font color='#f2395b'><big>" + domain.optInt("totalBloodSugarCount",0) + "</big></font>条血糖"));
            mText5.setText(Html.fromHtml("您问了<br/><font color='#0bd1b3'><big>" + domain.optInt("sendMsgCount",0) + "</big></font>次医生"));
            mText6.setText(Html.fromHtml("您记录了<br/><font color='#97c90f'><big>" + domain.optInt("totalDietCount",0) + "</big></font>次饮食"));
            mText7.setText(Html.fromHtml("您记录了<br/><font color='#53d37e'><big>" + domain.optInt("totalDrugCount",0) + "</big></font>次用药"));
            mText8.setText(Html.fromHtml("您走了<br/><font color='#448aca'><big>" + domain.optInt("totalStepCount",0) + "</big></font>步"));
            // Presence of the key decides, not its value, so a credit count of 0 still shows the
            // line and still posts the event.
            if (domain.has("totalCreditCount")) {
                mText10.setText(Html.fromHtml("在今天特别的时刻，<br>微糖回馈您<font color='#f0ff00'><big>" + domain.optInt("totalCreditCount",0) + "</big></font>积分"));
                mText10.setVisibility(VISIBLE);
                // Other parts of the app can listen for this event on the default EventBus to
                // refresh the user's score.
                EventBus.getDefault().post(new EventTypeUpdateScore());
            } else {
                mText10.setVisibility(GONE);
            }
        }
    }
}
