/*
 * Shows one food entry by filling its own layout into this NormalFoodView subclass, looking up the
 * child views by id and sending clicks from three of them to the parent's onClick. The constructor
 * calls init_, which registers this view as a listener on its own notifier. onFinishInflate then
 * inflates the layout once and fires that notifier, so onViewChanged runs and binds the fields.
 * build makes an instance in code and calls onFinishInflate itself, so the returned view already
 * has its children and fields set.
 */
package com.evdetec.patient.record.food.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectImgButton;
import com.alnedex.common.widget.effect.layout.EffectColorRelativeLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("InflateParams")
public final class NormalFoodView_ extends NormalFoodView implements HasViews, OnViewChangedListener {

  /**
   * Makes repeat calls to onFinishInflate skip inflation and notification and only run the
   * parent's onFinishInflate.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public NormalFoodView_(Context context) {
    super(context);
    init_();
  }

  /**
   * Code-created views get no inflation callback, so build calls onFinishInflate itself before
   * returning.
   */
  public static NormalFoodView build(Context context) {
    NormalFoodView_ instance = new NormalFoodView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // Passing this as the root adds the layout's children to this view, which lets
      // internalFindViewById find them.
      inflate(getContext(), R.layout.view_pager_food, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    // Runs on every call, after the fields are bound on the first one, so the parent's
    // onFinishInflate can use them.
    super.onFinishInflate();
  }

  private void init_() {
    // registerOnViewChangedListener adds to whichever notifier is current, so this one is swapped
    // in just for the call. The previous notifier is then restored, which leaves it current for
    // other code.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any lookup returns null if the id is missing from the layout; only the three clickable views
    // are null-checked before use.
    mTextNormalEat = (TextView) hasViews.internalFindViewById(R.id.text_normal_eat);
    mTextNormalTime = (TextView) hasViews.internalFindViewById(R.id.text_time);
    mTextHeatValueNormal = (TextView) hasViews.internalFindViewById(R.id.text_heat_value);
    mLayoutDataNormal = (LinearLayout) hasViews.internalFindViewById(R.id.ll_data_normal);
    mEffectLayoutAddMoreFood = (EffectColorRelativeLayout) hasViews.internalFindViewById(R.id.effectLayout_add_more_food);
    mImageLoaderNormal = (ImageLoaderView) hasViews.internalFindViewById(R.id.imageloader_food);
    mTextSugarValueNormal = (TextView) hasViews.internalFindViewById(R.id.text_suger_value);
    mTextFoodName = (TextView) hasViews.internalFindViewById(R.id.text_yinshi_name);
    mEffectBtnAddEat = (EffectImgButton) hasViews.internalFindViewById(R.id.effectbtn_add);
    // All three listeners pass the clicked view on unchanged, so the parent's single onClick
    // receives the view that was clicked.
    if (mEffectBtnAddEat != null) {
      mEffectBtnAddEat.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          NormalFoodView_.this.onClick(view);
        }
      });
    }
    if (mLayoutDataNormal != null) {
      mLayoutDataNormal.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          NormalFoodView_.this.onClick(view);
        }
      });
    }
    if (mEffectLayoutAddMoreFood != null) {
      mEffectLayoutAddMoreFood.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          NormalFoodView_.this.onClick(view);
        }
      });
    }
  }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (T) findViewById(id);
    }
}
