/*
 * Shows the phrases stored under one type through the shared adapter, lets the user select some,
 * and deletes the selected rows by primary key in one transaction. mNotes is the one list given to
 * the adapter. Every refresh clears and refills it in place and then notifies the adapter. After a
 * delete it posts EventTypePhrase so other screens re-query, then it finishes.
 */
package com.evdetec.patient.record.phrases.activity;

import android.view.View;
import android.widget.ListView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.record.phrases.adapter.PhrasesListAdapter;
import com.evdetec.patient.record.phrases.event.EventTypePhrase;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Notes;
import com.alnedex.pd.db.entity.NotesDao;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 删除常用语
 *
 */
@EActivity(R.layout.activity_phrases_list)
public class DeletePhraseActivity extends WBaseActivity {
    @ViewById(R.id.listview_phrases)
    ListView mPhrasesList;
    @Extra
    String mPhraseType;
    PhrasesListAdapter mPhrasesListAdapter;
    private NotesDao mNotesDao;
    /**
     * This same instance is handed to the adapter in initData; replacing it rather than refilling
     * it would leave the adapter showing stale data.
     */
    private ArrayList<Notes> mNotes = new ArrayList<>();

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("删除常用语");
        mActionBar.setTextNavRight("删除");

        // The adapter and DAO are set up before queryNotes, because queryNotes uses both.
        mPhrasesListAdapter = new PhrasesListAdapter(activity);
        mPhrasesListAdapter.updateData(mNotes);
        mPhrasesList.setAdapter(mPhrasesListAdapter);
        mNotesDao = mApplication.getDaoSession().getNotesDao();

        queryNotes();
    }

    void queryNotes() {
        mNotes.clear();
        QueryBuilder<Notes> notesBuilder = mNotesDao.queryBuilder();
        // Only rows whose key exactly equals mPhraseType are loaded.
        mNotes.addAll(notesBuilder.where(NotesDao.Properties.Key.eq(mPhraseType)).list());
        mPhrasesListAdapter.notifyDataSetChanged();
    }


    @Click({R.id.ll_nav_right})
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ll_nav_right:
                List<Long> notesIds = mPhrasesListAdapter.getSelectedIds();
                // If nothing is selected, a tip is shown and nothing is deleted.
                if (notesIds.size() == 0) {
                    CommonUtility.DialogUtility.tip(activity, "请选择需要删除的常用语");
                    return;
                }
                // The selected primary keys are removed together in a single transaction.
                mNotesDao.deleteByKeyInTx(notesIds);
                EventBus.getDefault().post(new EventTypePhrase());
                CommonUtility.UIUtility.toast(activity, "删除成功");
                finish();
                break;
        }
    }

    /**
     * Any phrase-change event reloads the list from the database.
     */
    public void onEvent(EventTypePhrase eventTypeofen) {
        queryNotes();
    }
}
