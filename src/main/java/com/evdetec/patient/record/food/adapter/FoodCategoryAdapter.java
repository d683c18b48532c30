/*
 * Shows FoodCategory entities as list rows whose whole view is an ItemLayout inflated from
 * item_food_category, with each category's name written into its left text.
 */
package com.evdetec.patient.record.food.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.db.entity.FoodCategory;

@SuppressLint("InflateParams")
public class FoodCategoryAdapter extends TAdapter<FoodCategory> {
    public FoodCategoryAdapter(Activity context) {
        super(context, FoodCategoryViewHolder.class);
    }

    class FoodCategoryViewHolder extends TAdapter<FoodCategory>.ViewHolderObj {
        ItemLayout mItemLayout;

        @Override
        protected void populateItemView(View convertView, FoodCategory item, int position) {
            mItemLayout.getTextLeft1().setText(item.getName());
        }

        @Override
        protected View createViewAndMapHolder() {

            // The layout's root must be an ItemLayout or this cast throws; keeping the root itself
            // as the field lets populateItemView reach its text with no further lookup.
            mItemLayout = (ItemLayout) mInflater.inflate(R.layout.item_food_category, null);

            return mItemLayout;
        }
    }
}
