/*
 * Builds one intent for each screen with the program's generated intent builders and the extras
 * that its callers pass, then opens the screens one after another under Robolectric. Each screen
 * is set up and given time for its requests to come back. It is then checked for its bound view
 * and for not finishing, and is torn down before the next one opens. Failures are collected rather
 * than thrown, so a single run reports every screen that failed. A backend server runs for each
 * test, and a lock key is stored in preferences before any intent is built. Records passed as
 * extras are built in memory and never saved.
 */
package com.alnedex.py;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.db.entity.GlucoseMeter;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.entity.Collection;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.food.FoodMealBean;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.analysis.activity.ComparativeAnalysisActivity_;
import com.alnedex.py.bluetooth.activity.BluetoothDeviceActivity_;
import com.alnedex.py.bluetooth.activity.ChooseGlucoseMeterActivity_;
import com.alnedex.py.bluetooth.activity.ConfidantBoxActivity_;
import com.alnedex.py.bluetooth.activity.ExchangeServiceCardActivity_;
import com.alnedex.py.bluetooth.activity.RcdBluetoothBloodSugarActivity_;
import com.alnedex.py.bluetooth.activity.ScanQRCodeActivity;
import com.alnedex.py.bluetooth.activity.ScanQRCodeActivity_;
import com.alnedex.py.bluetooth.activity.ThreeGlucoseMeterActivity_;
import com.alnedex.py.bluetooth.entity.ConfidantBoxStatus;
import com.alnedex.py.bluetooth.entity.ThreeGlucoseMeter;
import com.alnedex.py.chat.activity.XiaoBangActivity_;
import com.alnedex.py.debug.activity.DebugActivity_;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity_;
import com.alnedex.py.doctor.activity.DoctorSearchActivity_;
import com.alnedex.py.personal.activity.ChangeMobileActivity_;
import com.alnedex.py.personal.activity.ChangeNickNameActivity_;
import com.alnedex.py.personal.activity.CollectionDetailActivity_;
import com.alnedex.py.personal.activity.DataSyncActivity_;
import com.alnedex.py.personal.activity.FriendsInformationActivity_;
import com.alnedex.py.personal.activity.LockActivity_;
import com.alnedex.py.personal.activity.LockSetupActivity_;
import com.alnedex.py.personal.activity.MyArticleActivity_;
import com.alnedex.py.personal.activity.MyCollectionActivity_;
import com.alnedex.py.personal.activity.MyFriendsActivity_;
import com.alnedex.py.personal.activity.SettingLoginPasswordActivity_;
import com.alnedex.py.personal.activity.UserInfoActivity_;
import com.alnedex.py.personal.entity.Friend;
import com.alnedex.py.record.activity.AllRecordActivity_;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.alnedex.py.record.bloodsugar.activity.EditRcdBloodSugarActivity_;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.alnedex.py.record.food.activity.FoodPhotoRecordDetailActivity_;
import com.alnedex.py.record.food.activity.RcdFoodActivity_;
import com.alnedex.py.record.more.check.activity.RcdCheckActivity_;
import com.alnedex.py.record.more.check.activity.RcdHBAActivity_;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.alnedex.py.record.more.pressure.activity.RcdBloodPressureActivity_;
import com.alnedex.py.record.phrases.activity.AddPhrasesActivity_;
import com.alnedex.py.record.phrases.activity.DeletePhraseActivity_;
import com.alnedex.py.record.phrases.activity.PhrasesListActivity_;
import com.alnedex.py.record.sport.activity.RcdSportActivity_;
import com.alnedex.py.record.tip.activity.TipRecordBloodSugarActivity_;
import com.alnedex.py.risk.activity.RiskAssessmentActivity_;
import com.alnedex.py.risk.activity.RiskComplicationActivity_;
import com.alnedex.py.risk.activity.RiskComplicationDetailActivity_;
import com.alnedex.py.web.WebOperateActivity_;
import com.evdetec.patient.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.BackendServer;

