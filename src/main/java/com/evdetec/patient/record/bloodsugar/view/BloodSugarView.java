/*
 * Shows one row of a blood sugar card, either as a single slot or as a before/after-meal pair,
 * depending on which of the five index constants it is given. setIndex must run first, because it
 * chooses which layout is hidden, fills in the goal ranges through manageGoal and sets each slot's
 * title. setValue then puts a record in a slot only when the record's situation flag and that
 * slot's title name the same period. The view fields and mManageGoalUtility are filled in by the
 * subclass, so none of these methods work until the layout has been inflated.
 */
package com.evdetec.patient.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.constants.PDConstants;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.goal.utility.ManageGoalUtility;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_bloodsugar)
public class BloodSugarView extends RelativeLayout {
    /**
     * Defaults to 0, which equals LINGCHEN, so manageGoal called before setIndex fills in the
     * single slot.
     */
    int mIndex = 0;
    public static final int LINGCHEN = 0;
    public static final int ZAOCAN = 1;
    public static final int WUCAN = 2;
    public static final int WANCAN = 3;
    public static final int SHUIQIAN = 4;
    /**
     * Read on each manageGoal call, so every setIndex call picks up the current goal values.
     */
    @Bean ManageGoalUtility mManageGoalUtility;
    ManageGoalEntity mManageGoalEntity;
    @ViewById(R.id.bloodsugar_value_left)
    BloodSugarItemView mBloodSugarViewLeft;
    @ViewById(R.id.bloodsugar_value_right)
    BloodSugarItemView mBloodSugarViewRight;
    @ViewById(R.id.bloodsugar_value_single) BloodSugarItemView mBloodSugarViewSingle;
    @ViewById(R.id.ll_one)LinearLayout mLayoutOne;
    @ViewById(R.id.ll_two)LinearLayout mLayoutTwo;

    public BloodSugarView(Context context) {
        // Passing null attributes makes this the same as the two-argument constructor with no XML
        // attributes.
        super(context, null);
    }

    public BloodSugarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BloodSugarView setIndex(int index) {
        this.mIndex = index;
        // The three meal indexes use the left/right pair, so the single-slot layout is removed
        // with GONE. Every other value, including ones outside 0–4, keeps the pair's layout as
        // INVISIBLE, so it still takes up space.
        if((mIndex==ZAOCAN)||(mIndex==WUCAN)||(mIndex==WANCAN)){
            mLayoutOne.setVisibility(View.GONE);
        }else{
            mLayoutTwo.setVisibility(View.INVISIBLE);
        }
        // Runs before the titles are set, but it depends only on mIndex, so the order does not
        // change the targets. An index outside 0–4 gets no targets and no titles.
        manageGoal();
        switch (this.mIndex) {
            case LINGCHEN:
                mBloodSugarViewSingle.setTitle("凌晨", R.drawable.icon_twilight);
				break;
            case ZAOCAN:
                mBloodSugarViewLeft.setTitle("早餐前", R.drawable.icon_meal_before);
                mBloodSugarViewRight.setTitle("早餐后", R.drawable.icon_meal_after);
                break;
            case WUCAN:
                mBloodSugarViewLeft.setTitle("午餐前", R.drawable.icon_meal_before);
                mBloodSugarViewRight.setTitle("午餐后", R.drawable.icon_meal_after);
                break;
            case WANCAN:
                mBloodSugarViewLeft.setTitle("晚餐前", R.drawable.icon_meal_before);
                mBloodSugarViewRight.setTitle("晚餐后", R.drawable.icon_meal_after);
                break;
            case SHUIQIAN:
                mBloodSugarViewSingle.setTitle("睡前", R.drawable.icon_night);
                break;
            default:
                break;
        }
        return this;
    }

    public void clearData() {
        mBloodSugarViewSingle.clearData();
        mBloodSugarViewLeft.clearData();
        mBloodSugarViewRight.clearData();
    }

