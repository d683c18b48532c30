package com.alnedex.common.widget.searchview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.common.R;

/**
 * A search bar: a back button, the query field, a clear button and (if wanted) a voice button.
 * As a menu item ({@link #VERSION_MENU_ITEM}) it is hidden until {@link #open(boolean)} and hides
 * again on {@link #close(boolean)}; as a toolbar ({@link #VERSION_TOOLBAR}) it always shows.
 * Typing is reported to the {@link OnQueryTextListener}, opening and closing to the
 * {@link OnOpenCloseListener}.
 */
public class SearchView extends FrameLayout {

    /** Always on the screen. */
    public static final int VERSION_TOOLBAR = 1000;
    /** Shown only while open. */
    public static final int VERSION_MENU_ITEM = 1001;
    /** Request code of the voice search started from the voice button. */
    public static final int SPEECH_REQUEST_CODE = 4000;

    private static final long ANIMATION_DURATION = 300;

    /**
     * Told when the search bar opens or closes.
     */
    public interface OnOpenCloseListener {
        void onClose();

        void onOpen();
    }

    /**
     * Told of the query: each change while typing, and when it is sent with the keyboard's search
     * key. Returning true means the listener has dealt with it.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private EditText mEditQuery;
    private ImageView mImageClear;
    private ImageView mImageVoice;
    private int mVersion = VERSION_TOOLBAR;
    private boolean mVoice = true;
    private boolean mIsOpen;
    private OnOpenCloseListener mOnOpenCloseListener;
    private OnQueryTextListener mOnQueryTextListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_common_search_view, this, true);
        mEditQuery = (EditText) findViewById(R.id.edit_search_query);
        mImageClear = (ImageView) findViewById(R.id.img_search_clear);
        mImageVoice = (ImageView) findViewById(R.id.img_search_voice);
        findViewById(R.id.img_search_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        mImageClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditQuery.setText("");
            }
        });
        mImageVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
            }
        });
        mEditQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtons();
                if (mOnQueryTextListener != null) {
                    mOnQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        updateButtons();
    }

    /** {@link #VERSION_TOOLBAR} or {@link #VERSION_MENU_ITEM}. */
    public void setVersion(int version) {
        mVersion = version;
        if (version == VERSION_MENU_ITEM && !mIsOpen) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /** Whether the voice button is offered (while the query is empty). */
    public void setVoice(boolean voice) {
        mVoice = voice;
        updateButtons();
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        mOnOpenCloseListener = listener;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryTextListener = listener;
    }

    /** Shows the bar (fading in if animate) with the keyboard on the query field. */
    public void open(boolean animate) {
        mIsOpen = true;
        setVisibility(VISIBLE);
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(null);
        }
        mEditQuery.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditQuery, InputMethodManager.SHOW_IMPLICIT);
        }
        if (mOnOpenCloseListener != null) {
            mOnOpenCloseListener.onOpen();
        }
    }

    /** Empties the query, puts the keyboard away and, as a menu item, hides the bar (fading out if animate). */
    public void close(boolean animate) {
        mIsOpen = false;
        mEditQuery.setText("");
        mEditQuery.clearFocus();
        hideKeyboard();
        if (mVersion == VERSION_MENU_ITEM) {
            if (animate) {
                animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsOpen) {
                            setVisibility(GONE);
                        }
                        setAlpha(1f);
                    }
                });
            } else {
                setVisibility(GONE);
            }
        }
        if (mOnOpenCloseListener != null) {
            mOnOpenCloseListener.onClose();
        }
    }

    private void submit() {
        String query = mEditQuery.getText().toString();
        if (mOnQueryTextListener != null && mOnQueryTextListener.onQueryTextSubmit(query)) {
            return;
        }
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditQuery.getWindowToken(), 0);
        }
    }

    private void updateButtons() {
        boolean empty = mEditQuery.length() == 0;
        mImageClear.setVisibility(empty ? GONE : VISIBLE);
        mImageVoice.setVisibility(empty && mVoice ? VISIBLE : GONE);
    }

    /** Asks the system's speech recognizer for the query; the host activity gets the result. */
    private void startVoiceSearch() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            try {
                ((Activity) context).startActivityForResult(intent, SPEECH_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                // No speech recognizer on this device.
            }
        }
    }
}