/**
 * Opens each com.alnedex.py screen the program starts, through the program's own intent builders
 * with the extras its callers give, and checks that it shows its layout: a view it binds is found
 * and it does not finish itself. The backend stand-in serves the screens that load from it.
 * Left out, as JOBS.md marks them not reached or stale: HealthAnalysisActivity,
 * SmartMeteringActivity, DrugManagementPlanActivity, AddFoodRcdActivity,
 * FoodCategoryLibraryActivity, SportMainActivity, XiaoMiLoginActivity, BloodPressureHWListActivity,
 * HBAListActivity, DrugUseRemindActivity, DrugMomentActivity, ChangePassWordActivity,
 * PYNotificationActivity, BloodSugarChartActivity, RcdChartLineActivity, RcdReportActivity,
 * RcdBloodSugarActivity40. PYMainActivity opens as the app's MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PyScreensTest {

    /**
     * Started before each test and stopped after it; the web screen's page URL is built from its
     * base address.
     */
    private BackendServer mServer;
    /**
     * The Robolectric application, used as the context for every intent builder and for the
     * preferences write.
     */
    private Context mContext;

    @Before
    public void startServer() {
        mServer = TestScreens.startServer();
        mContext = RuntimeEnvironment.getApplication();
        // the lock screen is started only when a pattern is stored (StartPageActivity, settings)
        mContext.getSharedPreferences("screenLock", Context.MODE_PRIVATE)
                .edit().putString("screenLockKey", "0124").commit();
    }

    @After
    public void stopServer() {
        // Runs even when the test fails, because JUnit runs @After methods after a failed test as
        // well.
        mServer.stop();
    }

    /** Each screen's intent, as its callers build it, with the id of a view it binds. */
    private Map<Intent, Integer> screens() {
        Context ctx = mContext;
        // Both records are built once and shared. The blood sugar record is the record being
        // edited and also the only entry of the bluetooth record list, and the first meal of the
        // meal record feeds the photo detail screen.
        Rcd bloodSugar = bloodSugarRecord();
        Rcd meal = mealRecord();
        // LinkedHashMap keeps insertion order, so screens open in the listed order. Intent does
        // not override equals, so every put adds its own entry even when two intents target the
        // same screen, as with the two lock intents or the four chart intents.
        Map<Intent, Integer> screens = new LinkedHashMap<>();
        // the launch lock, settings
        screens.put(LockActivity_.intent(ctx).get(), R.id.mLockPatternView);
        screens.put(LockActivity_.intent(ctx).isSetting(true).get(), R.id.mLockPatternView);
        screens.put(LockSetupActivity_.intent(ctx).get(), R.id.mLockPatternView);
        screens.put(DebugActivity_.intent(ctx).get(), R.id.mEditDebugOldUrl);
        // blood sugar
        screens.put(RcdBloodSugarActivity_.intent(ctx).get(), R.id.mTabLayout);
        screens.put(RcdBloodSugarActivity_.intent(ctx).mIndex(1).get(), R.id.mTabLayout);
        // The situation extra comes from the same getRcdBloodSugarSituation call that filled in
        // the record's own situation field.
        screens.put(EditRcdBloodSugarActivity_.intent(ctx).mRcd(bloodSugar)
                .mSituation(BloodSugarContent.getRcdBloodSugarSituation()).get(), R.id.mLayoutContainer);
        // Indexes 0 to 2 and a log fragment id of 1 each get their own entry, and all four expect
        // the same category layout.
        screens.put(BloodSugarChartMainActivity_.intent(ctx).mIndex(0).get(), R.id.mLayoutCategories);
        screens.put(BloodSugarChartMainActivity_.intent(ctx).mIndex(1).get(), R.id.mLayoutCategories);
        screens.put(BloodSugarChartMainActivity_.intent(ctx).mIndex(2).get(), R.id.mLayoutCategories);
        screens.put(BloodSugarChartMainActivity_.intent(ctx).mLogFragmentId(1).get(), R.id.mLayoutCategories);
        // The record type filter is an int array, which here holds only the int value of the blood
        // type.
        screens.put(AllRecordActivity_.intent(ctx).mRecordType(new int[]{RecordType.BLOOD.intVal()}).get(), R.id.mTextLog);
        screens.put(ComparativeAnalysisActivity_.intent(ctx).get(), R.id.mTabLayout);
        screens.put(ComparativeAnalysisActivity_.intent(ctx).mIndex(1).mSelectIndex(2).get(), R.id.mTabLayout);
        screens.put(TipRecordBloodSugarActivity_.intent(ctx).get(), R.id.mBloodSugarSwitch);
        // devices
        screens.put(BluetoothDeviceActivity_.intent(ctx).get(), R.id.mBluetoothStatusView);
        // A measured value of 6.5 with the current time, passed as the reading the screen shows.
        screens.put(RcdBluetoothBloodSugarActivity_.intent(ctx).mMeasureData("6.5")
                .mMeasureDataActionTime(System.currentTimeMillis()).get(), R.id.mLayoutHeader);
        // The list holds only the in-memory blood sugar record, which is never inserted into the
        // database.
        screens.put(AllRecordActivity_.intent(ctx).mBluetoothRcds(new ArrayList<>(Arrays.asList(bloodSugar))).get(), R.id.mTextLog);
        screens.put(ConfidantBoxActivity_.intent(ctx).get(), R.id.mImageConfidantBox);
        // The status and the meter list are parsed from minimal JSON with the app's Gson; any
        // field the JSON leaves out keeps its Java default.
        screens.put(ChooseGlucoseMeterActivity_.intent(ctx)
                .mConfidantStatus(fromJson("{\"sn\":\"BOX1\",\"glucoseMeterType\":\"1\"}", ConfidantBoxStatus.class))
                .mListData(new ArrayList<>(Arrays.asList(fromJson("{\"id\":1,\"cname\":\"Meter\"}", GlucoseMeter.class))))
                .get(), R.id.mLinearGroup);
        // Opened in service card mode and checked against the first tip layout.
        screens.put(ScanQRCodeActivity_.intent(ctx).mType(ScanQRCodeActivity.TYPE_SERVICE_CARD).get(), R.id.mLinearTipsOne);
        screens.put(ExchangeServiceCardActivity_.intent(ctx).get(), R.id.mRecyclerView);
        screens.put(ThreeGlucoseMeterActivity_.intent(ctx).mGoodsId(1)
                .mThreeGlucoseMeter(fromJson("{\"sn\":\"SN1\",\"inUsed\":1}", ThreeGlucoseMeter.class)).get(),
                R.id.mImageThreeGlucoseMeter);
        // risk
        screens.put(RiskAssessmentActivity_.intent(ctx).get(), R.id.mEffectBtnSubmitBloodSugar);
        screens.put(RiskComplicationActivity_.intent(ctx).get(), R.id.mImageBody);
        screens.put(RiskComplicationDetailActivity_.intent(ctx).mIndex(0).get(), R.id.mAnalysisTitleView);
        // other records and phrases
        screens.put(RcdDrugUseAndInsulinActivity_.intent(ctx).get(), R.id.mButtonSureSave);
        // The content of the meal record is JSON whose meals array holds exactly one entry, and
        // the next entry reads it.
        screens.put(RcdFoodActivity_.intent(ctx).mRcd(meal).get(), R.id.mScrollviewParent);
        // get(0) depends on that single meal. Building the map runs outside the per-screen try, so
        // any exception here fails the whole test before a single screen opens.
        screens.put(FoodPhotoRecordDetailActivity_.intent(ctx)
                .mFoodMealBean(meal.getContent(FoodContent.class).meals.get(0)).get(), R.id.mImagePhoto);
        screens.put(RcdSportActivity_.intent(ctx).get(), R.id.mItemLayoutSportType);
        screens.put(RcdBloodPressureActivity_.intent(ctx).get(), R.id.mHypertensionRule);
        screens.put(RcdHWActivity_.intent(ctx).get(), R.id.mLayoutBottom);
        screens.put(RcdHBAActivity_.intent(ctx).get(), R.id.mLayoutOftenStatement);
        screens.put(RcdCheckActivity_.intent(ctx).get(), R.id.mImageLayout);
        // All three phrase screens use the same phrase type key.
        screens.put(PhrasesListActivity_.intent(ctx).mPhrasesType("KEY_NOTE_BLOOD").get(), R.id.mPhrasesList);
        screens.put(AddPhrasesActivity_.intent(ctx).mPhraseType("KEY_NOTE_BLOOD").get(), R.id.mEditOftenContent);
        screens.put(DeletePhraseActivity_.intent(ctx).mPhraseType("KEY_NOTE_BLOOD").get(), R.id.mPhrasesList);
        // data, doctors, assistant, favourites, friends, account, web
        screens.put(DataSyncActivity_.intent(ctx).get(), R.id.mImgSync);
        screens.put(ChinaGoodDoctorActivity_.intent(ctx).get(), R.id.mPullRefreshListView);
        screens.put(DoctorSearchActivity_.intent(ctx).get(), R.id.mEditSearch);
        screens.put(XiaoBangActivity_.intent(ctx)
                .mChatThreadEntity(ChatThreadEntity.getChatThreadEntity(ctx, 101L, "小帮")).get(), R.id.fragment_content);
        screens.put(MyCollectionActivity_.intent(ctx).get(), R.id.mRecyclerView);
        screens.put(CollectionDetailActivity_.intent(ctx).mCollection(fromJson(
                "{\"id\":1,\"collectType\":1,\"title\":\"Note\",\"fromUserName\":\"Doctor\",\"sendTime\":1}",
                Collection.class)).get(), R.id.mImgAvatar);
        screens.put(MyArticleActivity_.intent(ctx).isFromDoctorNotification(true).get(), R.id.mArticleTypeView);
        screens.put(MyFriendsActivity_.intent(ctx).get(), R.id.mRecyclerView);
        screens.put(FriendsInformationActivity_.intent(ctx).get(), R.id.mSwitchIfSend);
        // This screen opens twice, once with no friend extra and once with a friend parsed from
        // JSON, and both times it is checked against the same switch.
        screens.put(FriendsInformationActivity_.intent(ctx).mFriend(fromJson(
                "{\"id\":1,\"type\":1,\"relation\":\"Mother\",\"mobile\":\"13800000000\",\"isOpen\":1}", Friend.class)).get(),
                R.id.mSwitchIfSend);
        // The choose screen takes a JSON map of keys to labels as its extra data, with single
        // choice and the other option turned on. Its tag is a view id.
        screens.put(BaseChooseActivity_.intent(ctx).mTag(R.id.mItemRelationship).mTitle("亲友列表")
                .mExtraData("{\"1\":\"Mother\",\"9\":\"其他\"}").mIsSingle(true).mIsOther(true).get(), R.id.lv_choose);
        screens.put(UserInfoActivity_.intent(ctx).get(), R.id.mIvUserAvatar);
        screens.put(ChangeNickNameActivity_.intent(ctx).get(), R.id.mEditNickName);
        screens.put(ChangeMobileActivity_.intent(ctx).get(), R.id.mCleanTel);
        screens.put(SettingLoginPasswordActivity_.intent(ctx).mCode("123456").get(), R.id.mEditPsd);
        // The page URL is the test server's base address plus a slash, so the web view loads from
        // that server.
        screens.put(WebOperateActivity_.intent(ctx).mTitle("Help").mUrl(mServer.baseUrl() + "/").get(), R.id.mWebView);
        return screens;
    }

    @Test
    public void eachScreenOpensWithItsLayout() throws Exception {
        // Failures are gathered here so that one broken screen does not hide the rest.
        List<String> failed = new ArrayList<>();
        // screens() runs once, before the loop, so an exception while building any intent ends the
        // test at this point.
        for (Map.Entry<Intent, Integer> screen : screens().entrySet()) {
            Intent intent = screen.getKey();
            // The short class name labels the screen in messages, and it is taken before the try
            // so the catch block can use it.
            String name = intent.getComponent().getShortClassName();
            try {
                // The class named by the intent's component is loaded and narrowed to Activity. A
                // class that is not an activity throws here and is recorded like any other
                // failure.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup takes the activity through create, start, resume and becoming visible,
                // with the intent as its launch intent.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                settle();
                Activity activity = controller.get();
                // Finding the bound view shows that the layout was inflated. A screen that
                // finishes itself during setup fails the check on the next entry.
                assertNotNull(name + " shows its bound view", activity.findViewById(screen.getValue()));
                assertFalse(name + " stays open", activity.isFinishing());
                // Each screen is torn down before the next one opens.
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                System.out.println("SCREEN FAILED: " + name);
                e.printStackTrace(System.out);
                failed.add(name + ": " + e);
            }
        }
        // A single assertion at the end lists every failed screen with its error, one per line,
        // and passes only when the list is empty.
        assertTrue("screens that did not open:\n" + String.join("\n", failed), failed.isEmpty());
    }

    /** Lets the screen's requests to the backend come back and be shown. */
    private static void settle() throws InterruptedException {
        // Sleeps 50 ms before each of ten idles, about 500 ms in all, so that work running on
        // other threads has time to post to the main looper before the looper is drained.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Parses with the application's shared Gson instance, so the extras are read the way the app
     * itself reads them.
     */
    private static <T> T fromJson(String json, Class<T> type) {
        return CommonUtility.JSONObjectUtility.GSON.fromJson(json, type);
    }

    private static Rcd bloodSugarRecord() {
        BloodSugarContent content = new BloodSugarContent();
        content.bldsugar_value = "6.5";
        content.bldsugar_situation = BloodSugarContent.getRcdBloodSugarSituation();
        // The content is filled in field by field and serialised with the same Gson, so the JSON
        // carries the field names the app expects.
        return record(RecordType.BLOOD, CommonUtility.JSONObjectUtility.GSON.toJson(content));
    }

    private static Rcd mealRecord() {
        // The JSON is written out by hand, with a meals array of one entry whose id is 1, so that
        // get(0) in screens() finds it.
        return record(RecordType.MEAL, "{\"meal_situation\":\"" + FoodContent.getRcdFoodSituation()
                + "\",\"meal_name\":\"Rice\",\"meal_cal\":\"116\",\"meal_sugar\":\"26\",\"meals\":[{\"id\":1,\"name\":\"Rice\","
                + "\"mealSource\":1,\"picture\":\"\",\"weight\":\"100\",\"energyKal\":\"116\",\"carbohydratePer\":\"26\"}]}");
    }

    private static Rcd record(RecordType type, String content) {
        // The record gets a random UUID, the type's int value as a string and the current time for
        // both timestamps. No user id is set and nothing is inserted, because these records travel
        // only as intent extras.
        Rcd rcd = new Rcd();
        rcd.setUuid(UUID.randomUUID().toString());
        rcd.setType(String.valueOf(type.intVal()));
        rcd.setContent(content);
        rcd.setActionTime(String.valueOf(System.currentTimeMillis()));
        rcd.setCreateTime(String.valueOf(System.currentTimeMillis()));
        rcd.setDeleted("0");
        return rcd;
    }
}
