package com.alnedex.pd.sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A panel of the chat keyboard that offers items of type T; a tap on an item goes to the
 * {@link FuncOnItemClickListener}.
 */
public abstract class BaseFuncView<T> extends RelativeLayout {

    /**
     * Told which item of the panel was tapped.
     */
    public interface FuncOnItemClickListener<T> {
        void onFuncItemClickListener(T t);
    }

    protected FuncOnItemClickListener<T> mFuncOnItemClickListener;

    public BaseFuncView(Context context) {
        super(context);
    }

    public BaseFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFuncOnItemClickListener(FuncOnItemClickListener<T> listener) {
        mFuncOnItemClickListener = listener;
    }
}
