/*
 * Launch screen that either shows a splash ad valid right now or moves straight on, then sends the
 * user to the lock, login, guide or main screen. initData loads Splash rows whose From–To window,
 * in seconds, holds the current time, and picks one at random. It shows that one's image and
 * starts a three-second timer; with no row it forwards at once. The timer, the skip button and an
 * ad click can all call forward, which runs on the UI thread and routes only on its first call. A
 * launching intent's data URI is kept in mExtraAction and handed on by forward.
 */
package com.evdetec.patient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.access.GuideViewActivity_;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.activity.ServiceDetailActivity_;
import com.alnedex.common.cookie.CookieStoreManager;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.db.entity.Splash;
import com.alnedex.pd.db.entity.SplashDao;
import com.alnedex.pd.service.SplashService_;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.py.personal.activity.LockActivity_;
import com.alnedex.py.web.WebOperateActivity;
import com.alnedex.report.ActionInfo;

import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EActivity
public class StartPageActivity extends WBaseActivity {

    @Bean
    CookieStoreManager mCookieStoreManager;

    @ViewById
    ImageLoaderView mImgBg;
    @ViewById(R.id.image_start)
    ImageLoaderView mImageStart;
    @ViewById(R.id.effectBtn_skip)
    View mEffectBtnSkip;

