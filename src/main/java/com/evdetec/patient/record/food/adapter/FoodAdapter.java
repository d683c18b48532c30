/*
 * Binds Food entities to list rows: the adapter hands its holder class to TAdapter, each holder
 * inflates an item_food row and caches four child views, and populateItemView fills them for a
 * position. The name comes straight from the entity, while the icon and the recommendation dot and
 * text depend on JSON parsed from the entity's content string.
 */
package com.evdetec.patient.record.food.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.food.activity.FoodDetailActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.pd.db.entity.Food;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FoodAdapter  extends TAdapter<Food>{
    public FoodAdapter(Activity context) {
        super(context, FoodViewHolder.class);
    }

    class FoodViewHolder extends TAdapter<Food>.ViewHolderObj{
        public ImageLoaderView mImgFoodIcon;
        public ImageView  mImgRecommendPoint;
        public TextView  mTextFoodName;
        public TextView  mTextEatRecommend;
        @Override
        protected void populateItemView(View convertView, Food food, int position) {
            mTextFoodName.setText(food.getName());
            // The name is set before parsing, so a row whose content is null or not valid JSON
            // still shows its name; the exception is only printed, and the icon and recommendation
            // views keep whatever they last held.
            try {
                JSONObject mJsonObject = new JSONObject(food.getContent());
                if (mJsonObject.has("picture")) {
                    mImgFoodIcon.loadImage(mJsonObject.getString("picture"));
                }
                // Gets the parsed object whether or not it had a picture key.
                FoodDetailActivity.operateData(mJsonObject,mImgRecommendPoint,mTextEatRecommend);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected View createViewAndMapHolder() {
            View rootview = mInflater.inflate(R.layout.item_food,null);
            mImgFoodIcon=(ImageLoaderView)rootview.findViewById(R.id.img_food_icon);
            mImgRecommendPoint=(ImageView)rootview.findViewById(R.id.img_recomend_point);
            mTextFoodName=(TextView)rootview.findViewById(R.id.text_food_name);
            mTextEatRecommend=(TextView)rootview.findViewById(R.id.text_eat_recommend);
            return rootview;
        }
    }
}
