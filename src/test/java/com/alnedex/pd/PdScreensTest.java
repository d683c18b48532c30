/*
 * Opens each listed screen in Robolectric with the intent its callers build, then checks that a
 * view from its layout is found and that the screen has not finished itself. screens() maps each
 * intent to the id of one bound view. The single test walks that map in order, lets the local
 * BackendServer started before each test answer each screen's requests, and gathers every failure
 * so that one run reports all broken screens together. Entities in the extras are built from JSON
 * with the app's Gson, and records are built by record().
 */
package com.alnedex.pd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.activity.SearchAllActivity_;
import com.alnedex.pd.activity.WebViewBackRefreshActivity_;
import com.alnedex.pd.activity.WebViewHelpActivity_;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.bloodsugar.activity.PatientShowRandomListActivity_;
import com.alnedex.pd.chat.activity.PrivateChatActivity_;
import com.alnedex.pd.chat.activity.PrivateChatListActivity_;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.Monitor;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.Sport;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.drug.activity.DrugTypeActivity_;
import com.alnedex.pd.drug.activity.SelectInsulinDrugActivity_;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.pd.entity.KnowledgeType;
import com.alnedex.pd.food.activity.FoodDetailActivity_;
import com.alnedex.pd.food.activity.FoodHowToEatActivity_;
import com.alnedex.pd.food.activity.FoodPlanActivity_;
import com.alnedex.pd.food.activity.FoodSearchActivity_;
import com.alnedex.pd.food.activity.FoodTabActivity_;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.knowledge.activity.KnowledgeCategoryActivity_;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.notices.activity.MyNotificationDetailActivity_;
import com.alnedex.pd.notices.entity.MyNotification;
import com.alnedex.pd.patient.activity.ChangePhoneActivity_;
import com.alnedex.pd.patient.activity.ChooseActivity_;
import com.alnedex.pd.patient.activity.ChooseSportPlanActivity_;
import com.alnedex.pd.patient.activity.DrugPlanActivity_;
import com.alnedex.pd.patient.activity.DrugRemindActivity_;
import com.alnedex.pd.patient.activity.EditDrugPlanActivity_;
import com.alnedex.pd.patient.activity.EditSportPlanActivity_;
import com.alnedex.pd.patient.activity.MonitoringPlanActivity_;
import com.alnedex.pd.patient.activity.MyControlBloodGoalActivity_;
import com.alnedex.pd.patient.activity.MyDiabetesActivity_;
import com.alnedex.pd.patient.activity.MyMonitoringPlanActivity_;
import com.alnedex.pd.patient.activity.SportPlanActivity_;
import com.alnedex.pd.patient.activity.SportRemindActivity_;
import com.alnedex.pd.patient.activity.SystemMedicationPlanActivity_;
import com.alnedex.pd.patient.activity.SystemMonitorPlanListActivity_;
import com.alnedex.pd.pay.activity.MyCouponActivity_;
import com.alnedex.pd.pdf.PDFPreviewActivity_;
import com.alnedex.pd.record.activity.DRcdDoctorRecordActivity_;
import com.alnedex.pd.record.activity.SportLibraryActivity_;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sns.activity.NewTrendsActivity_;
import com.alnedex.pd.sns.activity.SNSDetailActivity_;
import com.alnedex.pd.sns.activity.SNSMineActivity_;
import com.alnedex.pd.sns.activity.SNSPersonalPageActivity_;
import com.alnedex.pd.sns.activity.SNSTopicActivity_;
import com.alnedex.pd.sns.activity.SNSTopicListActivity_;
import com.alnedex.pd.sns.entity.SNSTopic;
import com.alnedex.pd.social.activity.SocialRecommendActivity_;
import com.alnedex.pd.user.entity.Patient;
import com.evdetec.patient.TestScreens;

