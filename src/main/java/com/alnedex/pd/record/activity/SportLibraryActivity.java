/*
 * Lets the user pick an exercise from a locally stored library and returns it to the caller.
 * initLibrary either lists the local table or refreshes it first. fetchLibrary runs off the UI
 * thread, replaces the table and stores the fetch time, then onLibraryFetched returns to the UI
 * thread to list the rows. showSports rebuilds the shared mRows list of kind headers and exercises
 * that SportAdapter reads, both at start and after each search edit. onSportClick ends the
 * activity with the chosen Sport.
 */
package com.alnedex.pd.record.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Sport;
import com.alnedex.pd.db.entity.SportDao;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The exercise library: the exercises of the local library by kind (type_name), narrowed by the
 * name typed in. The library is fetched from the server when empty or older than a week. A tapped
 * exercise goes back to the caller: result {@link #RESULT_SPORT}, the Sport under "identity_key".
 */
@EActivity(R.layout.activity_pd_sport_library)
public class SportLibraryActivity extends PDBaseActivity {

    /** The result code of a chosen exercise. */
    public static final int RESULT_SPORT = 74017;
    public static final String IDENTITY_KEY = "identity_key";
    /** Pref: when the library was last fetched (ms). */
    public static final String PREF_SPORT_LIBRARY_DATE = "share_get_sport_date";
    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. The long suffix on the last
     * factor makes the final product a long.
     */
    private static final long WEEK = 7 * 24 * 60 * 60 * 1000L;

    @ViewById
    public EditText mEditSearch;
    @ViewById
    public ListView mListSport;
    @ViewById
    public TextView mTextEmpty;

    private SportDao mSportDao;
    /** The rows: a kind's name (String) followed by its exercises (Sport). */
    private final List<Object> mRows = new ArrayList<Object>();
    private SportAdapter mAdapter;

    @AfterViews
    public void initLibrary() {
        initActionBar();
        mActionBar.setNavTitle("运动库");
        mSportDao = mApplication.getDaoSession().getSportDao();
        mAdapter = new SportAdapter();
        mListSport.setAdapter(mAdapter);
        // With no stored time the default 0 puts the age far above WEEK, so a first run fetches.
        long fetched = CommonUtility.SharedPreferencesUtility.getLong(activity, PREF_SPORT_LIBRARY_DATE, 0L);
        // An empty table also forces a fetch, even when the stored time is recent.
        if (mSportDao.count() == 0 || System.currentTimeMillis() - fetched > WEEK) {
            LoadingView.show(activity);
            fetchLibrary();
        } else {
            showSports("");
        }
    }

    /** Fetches the library from the server into the local table. */
    @Background
    public void fetchLibrary() {
        Map<String, Object> params = CommonUtility.Utility.getPostMap();
        params.put("limit", 0);
        // The request runs on this background thread. An empty body skips straight to
        // onLibraryFetched and keeps the old table.
        String body = mRequestInterceptor.requestInvokeDependOnCurrentThread("patient/queryexercises", params, false);
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONArray itemList = new JSONObject(body).optJSONArray("itemList");
                if (itemList != null) {
                    List<Sport> sports = CommonUtility.JSONObjectUtility.convertJSONArray2Array(itemList, Sport.class);
                    // The old rows are deleted only after a non-null itemList has been converted,
                    // so a failed request or parse keeps the previous library. The fetch time is
                    // stored only on success, so the next start tries again.
                    mSportDao.deleteAll();
                    mSportDao.insertInTx(sports);
                    CommonUtility.SharedPreferencesUtility.put(activity, PREF_SPORT_LIBRARY_DATE, System.currentTimeMillis());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called after both success and a caught failure, so the loading view opened in
        // initLibrary gets hidden.
        onLibraryFetched();
    }

    @UiThread
    public void onLibraryFetched() {
        LoadingView.hide(activity);
        // Uses the current search text, so anything typed during the fetch still filters the list.
        showSports(CommonUtility.UIUtility.getText(mEditSearch));
    }

    @AfterTextChange(R.id.mEditSearch)
    public void onSearchChanged(Editable text) {
        // The guard skips text changes that arrive before initLibrary has set the DAO.
        if (mSportDao != null) {
            showSports(text.toString().trim());
        }
    }

    /** Lists the exercises whose name holds keyword (all for ""), by kind. */
    private void showSports(String keyword) {
        // Both queries sort by kind and then by id. This keeps each kind's exercises together, so
        // a single pass can insert the headers.
        List<Sport> sports = TextUtils.isEmpty(keyword)
                ? mSportDao.queryBuilder().orderAsc(SportDao.Properties.Type_name, SportDao.Properties._id).list()
                : mSportDao.queryBuilder().where(SportDao.Properties.Name.like("%" + keyword + "%"))
                .orderAsc(SportDao.Properties.Type_name, SportDao.Properties._id).list();
        mRows.clear();
        String kind = null;
        for (Sport sport : sports) {
            // A header is added only when the mapped kind differs from the previous row's. For
            // example, kinds A, A, B give the rows A, sport, sport, B, sport.
            String sportKind = TextUtils.isEmpty(sport.getType_name()) ? "其它" : sport.getType_name();
            if (!sportKind.equals(kind)) {
                kind = sportKind;
                mRows.add(kind);
            }
            mRows.add(sport);
        }
        mAdapter.notifyDataSetChanged();
        // The empty text depends on the number of exercises, not rows, because headers are added
        // only alongside exercises.
        mTextEmpty.setVisibility(sports.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @ItemClick(R.id.mListSport)
    public void onSportClick(Object row) {
        // Headers are disabled in the adapter, and this check also ignores any row that is not a
        // Sport.
        if (row instanceof Sport) {
            setResult(RESULT_SPORT, new Intent().putExtra(IDENTITY_KEY, (Sport) row));
            finish();
        }
    }

    /**
     * Serves mRows directly, so showSports must call notifyDataSetChanged after each rebuild.
     */
    private class SportAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types stop header and exercise layouts from being recycled into each other
            // in getView.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is an exercise and 1 is a kind header. Both must stay below getViewTypeCount.
            return mRows.get(position) instanceof Sport ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return mRows.get(position) instanceof Sport;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = mRows.get(position);
            if (row instanceof Sport) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_pd_name_row, parent, false);
                }
                Sport sport = (Sport) row;
                ((TextView) convertView.findViewById(R.id.mTextName)).setText(sport.getName());
                ((TextView) convertView.findViewById(R.id.mTextInfo)).setText(TextUtils.isEmpty(sport.getExercise_level()) ? "" : sport.getExercise_level());
            } else {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_pd_section_title, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.mTextSection)).setText(String.valueOf(row));
            }
            return convertView;
        }
    }
}
