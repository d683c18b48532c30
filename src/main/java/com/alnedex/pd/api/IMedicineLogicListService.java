package com.alnedex.pd.api;

import org.json.JSONObject;

import retrofit2.http.GET;
import rx.Observable;

/**
 * 用药建议 (药丸逻辑)
 */
public interface IMedicineLogicListService {

    /** 全部用药建议规则 (itemList 为 MedicineLogic) */
    @GET("/weitang/medicine_logic/list")
    Observable<JSONObject> getMedicineLogicList();
}