import org.joda.time.DateTime;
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
 * Opens each com.alnedex.pd screen the program starts, through the program's own intent builders
 * with the extras its callers give, and checks that it shows its layout: a view it binds is found
 * and it does not finish itself. The backend stand-in serves the screens that load from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PdScreensTest {

    /**
     * A new server is started before each test and stopped after it, through TestScreens.
     */
    private BackendServer mServer;
    private Context mContext;

    @Before
    public void startServer() {
        mServer = TestScreens.startServer();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Each screen's intent, as its callers build it, with the id of a view it binds. */
    private Map<Intent, Integer> screens() {
        Context ctx = mContext;
        // One patient, one food and one blood-sugar record are shared by the screens below that
        // need them.
        Patient patient = fromJson("{\"userId\":1,\"name\":\"Li\",\"gender\":1,\"diabetesType\":2}", Patient.class);
        Food food = fromJson("{\"id\":1,\"type_id\":\"1\",\"name\":\"Rice\",\"carbohydratePer\":25.9,\"energyKal\":116}", Food.class);
        Rcd bloodSugar = record(RecordType.BLOOD, "{\"bldsugar_value\":\"6.5\",\"bldsugar_situation\":\"1\"}");
        // Intent does not override equals, so each intent is its own key even when two of them
        // open the same screen with different extras; LinkedHashMap keeps the order in which they
        // were put.
        Map<Intent, Integer> screens = new LinkedHashMap<>();
        // articles, knowledge, web pages
        screens.put(ArticleDetailMainActivity_.intent(ctx).mAid("501").get(), R.id.mRadioGroupTab);
        // The same article screen, opened from a full KnowledgeInfo instead of an id.
        screens.put(ArticleDetailMainActivity_.intent(ctx).mKnowledgeInfo(fromJson(
                "{\"id\":\"501\",\"title\":\"怎样看懂血糖值\",\"articleUrl\":\"http://article.example.invalid/501\"}",
                KnowledgeInfo.class)).get(), R.id.mRadioGroupTab);
        screens.put(SearchAllActivity_.intent(ctx).get(), R.id.mEditSearch);
        screens.put(KnowledgeCategoryActivity_.intent(ctx).mKnowledgeType(fromJson(
                "{\"id\":\"11\",\"name\":\"控糖基础\",\"description\":\"认识血糖\",\"color\":\"43c15c\"}",
                KnowledgeType.class)).get(), R.id.mRadioGroupTabs);
        // Web screens are given the server's root so that the WebView loads from an address that
        // answers.
        screens.put(WebViewHelpActivity_.intent(ctx).mTitle("免费咨询").mUrl(mServer.baseUrl() + "/").get(), R.id.mWebView);
        screens.put(WebViewBackRefreshActivity_.intent(ctx).mTitle("积分商城").mUrl(mServer.baseUrl() + "/").get(), R.id.mWebView);
        // The PDF preview gets a document URL on the server and an empty mPath.
        screens.put(PDFPreviewActivity_.intent(ctx).mUrl(mServer.baseUrl() + "/report.pdf").mPath("").get(), R.id.mListPages);
        // doctors, chat, notices
        screens.put(BaseDoctorHomeActivity_.intent(ctx).mDoctorId(20001L).get(), R.id.mDoctorAvatar);
        // The doctor page with a service type, as well as without one.
        screens.put(BaseDoctorHomeActivity_.intent(ctx).mDoctorId(20001L).mServiceType(22).get(), R.id.mDoctorAvatar);
        screens.put(PrivateChatListActivity_.intent(ctx).get(), R.id.mPullRefreshListView);
        screens.put(PrivateChatActivity_.intent(ctx).mChatThreadEntity(fromJson(
                "{\"threadId\":\"t1\",\"withId\":20001,\"name\":\"Doctor\",\"role\":1}", ChatThreadEntity.class)).get(),
                R.id.mLayoutChatContainer);
        screens.put(MyNotificationDetailActivity_.intent(ctx).mNotification(fromJson(
                "{\"id\":1,\"type\":1,\"title\":\"Notice\",\"content\":\"Text\",\"createTime\":1700000000000}",
                MyNotification.class)).isBackHome(false).get(), R.id.mTextContent);
        // profile and plans
        screens.put(ChangePhoneActivity_.intent(ctx).get(), R.id.mEditPhone);
        screens.put(MyDiabetesActivity_.intent(ctx).get(), R.id.mActionBar);
        // ChooseActivity is opened two ways: as a single choice with a changeKey and an empty
        // selector id, and as a multiple choice with mutexIds. Both pass isNeedUpload false.
        screens.put(ChooseActivity_.intent(ctx).mDataId("19").isNeedUpload(false).mTitle("劳动强度")
                .changeKey("jobType").mSelectorId("").get(), R.id.mListChoose);
        screens.put(ChooseActivity_.intent(ctx).mDataId("36").mutexIds(new String[]{"1"}).mTitle("治疗方式")
                .isSingle(false).isNeedUpload(false).get(), R.id.mListChoose);
        screens.put(MyControlBloodGoalActivity_.intent(ctx).get(), R.id.mItemGoalLow);
        // The random list gets one blood-sugar record and a goal built by the no-argument
        // constructor.
        screens.put(PatientShowRandomListActivity_.intent(ctx).mRcds(new ArrayList<>(Arrays.asList(bloodSugar)))
                .mGoal(new ManageGoalEntity()).get(), R.id.mListRandom);
        screens.put(SystemMonitorPlanListActivity_.intent(ctx).mPatient(patient).get(), R.id.mListMonitorPlan);
        screens.put(MyMonitoringPlanActivity_.intent(ctx).mPatient(patient).get(), R.id.mTextPlanName);
        // A monitor plan with seven week points, some of them empty strings.
        screens.put(MonitoringPlanActivity_.intent(ctx).mMonitor(fromJson(
                "{\"id\":1,\"name\":\"每周四次\",\"weekMeasuringPoints\":[\"空腹\",\"\",\"早餐后\",\"\",\"睡前\",\"\",\"空腹\"]}",
                Monitor.class)).mPatient(patient).get(), R.id.mTextPlanName);
        screens.put(DrugPlanActivity_.intent(ctx).get(), R.id.mTextPlanType);
        screens.put(SportPlanActivity_.intent(ctx).get(), R.id.mTextPlanType);
        screens.put(EditDrugPlanActivity_.intent(ctx).get(), R.id.mItemLayoutDrug);
        // mType 0 opens the sport plan editor without a sport; mType 1 passes a sport and the
        // patient.
        screens.put(EditSportPlanActivity_.intent(ctx).mType(0).get(), R.id.mItemLayoutSport);
        screens.put(EditSportPlanActivity_.intent(ctx).mSport(new Sport(1L, "1", "散步", "3.5", "1", "1", "低强度"))
                .mPatient(patient).mType(1).get(), R.id.mItemLayoutSport);
        screens.put(ChooseSportPlanActivity_.intent(ctx).mType(0).get(), R.id.mListSportPlan);
        screens.put(ChooseSportPlanActivity_.intent(ctx).mType(1).get(), R.id.mListSportPlan);
        screens.put(DrugRemindActivity_.intent(ctx).get(), R.id.mRecyclerView);
        screens.put(SportRemindActivity_.intent(ctx).get(), R.id.mRecyclerView);
        screens.put(SystemMedicationPlanActivity_.intent(ctx).get(), R.id.mListSystemDrugPlan);
        // The system drug plan list is opened once without a patient and once with a patient and
        // its id.
        screens.put(SystemMedicationPlanActivity_.intent(ctx).mPatient(patient).mPatientId(patient.userId).get(),
                R.id.mListSystemDrugPlan);
        // drugs, food, sport, records
        screens.put(DrugTypeActivity_.intent(ctx).get(), R.id.mListType);
        screens.put(DrugTypeActivity_.intent(ctx).isShowInsulin(false).get(), R.id.mListType);
        screens.put(SelectInsulinDrugActivity_.intent(ctx).mDrugMethod(2).get(), R.id.mListMedicine);
        // The measure point is computed with the same FoodContent calls its callers use, so it
        // follows whatever situation FoodContent picks at run time.
        screens.put(FoodSearchActivity_.intent(ctx)
                .mMeasurePoint(FoodContent.getFoodCommonType(FoodContent.getRcdFoodSituation())).get(), R.id.mEditSearch);
        screens.put(FoodTabActivity_.intent(ctx).get(), R.id.mTabLayout);
        // The food tabs are opened at the default tab and at index 1.
        screens.put(FoodTabActivity_.intent(ctx).mIndex(1).get(), R.id.mTabLayout);
        screens.put(FoodDetailActivity_.intent(ctx).mFood(food).get(), R.id.mTextFoodName);
        screens.put(FoodHowToEatActivity_.intent(ctx).mFood(food).get(), R.id.mTextEatMethod);
        screens.put(FoodPlanActivity_.intent(ctx).get(), R.id.mTextPlanHeat);
        screens.put(SportLibraryActivity_.intent(ctx).get(), R.id.mListSport);
        // The doctor record screen gets a record of type DOCTOR_RECORD with a short content.
        screens.put(DRcdDoctorRecordActivity_.intent(ctx).mRcd(record(RecordType.DOCTOR_RECORD,
                "{\"content\":\"Checked\"}")).get(), R.id.mTextContent);
        // community, coupons
        screens.put(NewTrendsActivity_.intent(ctx).get(), R.id.mEditContent);
        // The post composer is opened plain, with a mall item attached, and with a record list and
        // a time.
        screens.put(NewTrendsActivity_.intent(ctx).mMallGoods(fromJson(
                "{\"id\":101,\"goodsId\":101,\"title\":\"血糖仪套装\",\"salePrice\":129.0}", MallGoods.class)).get(),
                R.id.mEditContent);
        screens.put(NewTrendsActivity_.intent(ctx).mRcd(new ArrayList<>(Arrays.asList(bloodSugar)))
                .mDateTime(DateTime.now()).get(), R.id.mEditContent);
        // The detail, personal and topic screens are opened by id alone; the topic screen is also
        // opened from a full SNSTopic.
        screens.put(SNSDetailActivity_.intent(ctx).mTrendId(1L).get(), R.id.mEditComment);
        screens.put(SNSMineActivity_.intent(ctx).get(), R.id.mRecyclerView);
        screens.put(SNSPersonalPageActivity_.intent(ctx).mPassiveId(1L).get(), R.id.mRecyclerView);
        screens.put(SNSTopicActivity_.intent(ctx).mSNSTopic(fromJson(
                "{\"id\":1,\"title\":\"今天你测血糖了吗\",\"pageView\":100}", SNSTopic.class)).get(), R.id.mRecyclerView);
        screens.put(SNSTopicActivity_.intent(ctx).mBBSTopicId("1").get(), R.id.mRecyclerView);
        screens.put(SNSTopicListActivity_.intent(ctx).get(), R.id.mRecyclerView);
        screens.put(SocialRecommendActivity_.intent(ctx).get(), R.id.mRecyclerView);
        screens.put(MyCouponActivity_.intent(ctx).get(), R.id.mListCoupon);
        return screens;
    }

    @Test
    public void eachScreenOpensWithItsLayout() throws Exception {
        List<String> failed = new ArrayList<>();
        for (Map.Entry<Intent, Integer> screen : screens().entrySet()) {
            Intent intent = screen.getKey();
            // The short class name labels each screen in the output and in the failure list.
            String name = intent.getComponent().getShortClassName();
            try {
                // The class comes from the intent's component; asSubclass throws
                // ClassCastException if that class is not an Activity, and this is recorded as a
                // failure.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup takes the screen through create, start and resume, and makes it visible.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                // the screen's requests to the local server are answered while it is open
                for (int i = 0; i < 5; i++) {
                    // Five rounds of 50 ms give the server's answers about a quarter of a second
                    // to arrive, and each idle runs the callbacks they posted to the main looper.
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                Activity activity = controller.get();
                // Both checks carry the screen name, so the collected message tells which screen
                // failed and why.
                assertNotNull(name + " shows its bound view", activity.findViewById(screen.getValue()));
                assertFalse(name + " stays open", activity.isFinishing());
                // Tearing the screen down before the next one opens keeps one screen alive at a
                // time.
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                // The stack trace goes to standard output, next to the screen name in the test
                // log.
                System.out.println("SCREEN FAILED: " + name);
                e.printStackTrace(System.out);
                failed.add(name + ": " + e);
            }
        }
        // One assertion at the end fails the test with the list of every screen that did not open.
        assertTrue("screens that did not open:\n" + String.join("\n", failed), failed.isEmpty());
    }

    private static <T> T fromJson(String json, Class<T> type) {
        // Uses the Gson instance that JSONObjectUtility holds.
        return CommonUtility.JSONObjectUtility.GSON.fromJson(json, type);
    }

    /**
     * Builds a record that is not deleted ("0"), with a random uuid, the type's intVal as text,
     * the given content JSON and both times set to the current millis.
     */
    private static Rcd record(RecordType type, String content) {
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
