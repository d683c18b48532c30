/*
 * Lists the stored phrases of one type, lets the user select some, and returns the selected text
 * to the caller. A footer under the list holds add and delete rows. These open AddPhrasesActivity
 * and DeletePhraseActivity for the same type, and both post EventTypePhrase after changing the
 * table. onEvent then reloads mNotes in place. Confirm returns result code 74017 with the text
 * under "identity_key".
 */
package com.evdetec.patient.record.phrases.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.record.phrases.adapter.PhrasesListAdapter;
import com.evdetec.patient.record.phrases.event.EventTypePhrase;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.db.entity.Notes;
import com.alnedex.pd.db.entity.NotesDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 常用语
 *
 */
@EActivity(R.layout.activity_phrases_list)
public class PhrasesListActivity extends WBaseActivity {
    @ViewById(R.id.listview_phrases)
    ListView mPhrasesList;
    @Extra
    String mPhrasesType;
    /**
     * These constants are stored as the Notes key, so each one names its own separate set of
     * phrases. The blood-pressure screen passes KEY_NOTE_BLDPRESSURE.
     */
    public static final String KEY_NOTE_DRUG = "KEY_NOTE_DRUG";//用药
    public static final String KEY_NOTE_RMD = "KEY_NOTE_RMD";//医嘱
    public static final String KEY_NOTE_WH = "KEY_NOTE_WH";//饮水量
    public static final String KEY_NOTE_EXAM = "KEY_NOTE_EXAM";//检验检查
    public static final String KEY_NOTE_EXERCISE = "KEY_NOTE_EXERCISE";//运动
    public static final String KEY_NOTE_UNWELL = "KEY_NOTE_UNWELL";//不适
    public static final String KEY_NOTE_BLDPRESSURE = "KEY_NOTE_BLDPRESSURE";//血压
    public static final String KEY_NOTE_BLOOD = "KEY_NOTE_BLOOD";//血糖
    public static final String KEY_NOTE_MEAL = "KEY_NOTE_MEAL";//饮食备注
    public static final String KEY_MEAL_NAME = "KEY_MEAL_NAME";// 线下饮食命名
    PhrasesListAdapter mPhrasesListAdapter;
    private NotesDao mNotesDao;
    private ArrayList<Notes> mNotes = new ArrayList<>();
    private ItemLayout mItemLayoutAdd;
    private ItemLayout mItemLayoutDelete;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("常用语");
        mActionBar.setTextNavRight("确定");
        // The footer is added before setAdapter, because older ListView versions only accept
        // footers added before an adapter is set.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_phrases_footview, null);
        mPhrasesList.addFooterView(view);
        mPhrasesListAdapter = new PhrasesListAdapter(activity);
        mPhrasesListAdapter.updateData(mNotes);
        mPhrasesList.setAdapter(mPhrasesListAdapter);
        mItemLayoutAdd = (ItemLayout) view.findViewById(R.id.itemLayout_add_phrase);
        mItemLayoutDelete = (ItemLayout) view.findViewById(R.id.itemLayout_delete_phrase);
        mNotesDao = mApplication.getDaoSession().getNotesDao();
        // The footer rows are not in @Click, so they are wired to onClick here by hand.
        mItemLayoutAdd.setOnClickListener(this);
        mItemLayoutDelete.setOnClickListener(this);
        queryNotes();
    }

    void queryNotes() {
        mNotes.clear();
        QueryBuilder<Notes> notesBuilder = mNotesDao.queryBuilder();
        mNotes.addAll(notesBuilder.where(NotesDao.Properties.Key.eq(mPhrasesType)).list());
        mPhrasesListAdapter.notifyDataSetChanged();
    }
    @Click({R.id.ll_nav_right})
    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_nav_right:
                // A null or empty result means nothing is selected, so a tip is shown and the
                // screen stays open.
                String phraseContent = mPhrasesListAdapter.getSelectedValues();
                if (CommonUtility.Utility.isNull(phraseContent)) {
                    CommonUtility.DialogUtility.tip(activity, "请选择常用语");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("identity_key", phraseContent);
                // Callers must check result code 74017 and read the "identity_key" extra; the
                // blood-pressure screen starts this with request code 10.
                setResult(74017, intent);
                finish();
                break;
            case R.id.itemLayout_add_phrase:
                // The current type is forwarded so a new phrase is filed under this list's key.
                AddPhrasesActivity_.intent(activity).mPhraseType(mPhrasesType).start();
                break;
            case R.id.itemLayout_delete_phrase:
                DeletePhraseActivity_.intent(activity).mPhraseType(mPhrasesType).start();
                break;
        }
    }
    /**
     * Reloads after an add or delete so the returned list reflects the table.
     */
    public void onEvent(EventTypePhrase eventTypeofen) {
        queryNotes();
    }
}
