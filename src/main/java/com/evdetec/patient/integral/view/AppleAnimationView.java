/*
 * Shows a GIF, and after about three seconds pauses it and slides the view out. initView starts
 * the GIF and a background timer thread. The timer calls stopAnimation, which runs on the UI
 * thread and then calls dismiss. Call initView only after the annotated views are bound, since it
 * reads mGifApple.
 */
package com.evdetec.patient.integral.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evdetec.patient.R;
import com.alnedex.common.gifview.GifView;
import com.alnedex.common.utility.CommonUtility;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_apple_animation)
public class AppleAnimationView extends RelativeLayout {

    @ViewById(R.id.gif)
    GifView mGifApple;

    public AppleAnimationView(Context context) {
        super(context);
    }

    public AppleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppleAnimationView initView() {

        mGifApple.setMovieResource(R.drawable.icon_apple_animation);

        // The wait runs off the main thread so drawing continues. If the thread is interrupted,
        // only the stack trace is printed, and the view is neither paused nor hidden.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    stopAnimation();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        mGifApple.clearAnimation();

        return this;
    }

    @UiThread
    void stopAnimation() {
        mGifApple.setPaused(true);

        dismiss();
    }

    public void dismiss() {
        CommonUtility.AnimationUtility.hide(this, R.anim.push_up_out);
    }
}
