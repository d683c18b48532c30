package com.alnedex.pd.application;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.common.application.BaseApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.City;
import com.alnedex.pd.db.entity.DaoMaster;
import com.alnedex.pd.db.entity.DaoSession;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineType;
import com.alnedex.pd.db.entity.Province;
import com.alnedex.pd.db.entity.ShopCity;
import com.alnedex.pd.entity.PDJavaScriptObject;
import com.alnedex.pd.i.JavaScriptCallbackInterface;
import com.alnedex.share.commons.ShareConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Scanner;

/**
 * The data layer's application: the greenDAO session of the app's database (its name comes from
 * the app, getDbName()), and what the app's own classes provide to shared screens: the share
 * settings and the object a web page calls as "alnedex".
 */
public abstract class PDApplication extends BaseApplication {

    /**
     * The provinces, their cities and each city's areas, each {id, name, cities: [{id, name, areas:
     * [{id, name}]}]}: the profile's provinces and cities, and the three levels of the shop's areas.
     */
    private static final String AREAS_ASSET = "pd_areas.json";
    /**
     * The medicine library: the drug types, each {id, name, parentId, medicines: [{id, name,
     * businessName, shortStrength, unit}]}; a medicine's name is its generic name and tag name.
     */
    private static final String MEDICINES_ASSET = "pd_medicines.json";

    private DaoSession mDaoSession;

    /** The file name of the app's database. */
    public abstract String getDbName();

    /**
     * The session of the app's database, opened on first use.
     */
    public synchronized DaoSession getDaoSession() {
        if (mDaoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, getDbName(), null) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    super.onCreate(db);
                    DaoSession session = new DaoMaster(db).newSession();
                    fillAreas(session);
                    fillMedicines(session);
                }
            };
            SQLiteDatabase db = helper.getWritableDatabase();
            mDaoSession = new DaoMaster(db).newSession();
        }
        return mDaoSession;
    }

    /**
     * The provinces and cities a new database comes with (assets/pd_areas.json), and the same as
     * the shop's areas: level 1 provinces, level 2 cities under their province, level 3 areas under
     * their city, in the file's order.
     */
    private void fillAreas(DaoSession session) {
        try (Scanner scanner = new Scanner(getAssets().open(AREAS_ASSET), "UTF-8")) {
            JSONArray provinces = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                session.getProvinceDao().insert(new Province(province.getLong("id"), province.getString("name")));
                session.getShopCityDao().insert(new ShopCity(null, province.getInt("id"), province.getString("name"), 0, 1, i));
                JSONArray cities = province.getJSONArray("cities");
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject city = cities.getJSONObject(j);
                    session.getCityDao().insert(new City(city.getLong("id"), province.getLong("id"), city.getString("name")));
                    session.getShopCityDao().insert(new ShopCity(null, city.getInt("id"), city.getString("name"), province.getInt("id"), 2, j));
                    JSONArray areas = city.getJSONArray("areas");
                    for (int k = 0; k < areas.length(); k++) {
                        JSONObject area = areas.getJSONObject(k);
                        session.getShopCityDao().insert(new ShopCity(null, area.getInt("id"), area.getString("name"), city.getInt("id"), 3, k));
                    }
                }
            }
        } catch (IOException | JSONException e) {
            CommonUtility.DebugLog.log("areas not filled: " + e);
        }
    }

    /** The drug types and medicines a new database comes with (assets/pd_medicines.json). */
    private void fillMedicines(DaoSession session) {
        try (Scanner scanner = new Scanner(getAssets().open(MEDICINES_ASSET), "UTF-8")) {
            JSONArray types = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                session.getMedicineTypeDao().insert(new MedicineType(type.getLong("id"), type.getString("name"), type.getInt("parentId")));
                JSONArray medicines = type.getJSONArray("medicines");
                for (int j = 0; j < medicines.length(); j++) {
                    JSONObject medicine = medicines.getJSONObject(j);
                    String name = medicine.getString("name");
                    session.getMedicineDao().insert(new Medicine(medicine.getLong("id"), name, name, medicine.getString("businessName"),
                            name, medicine.getString("shortStrength"), medicine.getString("unit"), type.getInt("id"), 1));
                }
            }
        } catch (IOException | JSONException e) {
            CommonUtility.DebugLog.log("medicines not filled: " + e);
        }
    }

    /** The app's share settings (the share board's app id and secret). */
    public abstract ShareConfig getShareConfig();

    /**
     * The object a web page of the app calls as window.alnedex.
     */
    public abstract PDJavaScriptObject getJavaScriptObject(Context context, JavaScriptCallbackInterface callback);
}
