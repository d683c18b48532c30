/*
 * Shows the phrases of one type with checkboxes and deletes the checked ones by primary key.
 * initData binds the adapter to mNotes, gets the DAO and then runs queryNotes, which empties
 * mNotes, refills it with rows whose key equals mPhraseType and notifies the adapter. On delete it
 * reads the checked ids from the adapter, removes them in one transaction, posts EventTypePhrase
 * so other screens requery, and finishes.
 */
package com.alnedex.py.record.phrases.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Notes;
import com.alnedex.pd.db.entity.NotesDao;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.record.phrases.adapter.PhrasesListAdapter;
import com.alnedex.py.record.phrases.event.EventTypePhrase;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 删除常用语
 */
@EActivity
public class DeletePhraseActivity extends PYBaseActivity {
    @Extra
    String mPhraseType;//常用语的类型[此常用语属于哪个板块]
    @ViewById
    ListView mPhrasesList;//常用语列表

    PhrasesListAdapter mPhrasesListAdapter;

    /**
     * queryNotes clears and refills this same list instead of assigning a new one, then calls
     * notifyDataSetChanged.
     */
    private ArrayList<Notes> mNotes = new ArrayList<>();
    private NotesDao mNotesDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrases_list);
    }

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("删除常用语");
        mActionBar.setTextNavRight("删除");

        mPhrasesListAdapter = new PhrasesListAdapter(activity);
        mPhrasesListAdapter.updateData(mNotes);
        mPhrasesList.setAdapter(mPhrasesListAdapter);

        // The DAO must be set before queryNotes runs, because the query is built from it.
        mNotesDao = mApplication.getDaoSession().getNotesDao();
        queryNotes();
    }


    /**
     * Notes表中中查询已添加常用语
     */
    void queryNotes() {
        //清除列表中数据
        mNotes.clear();
        QueryBuilder<Notes> notesBuilder = mNotesDao.queryBuilder();
        List<Notes> notesList = notesBuilder
                .where(NotesDao.Properties.Key.eq(mPhraseType))
                .list();
        mNotes.addAll(notesList);
        mPhrasesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_nav_right:
                List<Long> ids = mPhrasesListAdapter.getSelectedIds();
                // With nothing checked the screen shows a tip and stays open; nothing is deleted.
                if (ids.size() == 0) {
                    CommonUtility.DialogUtility.tip(activity, "请选择需要删除的常用语");
                } else {
                    // The ids are primary keys taken from the checked Notes rows, and every id in
                    // the list is deleted in a single transaction.
                    mNotesDao.deleteByKeyInTx(ids);
                    EventBus.getDefault().post(new EventTypePhrase());// 发送刷新事件
                    CommonUtility.UIUtility.toast(activity, "删除成功");
                    finish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 接受事件
     * 1,刷新数据列表
     * @param event
     */
    public void onEvent(EventTypePhrase event) {
        // Requeries when a phrase change is posted, rebuilding the list from the table.
        queryNotes();
    }
}
