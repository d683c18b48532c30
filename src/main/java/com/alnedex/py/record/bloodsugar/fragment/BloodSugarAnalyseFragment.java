/*
 * Builds the blood-sugar analysis pager from five BloodSugarChartLineFragment pages, each given a
 * RECORDTYPE and an ISCAL flag. The pages are wrapped in a FragmentPagerAdapter on the child
 * fragment manager and bound to the inherited mViewPager and mIndicator. initData fetches the
 * record DAO before handing over to the base class's initialization.
 */
package com.alnedex.py.record.bloodsugar.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.alnedex.common.adapter.FragmentPagerAdapter;
import com.alnedex.pd.bloodsugar.fragment.BaseBloodSugarAnalyseFragment;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.utility.RecordType;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

@EFragment
public class BloodSugarAnalyseFragment extends BaseBloodSugarAnalyseFragment {

	RcdDao mRcdDao;

	@Override
	public void initData() {
		// The DAO is fetched before super.initData() runs, so it is already set for any base-class
		// step that follows.
		mRcdDao = mApplication.getDaoSession().getRcdDao();
		super.initData();
	}

	@Override
	public void setViewPagerFragment() {
		super.setViewPagerFragment();

		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(BloodSugarChartLineFragment_.builder()
				.arg("RECORDTYPE", RecordType.BLOOD.intVal()).arg("ISCAL",
						false).build());
		fragments.add(BloodSugarChartLineFragment_.builder()
				.arg("RECORDTYPE", RecordType.PEDOMETER.intVal()).arg("ISCAL",
						false).build());
		// MEAL is charted twice, first with ISCAL true and then with ISCAL false, so one record
		// type gets two pages in different modes.
		fragments.add(BloodSugarChartLineFragment_.builder()
				.arg("RECORDTYPE", RecordType.MEAL.intVal()).arg("ISCAL", true)
				.build());
		fragments.add(BloodSugarChartLineFragment_.builder()
				.arg("RECORDTYPE", RecordType.MEAL.intVal()).arg("ISCAL", false)
				.build());
		fragments.add(BloodSugarChartLineFragment_.builder()
				.arg("RECORDTYPE", RecordType.WH.intVal()).arg("ISCAL", false)
				.build());
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(
				getChildFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);
		// Setting the limit to the page count keeps all five pages alive once created, so none is
		// rebuilt when the user swipes away.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mViewPager.setCurrentItem(0);
		// The indicator is bound only after the adapter is set and page 0 selected, so it sees a
		// populated pager.
		mIndicator.setViewPager(mViewPager);
	}
}
