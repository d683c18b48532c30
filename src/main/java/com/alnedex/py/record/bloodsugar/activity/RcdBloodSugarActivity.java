/*
 * Records blood sugar by manual input or by smart measurement, with two tabs that each own one
 * fragment in mLayoutContainer. afterView builds the fragments and the tab titles in matching
 * order, hands them to CommonTabLayout and selects the tab given by the mIndex extra. Selecting a
 * tab updates the current fragment, the back-press handler and whether the "保存" button is shown.
 * That button saves only when the manual-input fragment is current.
 */
package com.alnedex.py.record.bloodsugar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.common.widget.tablayout.CommonTabLayout;
import com.alnedex.common.widget.tablayout.entity.TabEntity;
import com.alnedex.common.widget.tablayout.listener.CustomTabEntity;
import com.alnedex.common.widget.tablayout.listener.OnTabSelectListener;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.py.R;
import com.alnedex.py.record.bloodsugar.fragment.RcdBloodSugarFragment;
import com.alnedex.py.record.bloodsugar.fragment.RcdBloodSugarFragment_;
import com.alnedex.py.record.bloodsugar.fragment.SmartMeteringFragment_;
import com.alnedex.py.record.bloodsugar.i.BackHandledInterface;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * 记录血糖
 */
@EActivity
public class RcdBloodSugarActivity extends PDBaseActivity {
    // 记录类型 ,用于mTabLayout.setCurrentTab(mIndex);
    public static final int  TYPE_RCD_BLOOD        = 0;
    /**
     * Tab positions; they match the order of mFragments and of mTabTitle.
     */
    public static final int  TYPE_RCD_SMART        = 1;

    // 是否是从图表返回
    @Extra boolean           mFromChartMain;                                                   // 从历史数据
    @Extra int               mFromTipType;

    // 从详情表格进入某一天的血糖详情
    @Extra DateTime          mBloodSugarChartCellDate;

    public static final int  FROM_TIP_TYPE_NOTIFICATION = 1;                                   // health血糖笔记
    public static final int  FROM_TIP_TYPE_DIALOG       = 2;                                   // health血糖点击弹窗

    // 初始选中的Tab
    @Extra public int        mIndex                     = 0;
    @Extra public String     mSituation;
    @Extra public Rcd        mRcd;

    View                     mLayoutNavLeft;
    ImageLoaderView          mImageLeft;
    View                     mLayoutNavRight;
    TextView                 mTextRight;

    /**
     * Fragment 管理
     */
    List<Fragment>           mFragments                = new ArrayList<>();
    /**
     * Fragment of the selected tab; onClick checks its type before saving.
     */
    Fragment                 mCurrentSelectFragment;
    /**
     * Titles in tab order: index 0 is manual input, index 1 is smart measurement.
     */
    String[]                 mTabTitle                 = new String[] { "手动输入", "智能测量" };
    /**
     * Assigned only in onTabSelect, so before the user picks a tab, back presses go straight to
     * the base class.
     */
    BackHandledInterface     mBackHandledInterface;

    // 组建tablayout
    private List<CustomTabEntity> mCustomTabEntities = new ArrayList<>();

    @ViewById CommonTabLayout mTabLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcd_blood_sugar);

    }

    /**
     * Looks up the header views by id; it has to run before initHeaderRight, which uses
     * mLayoutNavRight and mTextRight.
     */
    public void initHeader() {
        mLayoutNavLeft = findViewById(R.id.ll_nav_left);
        mImageLeft = (ImageLoaderView) findViewById(R.id.img_nav_left);
        mImageLeft.loadSVGDrawable(R.raw.icon_back);

        mLayoutNavRight = (LinearLayout) findViewById(R.id.ll_nav_right);
        mTextRight = (TextView) findViewById(R.id.text_nav_right);

        mLayoutNavLeft.setOnClickListener(this);
        mLayoutNavRight.setOnClickListener(this);

        // The initial tab's header comes from the extra because no tab listener is attached yet.
        initHeaderRight(mIndex);
    }

    /**
     * The parameter hides the field of the same name. Only TYPE_RCD_BLOOD (0) shows "保存"; any
     * other index, such as 1, hides the whole right area, so its text is left as it was.
     */
    public void initHeaderRight(int mIndex) {
        if (mIndex == TYPE_RCD_BLOOD) {
            mLayoutNavRight.setVisibility(View.VISIBLE);
            mTextRight.setVisibility(View.VISIBLE);
            mTextRight.setText("保存");
        } else {
            mLayoutNavRight.setVisibility(View.GONE);
        }
    }

    @AfterViews public void afterView() {
        initHeader();
        // Insertion order fixes each index: 0 is RcdBloodSugarFragment, 1 is
        // SmartMeteringFragment.
        mFragments.add(RcdBloodSugarFragment_.builder().build());
        mFragments.add(SmartMeteringFragment_.builder().build());

        for (String str : mTabTitle) {
            mCustomTabEntities.add(new TabEntity(str));
        }

        // The cast holds because the field was created as an ArrayList.
        mTabLayout.setTabData((ArrayList<CustomTabEntity>) mCustomTabEntities, this, R.id.mLayoutContainer, mFragments);

        // mIndex must be 0 or 1; any other value makes get throw IndexOutOfBoundsException.
        mCurrentSelectFragment = mFragments.get(mIndex);
        mTabLayout.setCurrentTab(mIndex);
        // The listener is attached after setCurrentTab, so the initial selection does not go
        // through onTabSelect.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override public void onTabSelect(int position) {
                mCurrentSelectFragment = mFragments.get(position);
                if (mCurrentSelectFragment instanceof BackHandledInterface) {
                    mBackHandledInterface = (BackHandledInterface) mFragments.get(position);
                }
                // Passes the new position so the save button follows the tab, for example hidden
                // when switching to position 1.
                initHeaderRight(position);
            }

            @Override public void onTabReselect(int position) {

            }
        });
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        // The base class sees the click first; saving applies only when the manual-input fragment
        // is current, since the other tab hides the button.
        if (v.getId() == R.id.ll_nav_right) {
            if (mCurrentSelectFragment instanceof RcdBloodSugarFragment) {
                ((RcdBloodSugarFragment) mCurrentSelectFragment).save();
            }
        }
    }

    @Override public void onBackPressed() {
        // A true result from the current handler consumes the back press; otherwise the base class
        // handles it.
        if (mBackHandledInterface != null && mBackHandledInterface.onBackPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }
}
