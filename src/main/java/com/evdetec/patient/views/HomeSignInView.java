/*
 * Temporary banner that shows earned points, with a score of 5 shown as "+5". show slides it in
 * and hide slides it out. Only the constructor taking a score inflates and wires the layout; the
 * AttributeSet constructor leaves the view empty. Tapping the container hides the banner and opens
 * a web page titled 积分商城. Otherwise the Handler hides it 3000 ms after construction, so the timer
 * starts before show is called.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.activity.WebViewBackRefreshActivity;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class HomeSignInView extends LinearLayout {

    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the view, so
     * the delayed hide runs on that thread.
     */
    Handler mHandler = new Handler();
    public int mScore;

    public HomeSignInView(Context context, int score) {
        super(context);
        this.mScore = score;
        afterView();
    }

    public HomeSignInView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void afterView() {
        CommonUtility.UIUtility.inflate(R.layout.view_home_sign_in, this);
        findViewById(R.id.mLayoutContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                WebViewBackRefreshActivity.go2Page(getContext(), "积分商城", "http://shop.example/m/help/redirect.php?code=pointExchange");
            }
        });

        TextView mTextScore = (TextView) findViewById(R.id.mTextScore);
        // mScore is assigned before afterView runs, so the text shows the constructor's score and
        // not the default 0.
        mTextScore.setText("+" + mScore);

        mHandler.removeMessages(0);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 3000);
    }

    public void hide() {
        CommonUtility.UIUtility.removeView(getContext(), this, R.anim.push_up_out);
    }

    public void show() {
        CommonUtility.UIUtility.addView(getContext(), this, R.anim.push_up_in, false, false);
    }
}
