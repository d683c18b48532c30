/*
 * Subclass that wires GuideViewInput through AndroidAnnotations. The constructors run init_(),
 * which inflates the layout via inject() while this view is registered with its own notifier. The
 * first onFinishInflate() calls onViewChanged(), which looks up the two guide images and then runs
 * afterViews(). build() creates an instance in code and makes that call itself.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuideViewInput_
    extends GuideViewInput
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the image lookup and afterViews() run once, if onFinishInflate is invoked again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GuideViewInput_(Context context) {
        super(context);
        init_();
    }

    public GuideViewInput_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static GuideViewInput build(Context context) {
        GuideViewInput_ instance = new GuideViewInput_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is current only during inject(), then the previous one is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong type argument fails at the caller's assignment, not here.
        return ((T) findViewById(id));
    }

    public static GuideViewInput build(Context context, AttributeSet attrs) {
        GuideViewInput_ instance = new GuideViewInput_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both images are assigned before afterViews(), so onClick can use them; each is null if
        // the layout lacks that id.
        mImageGuide1 = ((ImageView) hasViews.internalFindViewById(R.id.mImageGuide1));
        mImageGuide2 = ((ImageView) hasViews.internalFindViewById(R.id.mImageGuide2));
        afterViews();
    }

}
