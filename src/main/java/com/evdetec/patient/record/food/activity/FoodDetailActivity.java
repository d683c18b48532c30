/*
 * Shows the detail screen for one Food passed in as an intent extra. The name goes to the title
 * bar and the header. The food's content string is parsed as JSON to fill the picture, the
 * eating-recommendation badge and the nutrition fields. Each numeric field is written only when
 * its key is present, so a missing key leaves that view's layout text in place. Because
 * operateData is public and static, it can render the same badge into any ImageView and TextView
 * without an instance of this screen. The glycemic help button opens a web page in the in-app
 * viewer.
 */
package com.evdetec.patient.record.food.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectImgButton;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.db.entity.Food;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_food_detail)
public class FoodDetailActivity extends WBaseActivity {
    /**
     * These are values of the JSON recommend_type field that operateData maps to an icon and a
     * label; any other value keeps the default icon and an empty label.
     */
    public static final int FOOD_RECOMMEND_EAT_TYPE_NORMAL = 13;
    public static final int FOOD_RECOMMEND_EAT_TYPE_LESS = 14;
    public static final int FOOD_RECOMMEND_EAT_TYPE_MORE = 12;
    public static final int FOOD_RECOMMEND_EAT_TYPE_NO_COMMEND = 15;
    @ViewById(R.id.img_food_icon)
    ImageLoaderView mImgFoodIcon;
    @ViewById(R.id.text_food_name)
    TextView mTextFoodName;
    @ViewById(R.id.text_recommend_eat_method)
    TextView mTextRecommendEatMethod;
    @ViewById(R.id.text_nengliang)
    TextView mTextNengliang;
    @ViewById(R.id.text_tanshuihuahewu)
    TextView mTextTanshuihuahewu;
    @ViewById(R.id.text_zhifang)
    TextView mTextZhifang; //脂肪
    @ViewById(R.id.text_danbaizhi)
    TextView mTextDanbaizhi; //蛋白质
    @ViewById(R.id.text_shanshixianwei)
    TextView mTextShanshixianwei; //膳食纤维

    @ViewById(R.id.text_xuetang_shengchengzhishu)
    TextView mTextXuetangShengchengzhishu; //血糖生成指数
    @ViewById(R.id.text_xuetang_shengchengfuhe)
    TextView mTextXuetangShengchengfuhe; //血糖生成负荷

    @ViewById(R.id.img_recomend_point)
    EffectImgButton mImgRecommendPoint;
    @ViewById(R.id.text_eat_recommend)
    TextView mTextEatRecommend;

    /**
     * This is injected from the launching intent and read at once by initData, so it must be
     * supplied by every caller.
     */
    @Extra
    Food mFood;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle(mFood.getName());

        mTextFoodName.setText(mFood.getName());

        JSONObject jsonObject;
        try {
            // The content must be a JSON object with a picture key, because picture is read with
            // getString before anything else. If parsing fails or picture is missing, the
            // JSONException is only logged and every later field keeps its layout default.
            jsonObject = new JSONObject(mFood.getContent());
            mImgFoodIcon.loadImage(jsonObject.getString("picture"));

            // This runs before the nutrition fields and catches its own exceptions, so a bad
            // recommend_type cannot stop them from being filled.
            operateData(jsonObject,mImgRecommendPoint,mTextEatRecommend);

            // The has() check only guards a missing key. A present value that is not numeric still
            // throws, and the fields after it are skipped.
            if (jsonObject.has("energy_kal")) {
                double nengliang = jsonObject.getDouble("energy_kal");
                setFloat1Text(mTextNengliang, nengliang, "千卡");
            }
            if (jsonObject.has("carbohydrate_per")) {
                double tanshuihuahewu = jsonObject.getDouble("carbohydrate_per");
                setFloat1Text(mTextTanshuihuahewu, tanshuihuahewu, "克");
            }
            if (jsonObject.has("protein_per")) {
                double danbaizhi = jsonObject.getDouble("protein_per");
                setFloat1Text(mTextDanbaizhi, danbaizhi, "克");
            }
            if (jsonObject.has("fat_per")) {
                double zhifang = jsonObject.getDouble("fat_per");
                setFloat1Text(mTextZhifang, zhifang, "克");
            }
            if (jsonObject.has("dietary_fiber_per")) {
                double shanshixianwei = jsonObject.getDouble("dietary_fiber_per");
                setFloat1Text(mTextShanshixianwei, shanshixianwei, "克");
            }
            if (jsonObject.has("gi_index")) {
                double xuetangshengchengzhishu = jsonObject.getDouble("gi_index");
                // Glycemic index and load have no unit, so an empty suffix is passed.
                setFloat1Text(mTextXuetangShengchengzhishu, xuetangshengchengzhishu, "");
            }
            if (jsonObject.has("gl_load")) {
                double xuetangshengchengfuhe = jsonObject.getDouble("gl_load");
                setFloat1Text(mTextXuetangShengchengfuhe, xuetangshengchengfuhe, "");
            }
            if (jsonObject.has("eat_method")) {
                String tuijianchifa = jsonObject.getString("eat_method");
                // When isNull reports the method as missing, a dash is shown instead of blank
                // text.
                mTextRecommendEatMethod.setText(CommonUtility.Utility.isNull(tuijianchifa) ? "-" : tuijianchifa);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void setFloat1Text(TextView textView, double value, String unit) {
        // The value is rounded to one decimal and the unit is appended directly, e.g. 52.36 with
        // the grams suffix becomes "52.4" followed by that suffix. No Locale is given, so the
        // device's default locale sets the decimal separator.
        textView.setText(String.format("%.1f%s", value, unit));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.effectBtn_xuetangyingxiang:
                WebViewHelpActivity.go2Page(activity, "血糖生成指数和食物...", "http://www.healthapp.example/m/tips.php?id=5");
                break;
        }
    }

    /**
     * 用来展示 食物推荐吃法,根据类型显示图标 及 文本
     */
    public static void operateData(JSONObject jsonObject, ImageView recomendPoint, TextView textEatRecommend){
        try {
            if(jsonObject.has("recommend_type")) {
                int type = jsonObject.getInt("recommend_type");
                // These defaults still reach the views for an unknown type, which then shows the
                // normal eatable icon with an empty label.
                int resId = R.drawable.eatable;
                String eatType = "";
                switch (type) {
                    case FOOD_RECOMMEND_EAT_TYPE_LESS:
                        resId = R.drawable.eatable_less;
                        eatType = "少量吃";
                        break;
                    case FOOD_RECOMMEND_EAT_TYPE_NORMAL:
                        resId = R.drawable.eatable;
                        eatType = "适量吃";
                        break;
                    case FOOD_RECOMMEND_EAT_TYPE_MORE:
                        resId = R.drawable.eatable_more;
                        eatType = "可多吃";
                        break;
                    case FOOD_RECOMMEND_EAT_TYPE_NO_COMMEND:
                        resId = R.drawable.cannoteat;
                        eatType = "谨慎吃";
                        break;
                }

                // The views are updated only inside the has() branch, so without recommend_type
                // they keep what they showed before. The catch below also covers a recommend_type
                // that is not an integer.
                recomendPoint.setImageResource(resId);
                textEatRecommend.setText(eatType);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
