/*
 * Searches the local food table by name as the user types and lists the matches with the same
 * adapter as the category list. Each text change runs a fresh substring query, and its results
 * replace mFoods. The list or the empty-state image is then shown, depending on whether anything
 * matched. The adapter is created lazily on the first non-empty result. A tapped food opens the
 * detail screen in preview mode, or the add-record screen otherwise.
 */
package com.evdetec.patient.record.food.activity;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.record.food.adapter.FoodAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.FoodDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_rcd_food_search)
public class FoodSearchActivity extends WBaseActivity {
    @ViewById(R.id.edit_keyword)
    EditText mEditSearch;
    FoodDao mFoodDao;
    @ViewById(R.id.listview_food_category_library)
    ListView mListViewFoodCategoryLibrary;
    ArrayList<Food> mFoods = new ArrayList<>();
    @ViewById(R.id.img_empty_tip)
    ImageView mImgEmptyTip;
    @Extra
    boolean isPreview;

    private FoodAdapter adapter;

    @AfterViews
    void initData() {
        mFoodDao = mApplication.getDaoSession().getFoodDao();
        // The keyboard opens on the search field at start, and nothing is listed until the first
        // text change.
        CommonUtility.UIUtility.showKeyboard(mEditSearch);
    }

    @AfterTextChange(R.id.edit_keyword)
    void onTextChange(Editable editable, TextView textView) {
        searchData(editable.toString());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text_cancel:
                finish();
                break;
        }
    }

    void searchData(String foodName) {
        QueryBuilder<Food> qb = mFoodDao.queryBuilder();
        // The keyword is wrapped in % for a contains match, so an empty keyword becomes %% and
        // matches every non-null name. Any % or _ the user types also acts as a wildcard.
        List<Food> mList = qb.where(FoodDao.Properties.Name.like("%" + foodName + "%")).list();
        // The list is cleared before the size check, so a search with no matches leaves no stale
        // results in the backing list.
        mFoods.clear();
        if (mList.size() > 0) {
            mFoods.addAll(mList);
            // The adapter is created only once results exist, so the list has no adapter until the
            // first search with matches.
            if (CommonUtility.Utility.isNull(adapter)) {
                adapter = new FoodAdapter(activity);
                mListViewFoodCategoryLibrary.setAdapter(adapter);
            }
            adapter.updateData(mFoods);
            mImgEmptyTip.setVisibility(View.GONE);
            mListViewFoodCategoryLibrary.setVisibility(View.VISIBLE);
        } else {
            mImgEmptyTip.setVisibility(View.VISIBLE);
            mListViewFoodCategoryLibrary.setVisibility(View.GONE);
        }
    }

    @ItemClick(R.id.listview_food_category_library)
    void onItemClick(Food food) {
        if (isPreview) {
            FoodDetailActivity_.intent(activity).mFood(food).start();
        } else {
            AddFoodRcdActivity_.intent(activity).mFood(food).start();
        }
    }
}
