/*
 * Hosts the chat screen for the given thread. After views are bound, it adds the chat fragment to
 * fragment_content unless one is already there, sets up the action bar and shows the thread name
 * as the title. The title also carries a headphone icon when the stored isHeadphonePlayback flag
 * is true. A playback-change event redraws that icon without touching the title text, and each
 * resume records a report action.
 */
package com.alnedex.py.chat.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.event.EventTypeChangePlayback;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.chat.fragment.XiaoBangFragment_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class XiaoBangActivity extends PYBaseActivity {

    /**
     * Comes from the launching intent and must be present, because initData calls getName() on it
     * directly.
     */
    @Extra
    ChatThreadEntity mChatThreadEntity;
    @Extra
    MallGoods mMallGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaobang);
    }

    @AfterViews
    public void initData() {
        // After recreation the fragment manager restores the earlier fragment, so this check stops
        // a second copy from being stacked in the same container.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_content, XiaoBangFragment_.builder().build());
            transaction.commit();
        }

        initActionBar();
        setChatTitle(mChatThreadEntity.getName());
    }

    public void setChatTitle(String name) {
        if (mActionBar != null) {
            boolean isHeadphonePlayback = CommonUtility.SharedPreferencesUtility.getBoolean(activity,
                    "isHeadphonePlayback", false);
            if (isHeadphonePlayback) {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_headphone_playback);
                // setCompoundDrawables draws nothing without bounds. Using the minimum width and
                // height keeps the icon at its natural size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mActionBar.getNavTextCenter().setCompoundDrawablePadding(
                        getResources().getDimensionPixelOffset(R.dimen.size_dp_2));
                mActionBar.getNavTextCenter().setCompoundDrawables(null, null, drawable, null);
            } else
                mActionBar.getNavTextCenter().setCompoundDrawables(null, null, null, null);

            // A null or empty name keeps the current title, so a call with null refreshes only the
            // headphone icon.
            if (!TextUtils.isEmpty(name))
                mActionBar.setNavTitle(name);
        }
    }

    /**
     * Passes null so that only the headphone icon is redrawn from the stored flag, while the title
     * text stays as it is.
     */
    public void onEventMainThread(EventTypeChangePlayback eventTypeChangePlayback) {
        if (mActionBar != null) {
            setChatTitle(null);
        }
    }

    @Override
    protected void onResume() {
        // Records the action on every resume, including returns to this screen, not only on the
        // first start.
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10116",
                "1000", 88, CommonUtility
                        .formatString(Integer.valueOf(101))));

        super.onResume();
    }

}
