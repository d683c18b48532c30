/*
 * Exercises the doctor list, the search and a doctor's home page, asserting through two helpers
 * that read a list in different ways. listed looks only through the rows a list currently holds as
 * child views. names reads the screen's data source, so it sees every doctor whether laid out or
 * not. Loads are asynchronous, so each expected change is polled with waitFor.
 */
package com.alnedex.py.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.widget.pullrefresh.PullToRefreshListView;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity_;
import com.alnedex.py.doctor.activity.DoctorSearchActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.mall.ShopTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Doctors: the doctor list from the server narrowed by province, the search by name
 * (nothing found shows no doctor), a doctor's home page.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest extends ShopTestBase {

    /**
     * Returns the first attached row that contains the text, or null. Only rows present as child
     * views are searched, so a doctor scrolled out of view is not found.
     */
    static View listed(android.app.Activity screen, String text) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.mPullRefreshListView)).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** The names of the doctors the list holds (below its recommendation header). */
    static java.util.List<String> names(ChinaGoodDoctorActivity_ doctors) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Rows whose object is not a Doctor, such as section headers, are skipped.
        for (com.alnedex.common.widget.sectionlist.SectionRow row : doctors.mDataSource) {
            if (row.obj instanceof com.alnedex.pd.entity.Doctor) names.add(((com.alnedex.pd.entity.Doctor) row.obj).name);
        }
        return names;
    }

    @Test
    public void doctorsAreListedByProvinceFoundByNameAndOpenTheirHomePage() throws Exception {
        signIn();
        ChinaGoodDoctorActivity_ doctors = open(ChinaGoodDoctorActivity_.class, null);
        assertTrue(waitFor(() -> names(doctors).equals(java.util.Arrays.asList("张医生", "李医生"))));
        // The province filter opens with the cities, and its choice (DoctorFilterView calls its
        // listener, the screen).
        ListView list = doctors.mPullRefreshListView.getRefreshableView();
        View section = null;
        // Builds adapter rows one by one until one is the section view, because the province
        // control lives in that header row.
        for (int i = 0; i < list.getAdapter().getCount() && section == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof com.alnedex.py.doctor.view.ChinaGoodDoctorSectionView) section = row;
        }
        section.findViewById(R.id.linear_province).performClick();
        assertTrue(waitFor(() -> doctors.mProvinceListWindow != null && doctors.mProvinceListWindow.isShowing()));
        // Calls the screen's province listener directly, as the filter would after a choice. The
        // list then reloads with only that province's doctors.
        doctors.onProvinceSelected("北京");
        assertTrue(waitFor(() -> names(doctors).equals(java.util.Collections.singletonList("张医生"))));

        doctors.findViewById(R.id.ll_nav_right).performClick(); // 搜索
        DoctorSearchActivity_ search = openNext(doctors, DoctorSearchActivity_.class);
        search.findViewById(R.id.effectBtn_search).performClick();
        // Searching with an empty name shows a dialog instead of querying, and it is dismissed
        // before the next search.
        assertNotNull("an empty name asks for one", ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) search.findViewById(R.id.mEditSearch)).setText("赵");
        search.findViewById(R.id.effectBtn_search).performClick();
        assertTrue("nothing found", waitFor(() -> shows(search, "没有更多数据")));
        // After an empty result, no row containing a doctor's name is present.
        assertNull(listed(search, "医生"));
        ((TextView) search.findViewById(R.id.mEditSearch)).setText("李");
        search.findViewById(R.id.effectBtn_search).performClick();
        assertTrue(waitFor(() -> listed(search, "李医生") != null));
        assertNull(listed(search, "张医生"));

        View li = listed(search, "李医生");
        ListView results = (ListView) li.getParent();
        // performItemClick needs the row's adapter position and id, both taken from the result
        // list so the click matches that row.
        int at = results.getPositionForView(li);
        results.performItemClick(li, at, results.getItemIdAtPosition(at));
        BaseDoctorHomeActivity_ home = openNext(search, BaseDoctorHomeActivity_.class);
        assertTrue(waitFor(() -> "李医生".equals(text(home, R.id.mTextDoctorName))));
        assertEquals("中心医院", text(home, R.id.mTextHospital));
    }
}
