package com.alnedex.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnedex.common.R;

/**
 * The app's dialog: an optional title, a message and two buttons, cancel on the left and OK on
 * the right (or OK alone, see {@link #hideCancelBtn()}).
 * <p>
 * A button click runs the listener given for it, if any, and then closes the dialog.
 */
public class DialogExt extends Dialog {

    private TextView mTextTitle;
    private TextView mTextMessage;
    private Button mBtnOK;
    private Button mBtnCancel;
    private View mViewButtonDivider;
    private View.OnClickListener mOKListener;
    private View.OnClickListener mCancelListener;

    public DialogExt(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_ext);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mTextTitle = (TextView) findViewById(R.id.text_dialog_title);
        mTextMessage = (TextView) findViewById(R.id.text_dialog_message);
        mBtnOK = (Button) findViewById(R.id.btn_dialog_ok);
        mBtnCancel = (Button) findViewById(R.id.btn_dialog_cancel);
        mViewButtonDivider = findViewById(R.id.view_dialog_button_divider);
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOKListener != null) {
                    mOKListener.onClick(v);
                }
                dismiss();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    /** Builds the dialog with this title (none if empty) and message. */
    public DialogExt(Context context, CharSequence title, CharSequence message) {
        this(context);
        setTitle(title);
        setMessage(message);
    }

    /** The title above the message; an empty title hides it. */
    @Override
    public void setTitle(CharSequence title) {
        mTextTitle.setText(title);
        mTextTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        mTextMessage.setText(message);
    }

    /** Leaves OK as the only button (a tip rather than a question). */
    public void hideCancelBtn() {
        mBtnCancel.setVisibility(View.GONE);
        mViewButtonDivider.setVisibility(View.GONE);
    }

    public Button getOKBtn() {
        return mBtnOK;
    }

    public Button getCancelBtn() {
        return mBtnCancel;
    }

    /** What OK does before the dialog closes. */
    public void setOnClickListener(View.OnClickListener okListener) {
        mOKListener = okListener;
    }

    /** What OK and cancel do before the dialog closes. */
    public void setOnClickListener(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        mOKListener = okListener;
        mCancelListener = cancelListener;
    }
}
