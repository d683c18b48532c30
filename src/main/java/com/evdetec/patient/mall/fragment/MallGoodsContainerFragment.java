/*
 * Hosts two pages in a vertical pager: the goods page, built from the goods argument, and a next
 * page. Reaching the second page calls the host MallDetailActivity's jump2Detail and then returns
 * the pager to page 0 through the handler. The second page can be reached by selecting it or by
 * dragging more than 200 pixels. setIScrollView forwards to the pager, so it needs the pager view
 * already bound.
 */
package com.evdetec.patient.mall.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.activity.MallDetailActivity;
import com.evdetec.patient.mall.view.IScrollView;
import com.evdetec.patient.mall.view.VerticalViewPager;
import com.alnedex.common.adapter.FragmentPagerAdapter;
import com.alnedex.common.fragment.BaseFragment;
import com.alnedex.pd.mall.MallGoods;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_mall_goods_container)
public class MallGoodsContainerFragment extends BaseFragment {
    @ViewById
    VerticalViewPager mVerticalViewPager;
    MallGoods mMallGoods;

    /**
     * Message 0 only resets the pager to the first page, while message 1 resets it and also calls
     * jump2Detail on the host activity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mVerticalViewPager.setCurrentItem(0);
                    break;

                case 1:
                    mVerticalViewPager.setCurrentItem(0);
                    ((MallDetailActivity) getActivity()).jump2Detail();
            }
        }
    };

    @AfterViews
    void afterViews() {
        mMallGoods = (MallGoods) getArguments().getSerializable(MallDetailBaseFragment.EXTRA_MALL_GOODS);
        List<Fragment> fragments = new ArrayList<>();
        // Page order matters: position 0 is the goods page, which gets the same goods under
        // EXTRA_MALL_GOODS, and any selected position above 0 triggers the jump.
        fragments.add(MallGoodsFragment_.builder().arg(MallDetailBaseFragment.EXTRA_MALL_GOODS, mMallGoods).build());
        fragments.add(MallNextPageFragment_.builder().build());
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager(), fragments);
        mVerticalViewPager.setAdapter(adapter);
        mVerticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if(position>0){
                    ((MallDetailActivity) getActivity()).jump2Detail();
                    // The reset back to page 0 is posted 300 ms after jump2Detail, so the second
                    // page stays in place briefly before the pager returns.
                    mHandler.sendEmptyMessageDelayed(0, 300);

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This check runs on every scroll callback past 200 px. Removing any pending
                // message 1 before sending keeps at most one queued, so a long drag does not stack
                // several jump2Detail calls.
                if (positionOffsetPixels > 200) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setIScrollView(IScrollView iScrollView) {
        mVerticalViewPager.setIScrollView(iScrollView);
    }

}
