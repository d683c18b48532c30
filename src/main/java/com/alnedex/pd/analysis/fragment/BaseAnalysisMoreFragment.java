package com.alnedex.pd.analysis.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.fragment.PDBaseFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.Locale;

/**
 * The "more analysis" tab: the latest weight and its change since the weighing before, the daily
 * food averages (heat, sugar) and the exercise figures (daily steps, exercise minutes) of the
 * last 30 days. The subclass reads the records and hands the figures to the set methods.
 */
@EFragment
public abstract class BaseAnalysisMoreFragment extends PDBaseFragment {

    @ViewById
    public TextView mTextWeight;
    @ViewById
    public TextView mTextWeightChange;
    @ViewById
    public TextView mTextFoodHeat;
    @ViewById
    public TextView mTextFoodSugar;
    @ViewById
    public TextView mTextSportStep;
    @ViewById
    public TextView mTextSportTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_analysis_more, container, false);
    }

    /**
     * The latest weight (kg) and its change against the weighing before (kg, 0 for none).
     */
    public void setWeightData(String weight, float change) {
        mTextWeight.setText(weight);
        if (change > 0) {
            mTextWeightChange.setText(String.format(Locale.getDefault(), "比上次增加 %.1f kg", change));
        } else if (change < 0) {
            mTextWeightChange.setText(String.format(Locale.getDefault(), "比上次减少 %.1f kg", -change));
        } else {
            mTextWeightChange.setText("与上次持平");
        }
    }

    /** The daily averages of the meals' heat (kcal) and sugar (g). */
    public void setFoodData(String heat, String sugar) {
        mTextFoodHeat.setText(heat);
        mTextFoodSugar.setText(sugar);
    }

    /** The daily average of steps and the exercise minutes ("--" for none). */
    public void setSportData(String step, String time) {
        mTextSportStep.setText(step);
        mTextSportTime.setText(time);
    }
}
