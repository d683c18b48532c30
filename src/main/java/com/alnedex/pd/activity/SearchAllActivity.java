/*
 * Searches as the user types. Each edit of the field clears the article list, then fills foods and
 * medicines at once from the local database: names that hold the word, at most MAX_RESULTS of
 * each. It then sends the server query for the word. onSuccess fills articles only when the
 * answer's object equals the word now in mWord, so an answer for older text is ignored. showNoData
 * runs after the local fill and again after the answer, so the "no data" text follows whichever
 * sections are visible at that moment.
 */
package com.alnedex.pd.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.FoodDao;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.pd.view.search.ArticleSearchItemView;
import com.alnedex.pd.view.search.ArticleSearchItemView_;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Searches the knowledge book as the user types: articles (the server's
 * /weitang/knowledge/query/knowledges/list), and the foods and medicines of the local database
 * whose names hold the word, each kind under its heading (a kind with nothing found is hidden).
 * A found article opens when tapped.
 */
@EActivity(R.layout.activity_pd_search_all)
public class SearchAllActivity extends PDBaseActivity {

    /** At most this many of each kind are shown. */
    static final int MAX_RESULTS = 10;

    @ViewById
    EditText mEditSearch;
    @ViewById
    View mLayoutArticles, mLayoutFoods, mLayoutMedicines;
    @ViewById
    LinearLayout mLinearArticles, mLinearFoods, mLinearMedicines;
    @ViewById
    TextView mTextNoData;

    /**
     * The word of the latest search; onSuccess drops any answer whose object differs from it.
     */
    private String mWord;

    @AfterViews
    void initView() {
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means outer spaces change nothing, and a field of only spaces counts as
                // empty.
                search(s.toString().trim());
            }
        });
    }

    @Click
    void mTextCancel() {
        finish();
    }

    private void search(String word) {
        mWord = word;
        // Articles are cleared and hidden first, so an old list never stays beside new local
        // results while the request is pending; only onSuccess shows them again.
        mLinearArticles.removeAllViews();
        mLayoutArticles.setVisibility(View.GONE);
        // Empty word: every section and the no-data text are hidden, and no query or request is
        // made. mWord is still set to "", so a pending answer for the earlier word is dropped.
        if (TextUtils.isEmpty(word)) {
            mLayoutFoods.setVisibility(View.GONE);
            mLayoutMedicines.setVisibility(View.GONE);
            mTextNoData.setVisibility(View.GONE);
            return;
        }
        // The word is wrapped in % on both sides, so "rice" gives "%rice%" and matches names that
        // hold it anywhere.
        showFoods(mApplication.getDaoSession().getFoodDao().queryBuilder()
                .where(FoodDao.Properties.Name.like(CommonUtility.formatString("%", word, "%")))
                .limit(MAX_RESULTS).list());
        // A medicine matches by either its general or its business name.
        showMedicines(mApplication.getDaoSession().getMedicineDao().queryBuilder()
                .whereOr(MedicineDao.Properties.GeneralName.like(CommonUtility.formatString("%", word, "%")),
                        MedicineDao.Properties.BusinessName.like(CommonUtility.formatString("%", word, "%")))
                .limit(MAX_RESULTS).list());
        // Articles are always hidden at this point, so the text shows exactly when no food or
        // medicine matched; onSuccess checks again once articles arrive.
        showNoData();
        Params params = NetUtility.getJSONGetMap();
        params.put("keyWord", word);
        // The first page: from 0, at most MAX_RESULTS articles.
        params.put("start", 0);
        params.put("limit", MAX_RESULTS);
        mRequestInterceptor.request(activity, word, "/weitang/knowledge/query/knowledges/list", params, this, R.id.request_1, false, false);
    }

    private void showFoods(List<Food> foods) {
        mLinearFoods.removeAllViews();
        for (Food food : foods) {
            // A row reads the name, four spaces, then the energy per 100 grams.
            addRow(mLinearFoods, CommonUtility.formatString(food.getName(), "    ", food.getEnergyKal(), "大卡/100克"));
        }
        mLayoutFoods.setVisibility(foods.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showMedicines(List<Medicine> medicines) {
        mLinearMedicines.removeAllViews();
        for (Medicine medicine : medicines) {
            // With no business name the row is the general name alone; otherwise general "A" and
            // business "B" give "A（B）".
            addRow(mLinearMedicines, TextUtils.isEmpty(medicine.getBusinessName()) ? medicine.getGeneralName()
                    : CommonUtility.formatString(medicine.getGeneralName(), "（", medicine.getBusinessName(), "）"));
        }
        mLayoutMedicines.setVisibility(medicines.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void addRow(LinearLayout parent, String text) {
        TextView row = (TextView) CommonUtility.UIUtility.inflate(activity, R.layout.item_pd_search_text);
        row.setText(text);
        parent.addView(row);
    }

    private void showNoData() {
        boolean nothing = mLayoutArticles.getVisibility() == View.GONE && mLayoutFoods.getVisibility() == View.GONE
                && mLayoutMedicines.getVisibility() == View.GONE;
        mTextNoData.setVisibility(nothing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // An answer for a word typed over since is dropped.
        if (event.getTag() != R.id.request_1 || !TextUtils.equals((String) event.getObject(), mWord)) {
            return;
        }
        List<KnowledgeInfo> articles = CommonUtility.JSONObjectUtility.convertJSONArray2Array(
                event.getData().optJSONArray("itemList"), KnowledgeInfo.class);
        mLinearArticles.removeAllViews();
        for (int i = 0; i < articles.size(); i++) {
            ArticleSearchItemView view = ArticleSearchItemView_.build(activity);
            // The first article's line is hidden, so the list starts without a divider above it.
            if (i == 0) {
                view.hideLine();
            }
            view.setData(articles.get(i), mWord);
            mLinearArticles.addView(view);
        }
        mLayoutArticles.setVisibility(articles.isEmpty() ? View.GONE : View.VISIBLE);
        showNoData();
    }
}
