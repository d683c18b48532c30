/*
 * Extends PropertyChangeView with dependency setup and click wiring driven by the
 * androidannotations notifier API. Every constructor runs init_, which registers this view as a
 * listener on its own notifier and fills mApiProcess and mSyncService from the ApiProcess_ and
 * SyncService_ instance getters. The first onFinishInflate call fires that notifier, so
 * onViewChanged binds the save and update buttons to mBtnSave and mBtnUpdate and then runs
 * afterView. The static build factories construct the view and call onFinishInflate themselves, so
 * a view made in code gets the same wiring as one inflated from a layout.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.mainpage.i.ViewClickCallback;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.pd.sync.service.SyncService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PropertyChangeView_
  extends PropertyChangeView
  implements HasViews, OnViewChangedListener
{
  /**
   * Guards the notifier call so listeners are bound and afterView runs at most once, even when
   * onFinishInflate is called again.
   */
  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public PropertyChangeView_(Context context)
  {
    super(context);
    init_();
  }

  public PropertyChangeView_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init_();
  }

  public PropertyChangeView_(Context context, ViewClickCallback viewClickCallback)
  {
    super(context, viewClickCallback);
    init_();
  }

  public static PropertyChangeView build(Context context)
  {
    PropertyChangeView_ instance = new PropertyChangeView_(context);
    instance.onFinishInflate();
    return instance;
  }

  public static PropertyChangeView build(Context context, ViewClickCallback viewClickCallback)
  {
    PropertyChangeView_ instance = new PropertyChangeView_(context, viewClickCallback);
    instance.onFinishInflate();
    return instance;
  }

  public static PropertyChangeView build(Context context, AttributeSet attrs)
  {
    PropertyChangeView_ instance = new PropertyChangeView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  private void init_()
  {
    // Swaps in this view's notifier so the registration below lands on it, and keeps the previous
    // notifier to restore at the end so an enclosing one is left as it was.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.mApiProcess = ApiProcess_.getInstance_(getContext());
    this.mSyncService = SyncService_.getInstance_(getContext());
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }

  public void onFinishInflate()
  {
    if (!this.alreadyInflated_)
    {
      this.alreadyInflated_ = true;
      this.onViewChangedNotifier_.notifyViewChanged(this);
    }
    // The parent's onFinishInflate runs on every call, after the first-time binding above.
    super.onFinishInflate();
  }

  public void onViewChanged(HasViews hasViews)
  {
    View saveButton = hasViews.internalFindViewById(R.id.mBtnSave);
    View updateButton = hasViews.internalFindViewById(R.id.mBtnUpdate);
    // A layout missing either button just skips that listener instead of failing.
    if (saveButton != null)
      saveButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          PropertyChangeView_.this.mBtnSave();
        }
      });
    if (updateButton != null)
      updateButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          PropertyChangeView_.this.mBtnUpdate();
        }
      });
    // afterView runs only after both listeners are bound, so it can rely on the buttons being
    // wired.
    afterView();
  }
}
