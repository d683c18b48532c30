package com.alnedex.pd.sj.keyboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;

/**
 * The chat screens' input bar. From left to right: a switch between typing and the hold-to-talk
 * button, the text field (or that button), the emoticon button, and the "+" button, which the
 * send button replaces while the field holds text. Under the bar a panel opens for the emoticons
 * (a tap puts one into the field at the cursor) or for the function views added with
 * {@link #addFuncView(View)}; the same button again, or {@link #hideAllFuncView()}, closes it.
 * What the send and talk buttons do is up to the chat screen (getBtnSend, getBtnVoice).
 */
public class XhsEmoticonsKeyBoard extends LinearLayout implements View.OnClickListener {

    /** The emoticons offered: Unicode emoji, which any text view draws. */
    public static final String[] EMOTICONS = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05", "\uD83D\uDE06",
            "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE0F", "\uD83D\uDE12",
            "\uD83D\uDE14", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE31", "\uD83D\uDE37",
            "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764\uFE0F", "\uD83C\uDF39", "\uD83D\uDCAA", "\uD83C\uDF89"};

    private final TextView mBtnVoiceOrText;
    private final EditText mEtChat;
    private final Button mBtnVoice;
    private final Button mBtnSend;
    private final View mBtnMultimedia;
    private final View mLayoutFuncPanel;
    private final GridView mGridEmoticons;
    private final FrameLayout mLayoutFuncViews;

    public XhsEmoticonsKeyBoard(Context context) {
        this(context, null);
    }

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        CommonUtility.UIUtility.inflate(R.layout.view_pd_emoticons_keyboard, this);
        mBtnVoiceOrText = (TextView) findViewById(R.id.mBtnVoiceOrText);
        mEtChat = (EditText) findViewById(R.id.mEtChat);
        mBtnVoice = (Button) findViewById(R.id.mBtnVoice);
        mBtnSend = (Button) findViewById(R.id.mBtnSend);
        mBtnMultimedia = findViewById(R.id.mBtnMultimedia);
        mLayoutFuncPanel = findViewById(R.id.mLayoutFuncPanel);
        mGridEmoticons = (GridView) findViewById(R.id.mGridEmoticons);
        mLayoutFuncViews = (FrameLayout) findViewById(R.id.mLayoutFuncViews);

        mBtnVoiceOrText.setOnClickListener(this);
        findViewById(R.id.mBtnFace).setOnClickListener(this);
        mBtnMultimedia.setOnClickListener(this);
        mEtChat.setOnClickListener(this);

        mGridEmoticons.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, EMOTICONS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(24);
                return view;
            }
        });
        mGridEmoticons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int start = Math.max(mEtChat.getSelectionStart(), 0);
                int end = Math.max(mEtChat.getSelectionEnd(), 0);
                mEtChat.getText().replace(Math.min(start, end), Math.max(start, end), EMOTICONS[position]);
            }
        });

        mEtChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean hasText = s.length() > 0;
                mBtnSend.setVisibility(hasText ? VISIBLE : GONE);
                mBtnMultimedia.setVisibility(hasText ? GONE : VISIBLE);
            }
        });
    }

    /** The text field. */
    public EditText getEtChat() {
        return mEtChat;
    }

    /** The send button, shown while the field holds text. */
    public Button getBtnSend() {
        return mBtnSend;
    }

    /** The hold-to-talk button, shown instead of the field in voice mode. */
    public Button getBtnVoice() {
        return mBtnVoice;
    }

    /** Puts view (e.g. a {@link com.alnedex.pd.sj.keyboard.widget.SimpleAppsGridView}) in the panel the "+" button opens. */
    public void addFuncView(View view) {
        mLayoutFuncViews.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /** Closes the emoticon or function panel. */
    public void hideAllFuncView() {
        mLayoutFuncPanel.setVisibility(GONE);
    }

    /** Whether the emoticon or function panel is open. */
    public boolean isFuncViewShown() {
        return mLayoutFuncPanel.getVisibility() == VISIBLE;
    }

    /** With gone, the switch between typing and talking is hidden (typing only). */
    public void isGoneBtnVoiceOrText(boolean gone) {
        mBtnVoiceOrText.setVisibility(gone ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mBtnVoiceOrText) {
            setVoiceMode(mBtnVoice.getVisibility() != VISIBLE);
            hideAllFuncView();
        } else if (id == R.id.mBtnFace) {
            togglePanel(mGridEmoticons, mLayoutFuncViews);
        } else if (id == R.id.mBtnMultimedia) {
            togglePanel(mLayoutFuncViews, mGridEmoticons);
        } else if (id == R.id.mEtChat) {
            hideAllFuncView();
        }
    }

    /** Shows the hold-to-talk button (voice) or the text field, and names the other mode on the switch. */
    private void setVoiceMode(boolean voice) {
        mBtnVoice.setVisibility(voice ? VISIBLE : GONE);
        mEtChat.setVisibility(voice ? GONE : VISIBLE);
        mBtnVoiceOrText.setText(voice ? R.string.pd_view_keyboard_text : R.string.pd_view_keyboard_voice);
    }

    /** Opens the panel on show (hiding other), or closes it when show is already open. */
    private void togglePanel(View show, View other) {
        if (isFuncViewShown() && show.getVisibility() == VISIBLE) {
            hideAllFuncView();
            return;
        }
        setVoiceMode(false);
        show.setVisibility(VISIBLE);
        other.setVisibility(GONE);
        mLayoutFuncPanel.setVisibility(VISIBLE);
    }
}
