/*
 * Concrete header view whose constructors run the parent's afterInject so the header layout is
 * inflated, and whose onFinishInflate notifies view-changed listeners once. The build methods
 * create an instance in code and call onFinishInflate themselves, since no inflater does it for
 * them.
 */
package com.alnedex.pd.patient.view;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseSportPlanHeaderView_
  extends ChooseSportPlanHeaderView
  implements HasViews
{
  /**
   * Ensures listeners are notified at most once, even if onFinishInflate is called again.
   */
  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public ChooseSportPlanHeaderView_(Context context)
  {
    super(context);
    init_();
  }

  public ChooseSportPlanHeaderView_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init_();
  }

  public static ChooseSportPlanHeaderView build(Context context)
  {
    ChooseSportPlanHeaderView_ instance = new ChooseSportPlanHeaderView_(context);
    instance.onFinishInflate();
    return instance;
  }

  public static ChooseSportPlanHeaderView build(Context context, AttributeSet attrs)
  {
    ChooseSportPlanHeaderView_ instance = new ChooseSportPlanHeaderView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  private void init_()
  {
    // This view's notifier is current while afterInject runs, so registrations made during
    // inflation land here; the previous notifier is then restored for any enclosing construction.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    afterInject();
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public void onFinishInflate()
  {
    if (!this.alreadyInflated_)
    {
      this.alreadyInflated_ = true;
      this.onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
