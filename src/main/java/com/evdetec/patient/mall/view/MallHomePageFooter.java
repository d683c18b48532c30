/*
 * Footer of the mall home page with an all-goods entry; a click calls the registered listener and
 * then saves a click report. Without a listener, the click neither navigates nor reports.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_mall_footer)
public class MallHomePageFooter extends LinearLayout {

    private OnAllGoodsListener mOnAllGoodsListener;

    public MallHomePageFooter(Context context) {
        super(context);
    }


    @Click({R.id.mEffectAllGoods})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mEffectAllGoods:
                if (!CommonUtility.Utility.isNull(mOnAllGoodsListener)){
                    mOnAllGoodsListener.goToAllGoods();
                    WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10053", "1001", 221));
                }
                break;
        }
    }

    /**
     * Replaces any earlier listener; only the latest one is called on the next click.
     */
    public void setOnAllGoodsListener(OnAllGoodsListener onAllGoodsListener) {
        mOnAllGoodsListener = onAllGoodsListener;
    }

    public interface OnAllGoodsListener {
        void goToAllGoods();
    }
}
