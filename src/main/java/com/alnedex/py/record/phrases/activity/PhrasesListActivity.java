/*
 * Phrase picker for one type: it lists the Notes rows whose key equals mPhrasesType, with
 * checkboxes, plus a footer that opens the add and delete screens for the same type. Those screens
 * post EventTypePhrase after changing the table, and onEvent then reruns queryNotes, which empties
 * mNotes, refills it and notifies the adapter. Confirm joins the checked phrase texts and returns
 * them in the result Intent under "identity_key" with result code 74017, or shows a tip when
 * nothing is checked.
 */
package com.alnedex.py.record.phrases.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.db.entity.Notes;
import com.alnedex.pd.db.entity.NotesDao;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.record.phrases.adapter.PhrasesListAdapter;
import com.alnedex.py.record.phrases.event.EventTypePhrase;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 常用语列表
 */
@EActivity
public class PhrasesListActivity extends PYBaseActivity {
    /**
     * This extra is named mPhrasesType, while the add and delete screens use mPhraseType; onClick
     * passes the value across explicitly.
     */
    @Extra
    String mPhrasesType;//常用语的类型[此常用语属于哪个板块]
    @ViewById
    ListView mPhrasesList;//常用语列表
    /** 笔记常量 **/
    public static final String KEY_NOTE_DRUG = "KEY_NOTE_DRUG";//吃药笔记类型
    public static final String KEY_NOTE_UNWELL = "KEY_NOTE_UNWELL";//有无不适笔记类型
    public static final String KEY_NOTE_MEAL = "KEY_NOTE_MEAL";//饮食笔记类型
    public static final String KEY_NOTE_EXAM = "KEY_NOTE_EXAM";//检查笔记类型
    public static final String KEY_NOTE_BLOOD = "KEY_NOTE_BLOOD"; //血糖备注常用语
    public static final String KEY_NOTE_RMD = "KEY_NOTE_RMD"; //下次就诊日期自定义常用语
    public static final String KEY_NOTE_BLDPRESSURE = "KEY_NOTE_BLDPRESSURE"; //血压备注常用语
    public static final String KEY_NOTE_EXERCISE = "KEY_NOTE_EXERCISE"; //运动常用语
    public static final String KEY_NOTE_WH = "KEY_NOTE_WH"; //体位体重选择单位常用语
    public static final String KEY_MEAL_NAME = "KEY_MEAL_NAME"; // 餐别

    /**
     * Both entries live in the footer view, so they are found through footView rather than the
     * activity layout.
     */
    private ItemLayout mItemLayoutAdd;//添加常用语入口
    private ItemLayout mItemLayoutDelete;//删除常用语入口
    PhrasesListAdapter mPhrasesListAdapter;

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
        mActionBar.setNavTitle("常用语");
        mActionBar.setTextNavRight("确定");

        // The footer is added before setAdapter, as ListView requires on older Android versions.
        View footView = LayoutInflater.from(activity).inflate(R.layout.view_phrases_footview, null);
        mPhrasesList.addFooterView(footView);
        mPhrasesListAdapter = new PhrasesListAdapter(activity);
        mPhrasesListAdapter.updateData(mNotes);
        mPhrasesList.setAdapter(mPhrasesListAdapter);


        mItemLayoutAdd = (ItemLayout) footView.findViewById(R.id.itemLayout_add_phrase);
        mItemLayoutDelete = (ItemLayout) footView.findViewById(R.id.itemLayout_delete_phrase);

        mNotesDao = mApplication.getDaoSession().getNotesDao();
        // Both footer entries route to this activity's onClick, which dispatches by view id.
        mItemLayoutAdd.setOnClickListener(this);
        mItemLayoutDelete.setOnClickListener(this);

        // Runs last, after the adapter and DAO both exist.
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
                .where(NotesDao.Properties.Key.eq(mPhrasesType))
                .list();
        mNotes.addAll(notesList);
        mPhrasesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.itemLayout_add_phrase) {
            // Passing the current type makes new rows carry the same key, so they show up here
            // after the refresh event.
            AddPhrasesActivity_.intent(activity).mPhraseType(mPhrasesType).start();
        } else if (id == R.id.itemLayout_delete_phrase) {
            // The delete screen receives the same type, so it lists exactly the phrases shown
            // here.
            DeletePhraseActivity_.intent(activity).mPhraseType(mPhrasesType).start();
        } else if (id == R.id.ll_nav_right) {
            // This is null when no row is checked, which the isNull check below turns into a tip.
            String values = mPhrasesListAdapter.getSelectedValues();
            if (CommonUtility.Utility.isNull(values)) {
                CommonUtility.DialogUtility.tip(activity, "请选择常用语");
                return;
            }
            Intent data = new Intent();
            // The caller reads the joined text, e.g. "A，B", from this key.
            data.putExtra("identity_key", values);
            setResult(74017, data);
            finish();
        }
    }

    /**
     * 接受事件
     * 1,刷新数据列表
     *
     * @param event
     */
    public void onEvent(EventTypePhrase event) {
        // Runs on EventTypePhrase posted by the add and delete screens, so the list reflects their
        // changes on return.
        queryNotes();
    }
}
