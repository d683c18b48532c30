/*
 * Lists a library of Sport entries stored in the local database, lets the user search it by name,
 * and returns the tapped entry to the caller. On opening, the table is fetched again in the
 * background if it is empty, has never been fetched, or was last fetched more than seven days ago;
 * otherwise it is read straight from the database. The background fetch replaces all rows, saves
 * the fetch time, and returns to the UI thread to fill the list. mAllData holds every row and
 * mSearchData holds the filtered rows the adapter shows.
 */
package com.evdetec.patient.record.sport.activity;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.record.sport.adapter.SportAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.JSONObjectUtility;
import com.alnedex.common.utility.CommonUtility.SharedPreferencesUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.pd.db.entity.Sport;
import com.alnedex.pd.db.entity.SportDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_sport_library)
public class SportLibraryActivity extends WBaseActivity {
    /**
     * Preferences key storing the time of the last fetch in milliseconds.
     */
    final String SHARE_GET_SPORT_DATE = "share_get_sport_date";

    List<Sport> mAllData = new ArrayList<>();
    /**
     * filterData changes this list in place and then calls notifyDataSetChanged.
     */
    List<Sport> mSearchData = new ArrayList<>();

    @ViewById(R.id.edit_search)
    EditText mEditSearch;
    @ViewById(R.id.listview_sport_library)
    ListView mListViewSportLibrary;
    @ViewById(R.id.img_empty_tip)
    ImageView mImgEmptyTip;

    SportAdapter adapter;
    SportDao mSportDao;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle( "运动库" );
        mSportDao = mApplication.getDaoSession().getSportDao();
        long total = mSportDao.count();
        long date = SharedPreferencesUtility.getSharedPreferences(activity).getLong(SHARE_GET_SPORT_DATE, 0L);
        // Whole days by integer division: 8 days and 5 hours gives 8 and triggers a fetch, while
        // exactly 7 days gives 7 and does not.
        long diffDay = (System.currentTimeMillis() - date) / 1000 / 60 / 60 / 24;
        if (diffDay > 7 || date == 0 || total == 0) {
            getSportLibraryDate();
            LoadingView.show(activity);
        } else {
            getData();
        }
    }

    @Background
    void getSportLibraryDate() {
        HashMap<String, Object> map = Utility.getPostMap();
        map.put("limit", 0);
        map.put("KEY_REQUEST_PARAMS_REPORT_URL", "patient/queryexercises");
        String result = mRequestInterceptor.requestInvokeDependOnCurrentThread("patient/queryexercises", map, false);
        if (!Utility.isNull(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = new JSONArray(jsonObject.optString("itemList"));
                // Old rows are replaced only after the response parses; on JSONException the
                // cached rows stay.
                mSportDao.deleteAll();
                mSportDao.insertInTx(JSONObjectUtility.convertJSONArray2Array(jsonArray, Sport.class));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The time is saved even when the request returned nothing, so only an empty table or
        // seven more days trigger the next fetch.
        SharedPreferencesUtility.getSharedPreferences(activity).edit().putLong(SHARE_GET_SPORT_DATE, System.currentTimeMillis()).commit();
        hideLoading();
    }

    @UiThread
    void hideLoading() {
        // getData touches views, so it is called here on the UI thread and not from the background
        // fetch.
        getData();
        LoadingView.hide(activity);
    }

    /**
     * On first use mSearchData is empty, so addAll fills it with every row. The adapter is created
     * only when rows exist, so it stays null for an empty library.
     */
    void getData() {
        mAllData = mSportDao.loadAll();
        if (mAllData.size() > 0) {
            try {
                mSearchData.addAll(mAllData);
                adapter = new SportAdapter(activity);
                mListViewSportLibrary.setAdapter(adapter);
                adapter.updateData(mSearchData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mListViewSportLibrary.setVisibility(View.VISIBLE);
            mImgEmptyTip.setVisibility(View.GONE);
        } else {
            mListViewSportLibrary.setVisibility(View.GONE);
            mImgEmptyTip.setVisibility(View.VISIBLE);
        }
    }

    @ItemClick(R.id.listview_sport_library)
    void onItemClick(Sport sport) {
        try {
            Intent intent = new Intent();
            // Sport is sent as a Serializable extra with result code 74017, which
            // RcdSportActivity.onResult matches.
            intent.putExtra("identity_key", sport);
            setResult(74017, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @AfterTextChange(R.id.edit_search)
    void onTextChange(Editable str, TextView text) {
        filterData(str.toString());
        // The keyboard is shown again after each change to the search text.
        UIUtility.showKeyboard(mEditSearch);
    }

    /**
     * 根据键盘的输入，筛选要显示的item
     *
     * @param str
     */
    void filterData(String str) {
        mSearchData.clear();
        // An empty query restores the full list from memory. Any other text runs a database LIKE
        // '%text%' on Name, so "run" matches every name containing "run".
        if (Utility.isNull(str)) {
            mSearchData.addAll(mAllData);
        } else {
            mSearchData.addAll(mSportDao.queryBuilder().where(SportDao.Properties.Name.like(CommonUtility.formatString("%", str, "%"))).list());
        }
        if (mSearchData.size() <= 0) {
            mListViewSportLibrary.setVisibility(View.GONE);
            mImgEmptyTip.setVisibility(View.VISIBLE);
        } else {
            mListViewSportLibrary.setVisibility(View.VISIBLE);
            mImgEmptyTip.setVisibility(View.GONE);
        }
        // The adapter is null when the library was empty at load, so the list is only refreshed
        // when one exists.
        if (!Utility.isNull(adapter))
            adapter.notifyDataSetChanged();
    }
}
