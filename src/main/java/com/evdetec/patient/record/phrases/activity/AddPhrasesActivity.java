/*
 * Lets the user type a custom phrase and saves it as a new Notes row under the phrase type passed
 * in as an extra. After the insert it posts EventTypePhrase on the default EventBus and closes.
 */
package com.evdetec.patient.record.phrases.activity;

import android.view.View;
import android.widget.EditText;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.record.phrases.event.EventTypePhrase;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Notes;
import com.alnedex.pd.db.entity.NotesDao;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 自定义常用语
 *
 */
@EActivity(R.layout.activity_add_phrase)
public class AddPhrasesActivity extends WBaseActivity {
    @ViewById(R.id.edit_phrase)
    EditText mEditOftenContent;
    /**
     * Becomes the note's key. The list screens query by exact key, so this must match their type
     * for the phrase to appear there.
     */
    @Extra
    String mPhraseType;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("自定义常用语");
        mActionBar.setTextNavRight("添加");
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first, then the switch runs for the nav-right add button.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ll_nav_right:
                CommonUtility.UIUtility.hideKeyboard(mEditOftenContent);
                String content = CommonUtility.UIUtility.getText(mEditOftenContent);
                // Empty input shows a tip and keeps the screen open without inserting anything.
                if (CommonUtility.Utility.isNull(content)) {
                    CommonUtility.DialogUtility.tip(activity, "请输入常用语内容");
                    return;
                }
                Notes note = new Notes();
                note.setKey(mPhraseType);
                note.setValue(content);
                note.setState("1");
                // A fresh random UUID is used on every insert, so adding the same text twice
                // creates two separate rows.
                note.setUuid(UUID.randomUUID().toString());
                NotesDao notesDao = mApplication.getDaoSession().getNotesDao();
                notesDao.insert(note);
                CommonUtility.UIUtility.toast(activity, "添加成功");
                // Posted after the insert, so any screen that re-queries on this event sees the
                // new row.
                EventBus.getDefault().post(new EventTypePhrase());
                finish();
                break;
        }
    }
    
}
