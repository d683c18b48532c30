/*
 * Shows mall categories as a grid of tappable items in a flexbox panel and reports which one the
 * user picks. setData builds one item per category and keeps its TextView and its background
 * layout at the same index in two parallel lists. setSelected and the click handler use those
 * lists to restyle every item. A tap logs a report action, highlights the item, hides the panel
 * and posts the chosen index on the default EventBus, while show and dismiss animate the panel in
 * and out.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.entity.MallCategory;
import com.evdetec.patient.mall.event.EventMallAllClassify;
import com.evdetec.patient.mall.event.EventMallAllClassifyClose;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.common.widget.flexlayout.FlexboxLayout;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_mall_all_classify)
public class AllClassifyView extends LinearLayout {

    @ViewById
    FlexboxLayout mFlexBoxMallClassify;

    /**
     * Parallel to linearList: index i in both lists holds the title and the background of the i-th
     * category item, so both must always be added to together.
     */
    final List<TextView> textViewList = new ArrayList<>();
    final List<EffectColorLinearLayout> linearList = new ArrayList<>();

    public AllClassifyView(Context context) {
        super(context);
    }

    public AllClassifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Click(R.id.mLinearAllClassify)
    public void onClick(View view) {
        // Tapping the outer panel area closes it the same way a category tap does, including
        // posting the close event.
        switch (view.getId()) {
            case R.id.mLinearAllClassify:
                dismiss();
                break;
        }
    }


    /**
     * Appends to the flexbox and to both lists without clearing them, so a second call adds a
     * second set of items after the first. An empty list adds nothing and leaves no item selected.
     */
    public void setData(final ArrayList<MallCategory> mallCategories) {
        for (int i = 0; i < mallCategories.size(); i++) {
            View view = CommonUtility.UIUtility.inflate(getContext(), R.layout.item_mall_all_classify);
            // Each item is a third of the screen width, e.g. 360 px on a 1080 px screen, with its
            // height left to its content.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(CommonUtility.UIUtility.getScreenWidth(getContext()) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
            final TextView textView = ((TextView) view.findViewById(R.id.mTextItemTitle));
            final EffectColorLinearLayout mLinearItemTitle = (EffectColorLinearLayout) view.findViewById(R.id.mLinearItemTitle);

            // Copied to a final local so the click listener keeps this item's index rather than
            // reading the loop variable.
            final int categoryIndex = i;
            textView.setText(mallCategories.get(i).getTitle());
            textViewList.add(textView);
            linearList.add(mLinearItemTitle);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The report code depends on the tapped item: index 0 logs one action, a later
                    // item whose category id is 0 logs another, and any other item logs a third
                    // action that carries the category id as a string.
                    if (categoryIndex == 0) {
                        WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10053", "1002", 204));
                    } else {
                        if (mallCategories.get(categoryIndex).getId() == 0) {
                            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10053", "1002", 221));
                        } else {
                            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10053", "1002", 301, CommonUtility.formatString(mallCategories.get(categoryIndex).getId())));
                        }
                    }
                    // Resets every item to the unselected grey style before highlighting the
                    // tapped one, so only one item stays highlighted.
                    for (int i = 0; i < linearList.size(); i++) {
                        textViewList.get(i).setTextColor(getResources().getColor(R.color.c_666));
                        linearList.get(i).setBgColor(new int[]{Color.WHITE, getResources().getColor(R.color.c_e2e2e2)});
                        linearList.get(i).setIsBorder(true);
                    }
                    mLinearItemTitle.setBgColor(new int[]{getResources().getColor(R.color.theme_color), getResources().getColor(R.color.theme_color)});
                    textView.setTextColor(getResources().getColor(R.color.white));
                    // dismiss posts its close event before the selection event below, so
                    // subscribers see the panel closed first.
                    dismiss();
                    EventBus.getDefault().post(new EventMallAllClassify(categoryIndex));
                }
            });
            mFlexBoxMallClassify.addView(view, params);
            // Runs once per added item, so after the loop the first item is highlighted; the add
            // just above guarantees the lists hold at least one item when this runs.
            setSelected(0);
        }
    }

    /**
     * position must be below the number of items built by setData, otherwise the list lookups
     * throw IndexOutOfBoundsException. Unlike the click handler, it neither hides the panel nor
     * posts an event.
     */
    public void setSelected(int position) {
            for (int i = 0; i < linearList.size(); i++) {
                textViewList.get(i).setTextColor(getResources().getColor(R.color.c_666));
                linearList.get(i).setBgColor(new int[]{Color.WHITE, getResources().getColor(R.color.c_e2e2e2)});
                linearList.get(i).setIsBorder(true);
            }
            linearList.get(position).setBgColor(new int[]{getResources().getColor(R.color.theme_color), getResources().getColor(R.color.theme_color)});
            textViewList.get(position).setTextColor(getResources().getColor(R.color.white));
    }

    public void show() {
        CommonUtility.AnimationUtility.show(this, R.anim.push_up_in);
    }

    public void dismiss() {
        // Besides animating out, this tells subscribers through the default EventBus that the
        // panel closed.
        CommonUtility.AnimationUtility.hide(this, R.anim.push_up_out);
        EventBus.getDefault().post(new EventMallAllClassifyClose());
    }
}
