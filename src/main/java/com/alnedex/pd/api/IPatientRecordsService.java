package com.alnedex.pd.api;

import com.alnedex.pd.db.entity.Rcd;

import org.json.JSONObject;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 患者的记录
 */
public interface IPatientRecordsService {

    /** 上传 (新增或修改) 记录；extendedProperties.successRecords 为成功的 {uuid, id} */
    @PUT("/weitang/patient_events/patients/add_or_update")
    Observable<JSONObject> addOrUpdate(@Query("patientId") long patientId, @Body List<Rcd> records);
}
