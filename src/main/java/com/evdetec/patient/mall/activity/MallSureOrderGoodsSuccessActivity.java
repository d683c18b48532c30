/*
 * Displays the activity_mall_sure_goods layout and adds no behaviour of its own to WBaseActivity.
 */
package com.evdetec.patient.mall.activity;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_mall_sure_goods)
public class MallSureOrderGoodsSuccessActivity extends WBaseActivity{



}
