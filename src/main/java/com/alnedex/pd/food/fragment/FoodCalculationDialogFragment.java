package com.alnedex.pd.food.fragment;

import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Food;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.Locale;

/**
 * Asks how many grams of a library food (argument {@link #EXTRA_FOOD}) were eaten, showing the
 * sugar and heat of that much as the weight is typed. Confirmed, it tells the screen it is shown
 * on (a {@link FoodCalculationInterface}): getFoodCalculation with the food and the weight, then
 * onUpdated with the weight.
 */
@EFragment(R.layout.dialog_pd_food_calculation)
public class FoodCalculationDialogFragment extends DialogFragment {

    public static final String EXTRA_FOOD = "EXTRA_FOOD";
    /** The most grams one food may weigh. */
    public static final int MAX_WEIGHT = 2500;
    private static final float DEFAULT_WEIGHT = 100f;

    /** Told of the weight chosen for the food. */
    public interface FoodCalculationInterface {
        /** The food with its weight in grams (a food being added). */
        void getFoodCalculation(Food food, float weight);

        /** The weight in grams was confirmed (a food being changed). */
        void onUpdated(float weight);
    }

    @FragmentArg(EXTRA_FOOD)
    public Food mFood;

    @ViewById
    public TextView mTextFoodName, mTextSugar, mTextHeat;
    @ViewById
    public EditText mEditWeight;

    @AfterViews
    public void initDialog() {
        getDialog().setTitle("食物份量");
        mTextFoodName.setText(mFood.getName());
        String weight = mFood.getWeight();
        mEditWeight.setText(TextUtils.isEmpty(weight) ? String.format(Locale.US, "%.1f", DEFAULT_WEIGHT) : weight);
        CommonUtility.UIUtility.setEditTextSection2End(mEditWeight);
        showAmounts();
    }

    @AfterTextChange(R.id.mEditWeight)
    public void onWeightChanged(Editable text) {
        if (mTextSugar != null) {
            showAmounts();
        }
    }

    /** The sugar (g) and heat (kcal) of the typed weight; the library's values are per 100 g. */
    private void showAmounts() {
        float weight = getWeight();
        mTextSugar.setText(format(getCarbohydrate(mFood) * weight / 100f) + " 克");
        mTextHeat.setText(format(getEnergy(mFood) * weight / 100f) + " 千卡");
    }

    @Click
    public void mBtnCancel(View view) {
        dismiss();
    }

    @Click
    public void mBtnSure(View view) {
        float weight = getWeight();
        if (weight <= 0) {
            CommonUtility.UIUtility.toast(getActivity(), "请输入食物份量");
            return;
        }
        if (weight > MAX_WEIGHT) {
            CommonUtility.UIUtility.toast(getActivity(), "请输入" + MAX_WEIGHT + "以内的数字");
            return;
        }
        if (getActivity() instanceof FoodCalculationInterface) {
            FoodCalculationInterface host = (FoodCalculationInterface) getActivity();
            host.getFoodCalculation(mFood, weight);
            host.onUpdated(weight);
        }
        dismiss();
    }

    private float getWeight() {
        try {
            return Float.parseFloat(mEditWeight.getText().toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static float getCarbohydrate(Food food) {
        return food.getCarbohydratePer() == null ? 0 : food.getCarbohydratePer();
    }

    private static float getEnergy(Food food) {
        return food.getEnergyKal() == null ? 0 : food.getEnergyKal();
    }

    private static String format(float value) {
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}
