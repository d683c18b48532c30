/*
 * Pairs a mall goods item with an integer type and its test-drive details.
 */
package com.evdetec.patient.medtronic.entity;

import com.alnedex.pd.mall.MallGoods;

public class MedtronicGoodsRes {
    public MallGoods goodsRes;
    public int type;
    public TestDrive medtronicTestDrive;
}
