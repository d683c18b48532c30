/*
 * Lets the user type a new phrase and saves it as a Notes row whose key is the phrase type passed
 * in by the launching screen. Tapping the nav-right button rejects empty input, inserts the row
 * with a random UUID and state "1", posts an EventTypePhrase so screens handling that event
 * requery, and closes the screen.
 */
package com.alnedex.py.record.phrases.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Notes;
import com.alnedex.pd.db.entity.NotesDao;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.record.phrases.event.EventTypePhrase;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AddPhrasesActivity extends PYBaseActivity {

    /**
     * Stored as the new row's key; the list screens query by key, so this must match their type or
     * the new phrase will not appear there.
     */
    @Extra
    String mPhraseType;//常用语的类型[此常用语属于哪个板块]
    @ViewById
    EditText mEditOftenContent;//添加的常用语内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phrase);
    }

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("自定义常用语");
        mActionBar.setTextNavRight("添加");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_nav_right:
                // The keyboard is hidden before validation, so it is also dismissed when the
                // empty-input tip is shown.
                CommonUtility.UIUtility.hideKeyboard(mEditOftenContent);
                String content = CommonUtility.UIUtility.getText(mEditOftenContent);
                // Empty input shows a tip and returns before anything is written, leaving the
                // screen open.
                if (CommonUtility.Utility.isNull(content)) {
                    CommonUtility.DialogUtility.tip(activity, "请输入常用语内容");
                    return;
                }
                Notes note = new Notes();
                note.setKey(mPhraseType);
                note.setValue(content);
                note.setState("1");
                note.setUuid(UUID.randomUUID().toString());
                NotesDao notesDao = mApplication.getDaoSession().getNotesDao();
                notesDao.insert(note);
                CommonUtility.UIUtility.toast(activity, "添加成功");
                // The event is posted after the insert has run, so a screen that requeries on it
                // already finds the new row.
                EventBus.getDefault().post(new EventTypePhrase());// 发送刷新事件
                finish();
                break;
        }
    }
}
