package com.evdetec.patient.mall.fragment;

import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.evdetec.patient.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 商品详情里积分一行的说明：点积分一行 (MallGoodsFragment) 弹出，说明购买商品所得积分的规则，点"知道了"关闭。
 */
@EFragment(R.layout.fragment_mall_goods_tips_dialog)
public class MallGoodsTipsDialogFragment extends DialogFragment {

    @ViewById
    TextView mTextTitle, mTextContent;

    @AfterViews
    public void initView() {
        getDialog().setCanceledOnTouchOutside(true);
        mTextTitle.setText(R.string.mall_goods_tips_title);
        mTextContent.setText(R.string.mall_goods_tips_content);
    }

    @Click
    public void mEffectBtnKnow() {
        dismiss();
    }
}