    /**
     * A record lands only if its flag matches the mapped value for a title and the slot already
     * shows that title. For example, with index ZAOCAN an early-morning record fails the
     * single-slot title check and is dropped. If no branch matches, nothing changes.
     */
    public void setValue(Rcd rcd) {
        try {
            BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
            String bloodSugarFlag = content.bldsugar_situation;
            if (BloodSugarContent.BLOOD_SUGAR_SITUATION.get("凌晨").equals(bloodSugarFlag) && "凌晨".equals(mBloodSugarViewSingle.getTitle())) {
                mBloodSugarViewSingle.setBloodSugarValue(rcd);
            }else if (BloodSugarContent.BLOOD_SUGAR_SITUATION.get("睡前").equals(bloodSugarFlag) && "睡前".equals(mBloodSugarViewSingle.getTitle())) {
                mBloodSugarViewSingle.setBloodSugarValue(rcd);
            } else if (BloodSugarContent.BLOOD_SUGAR_SITUATION.get("早餐前").equals(bloodSugarFlag) && "早餐前".equals(mBloodSugarViewLeft.getTitle())) {
                mBloodSugarViewLeft.setBloodSugarValue(rcd);
            } else if (BloodSugarContent.BLOOD_SUGAR_SITUATION.get("午餐前").equals(bloodSugarFlag) && "午餐前".equals(mBloodSugarViewLeft.getTitle())) {
                mBloodSugarViewLeft.setBloodSugarValue(rcd);
            } else if (BloodSugarContent.BLOOD_SUGAR_SITUATION.get("晚餐前").equals(bloodSugarFlag) && "晚餐前".equals(mBloodSugarViewLeft.getTitle())) {
                mBloodSugarViewLeft.setBloodSugarValue(rcd);
            } else if (BloodSugarContent.BLOOD_SUGAR_SITUATION.get("午餐后").equals(bloodSugarFlag) && "午餐后".equals(mBloodSugarViewRight.getTitle())) {
                mBloodSugarViewRight.setBloodSugarValue(rcd);
            } else if (BloodSugarContent.BLOOD_SUGAR_SITUATION.get("晚餐后").equals(bloodSugarFlag) && "晚餐后".equals(mBloodSugarViewRight.getTitle())) {
                mBloodSugarViewRight.setBloodSugarValue(rcd);
            } else if (BloodSugarContent.BLOOD_SUGAR_SITUATION.get("早餐后").equals(bloodSugarFlag) && "早餐后".equals(mBloodSugarViewRight.getTitle())) {
                mBloodSugarViewRight.setBloodSugarValue(rcd);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void manageGoal(){
        // If the goal entity is null, every target is left as it was.
        mManageGoalEntity = mManageGoalUtility.getManageGoalEntity();
        if(!CommonUtility.Utility.isNull(mManageGoalEntity)){
            // Both ranges start at glucopenia_low, and each bound is parsed and shown with one
            // decimal. For example, "3.9" and "7" give "3.9-7.0" followed by a space and the unit.
            // A value that cannot be parsed throws here, with no catch, out through setIndex.
            String fbgStringLeft = String.format("%.1f",Float.parseFloat( mManageGoalEntity.glucopenia_low)) +"-"+String.format("%.1f",Float.parseFloat(mManageGoalEntity.FBG_high))+" "+ PDConstants.Units.BLOOD_UNITS;
            // Same as the left range, but the upper bound comes from NFBG_high instead of
            // FBG_high.
            String fbgStringRight = String.format("%.1f",Float.parseFloat( mManageGoalEntity.glucopenia_low)) +"-"+String.format("%.1f",Float.parseFloat(mManageGoalEntity.NFBG_high))+" "+ PDConstants.Units.BLOOD_UNITS;
            switch (mIndex) {
                // Both single-slot indexes use the NFBG_high range, while each meal pair puts the
                // FBG_high range on its left slot.
                case  LINGCHEN:
                    mBloodSugarViewSingle.setTarget("正常: "+fbgStringRight);
                    break;
                case ZAOCAN:
                    mBloodSugarViewLeft.setTarget("正常: "+fbgStringLeft);
                    mBloodSugarViewRight.setTarget("正常: "+fbgStringRight);
                    break;
                case WUCAN:
                    mBloodSugarViewLeft.setTarget("正常: "+fbgStringLeft);
                    mBloodSugarViewRight.setTarget("正常: "+fbgStringRight);
                    break;
                case WANCAN:
                    mBloodSugarViewLeft.setTarget("正常: "+fbgStringLeft);
                    mBloodSugarViewRight.setTarget("正常: "+fbgStringRight);
                    break;
                case SHUIQIAN:
                    mBloodSugarViewSingle.setTarget("正常: "+fbgStringRight);
                    break;
                default:break;
            }
        }

    }
}