    Splash mSplash;
    SplashDao mSplashDao;
    //是否点击广告
    volatile boolean isClick;
    /**
     * Set by the first forward call; later calls return at once, so only one next screen is
     * started.
     */
    private boolean mForwarded;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        Intent intent = getIntent();
        String action = intent.getScheme();
        Uri data = intent.getData();
        System.out.println("scheme:" + action);
        // The full data URI string is passed to the login or main screen by forward.
        if (data != null) {
            mExtraAction = intent.getDataString();
        }
    }

    @AfterViews
    void initData() {
        // The system sets this flag when an existing instance was brought forward instead of
        // started fresh, so this screen closes without splash or routing.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        mSplashDao = mApplication.getDaoSession().getSplashDao();
        long nowMillis = DateTime.now().getMillis();
        // Splash windows are stored in seconds, so milliseconds are divided by 1000. Example:
        // 5,000,123 ms gives 5,000, and a row matches when From ≤ 5,000 ≤ To.
        List<Splash> splash = mSplashDao.queryBuilder().where(SplashDao.Properties.From.le(nowMillis / 1000), SplashDao.Properties.To.ge(nowMillis / 1000)).list();
        if (splash != null && !splash.isEmpty()) {
            // Uniform pick over indexes 0 to size - 1.
            int index = new Random().nextInt(splash.size());
            mSplash = splash.get(index);
            mImgBg.setVisibility(View.GONE);
            mImageStart.setVisibility(View.VISIBLE);
            // Attaches the splash to the view; onSplashClick reads it back with getObjFromView.
            CommonUtility.UIUtility.setObj2View(mImageStart, mSplash);

            loadSplash(mSplash);
            delay();
        } else {
            mImgBg.setVisibility(View.VISIBLE);
            mImageStart.setVisibility(View.GONE);
            forward();
        }

        // SplashService is started on both paths.
        fetchFlash();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a splash impression on every resume while a splash was chosen.
        if (!CommonUtility.Utility.isNull(mSplash))
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10013", "1000", 88, CommonUtility.formatString(mSplash.getId()), mSplash.getTheme()));
    }

    @Override
    public void setReport() {
        WApplication.mReport.saveOnClick(activity, new ActionInfo(19));
        // Records the time of this launch in shared preferences.
        CommonUtility.SharedPreferencesUtility.put(activity, "REPORT_AWAKEN_LAST_TIME", System.currentTimeMillis());
    }

    public void fetchFlash() {
        SplashService_.intent(activity).start();
    }

    @UiThread
    void loadSplash(Splash s) {
        String url = s.getSpecPixelPicture(activity);
        mImageStart.loadImage(url, new RequestListener<String, Object>() {
            @Override
            public boolean onException(Exception e, String model, Target<Object> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, String model, Target<Object> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The skip button appears only once the image has loaded. Returning false lets
                // Glide put the image into the target as usual.
                mEffectBtnSkip.setVisibility(View.VISIBLE);
                mImageStart.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    void delay() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The timer runs off the UI thread and forwards after 3000 ms unless the user
                    // clicked; an interrupt only shortens the wait.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isClick) {
                    forward();
                }
            }
        }.start();
    }

    /**
     * True when any screen-lock password is stored under "screenLockKey"; its value is not
     * checked.
     */
    private boolean initGuslock() {
        String passWord = null;
        SharedPreferences preferences = getSharedPreferences("screenLock", Context.MODE_PRIVATE);
        passWord = preferences.getString("screenLockKey", null);
        if (passWord == null) {
            return false;
        } else {
            return true;
        }
    }

    @UiThread
    void forward() {
        if (mForwarded) {
            return;
        }
        mForwarded = true;
        // Order of checks: lock screen first. On first use (the flag defaults to true), a saved
        // cookie means login with an expiry toast, and no cookie means the guide. Later uses go to
        // login without an access id, else to main.
        if (initGuslock() == true) {
            LockActivity_.intent(activity).start();
        } else {
            boolean isFirstUse = CommonUtility.SharedPreferencesUtility.getSharedPreferences(activity).getBoolean("PREFKEY_ISFIRST_USE", true);
            if (!CommonUtility.Utility.isNull(mCookieStoreManager.getCookieValue()) && isFirstUse) {
                CommonUtility.UIUtility.toastLong(activity, "登录过期，请重新登录");
                FastLoginActivity_.intent(activity).mExtraAction(mExtraAction).start();
            } else if (isFirstUse) {
                GuideViewActivity_.intent(activity).start();
            } else {
                if (TextUtils.isEmpty(mCookieStoreManager.getAccessId())) {
                    FastLoginActivity_.intent(activity).mExtraAction(mExtraAction).start();
                } else {
                    MainActivity_.intent(activity).mExtraAction(mExtraAction).start();
                }
            }
        }
        // Closes the splash so back does not return to it.
        finish();
    }

    @Override
    public void onFail(EventTypeRequest event) {
    }

    @Click({R.id.image_start, R.id.effectBtn_skip})
    void onSplashClick(View view) {
        switch (view.getId()) {
            case R.id.image_start:
                Splash splash = (Splash) CommonUtility.UIUtility.getObjFromView(view);
                if (!CommonUtility.Utility.isNull(splash)) {
                    // Set before any navigation so the timer thread, which reads it, skips its own
                    // forward.
                    isClick = true;
                    // Type 2 opens a fixed service page. A URL accepted by checkUrl opens in the
                    // web page. A patientapp scheme URL opens an in-app screen, and anything else
                    // routes as the timer would.
                    if (splash.getType() == 2) {
                        ServiceDetailActivity_.intent(activity).mTitle("血糖必修课").isBackHome(true).start();
                    } else if (splash.checkUrl()) {
                        WebOperateActivity.go2Page(activity, splash.getTheme(), splash.getUrl(), true);
                    } else {
                        if (!CommonUtility.Utility.isNull(splash.getUrl()) && splash.getUrl().startsWith("patientapp://")) {
                            WebUtility.go2SpecActivity(activity, splash.getUrl(), true);
                        } else {
                            forward();
                        }
                    }
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10013", "1001", 156, CommonUtility.formatString(splash.getId())));
                }
                // Runs for every click on the image, even when no splash was attached.
                finish();
                break;

            case R.id.effectBtn_skip:
                isClick = true;
                forward();
                break;
        }
    }

    private void setAnimation() {
        final Animation mBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        AnimationSet animationSet = new AnimationSet(true);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation
                .RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(1000);
        animationSet.setFillAfter(true);

        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);//设置动画持续时间
        animation.setFillAfter(true);
    }
}
