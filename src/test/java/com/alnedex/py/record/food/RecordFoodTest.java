/*
 * Drives the food-record screens under Robolectric against a local backend that is started before
 * each test and stopped after it. Each test signs in, builds the search or meal-edit activity
 * through its generated intent builder, and uses add to search, pick and weigh library foods
 * before tapping the action bar's right button to save. Saved meals are read back through rows and
 * FoodContent, while serverRecord with waitFor polls until the backend holds the same record. The
 * longer test rewrites the stored meal to carry a photographed dish and hands each finished
 * screen's result back to its caller with receiveResult.
 */
package com.alnedex.py.record.food;

import static com.alnedex.py.record.RecordJobs.rows;
import static com.alnedex.py.record.RecordJobs.serverRecord;
import static com.alnedex.py.record.RecordJobs.settle;
import static com.evdetec.patient.TestScreens.signIn;
import static com.evdetec.patient.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.FoodDao;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.food.activity.FoodSearchActivity_;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.food.FoodMealBean;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.record.RecordJobs;
import com.alnedex.py.record.food.activity.FoodPhotoRecordDetailActivity_;
import com.alnedex.py.record.food.activity.RcdFoodActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Foods searched in the library, weighed and added to a meal are saved and synced; the
 * meal is opened again, a food added, a photographed food viewed and taken out, and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordFoodTest {

    /**
     * Mobile number used both to sign in and to look records up on the server, so the two must
     * stay the same.
     */
    private static final String MOBILE = "13800138012";

    /**
     * Backend started in start and stopped in stop; signIn, serverRecord and the screens' syncing
     * all reach it.
     */
    private BackendServer mServer;
    private Context mContext;

    @Before
    public void start() {
        mServer = TestScreens.startServer();
        // Application context used to build the intents and, in one test, cast to PDApplication
        // for its DAO session.
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        mServer.stop();
    }

    /** Searches the library for the food, taps it and weighs it. */
    private static void add(FoodSearchActivity_ search, String name, String grams) throws Exception {
        ((EditText) search.findViewById(R.id.mEditSearch)).setText(name);
        // The search fills the list asynchronously, so the next line polls until rows exist before
        // any are read.
        ListView list = search.findViewById(R.id.mListFood);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        // Lays the rows out so that performItemClick has a child view to click.
        shadowOf(list).populateItems();
        // The first hit must be exactly the food searched for; otherwise a different food would be
        // weighed.
        assertEquals(name, ((Food) list.getAdapter().getItem(0)).getName());
        shadowOf(list).performItemClick(0);
        // Lets the click's work finish so the weighing dialog fragment exists before it is looked
        // up by its tag.
        settle();
        View dialog = search.getSupportFragmentManager().findFragmentByTag("FoodCalculationDialog").getView();
        ((EditText) dialog.findViewById(R.id.mEditWeight)).setText(grams);
        // Confirming the weight adds the food to the selection that mTextSelected sums up.
        dialog.findViewById(R.id.mBtnSure).performClick();
        settle();
    }

    /**
     * Returns the joined texts of the newest DialogExt and dismisses it, so the test can go on
     * using the screen underneath.
     */
    private static String tip() {
        DialogExt dialog = (DialogExt) ShadowDialog.getLatestDialog();
        String text = RecordJobs.textsOf(dialog.getWindow().getDecorView());
        dialog.dismiss();
        return text;
    }

    @Test
    public void aMealOfLibraryFoodsIsSavedSyncedAndEditedWithItsPhoto() throws Exception {
        signIn(mServer, MOBILE);
        // the record tab's food card opens the search for the meal of the hour
        ActivityController<FoodSearchActivity_> first = Robolectric.buildActivity(FoodSearchActivity_.class,
                FoodSearchActivity_.intent(mContext).mMeasurePoint(FoodContent.getFoodCommonType(FoodContent.getRcdFoodSituation())).get()).setup();
        FoodSearchActivity_ search = first.get();
        // With nothing chosen, done must only raise a tip and not save.
        search.mActionBar.getNavRightLayout().performClick(); // 完成 with nothing chosen
        assertTrue(tip().contains("请先选择食物"));
        add(search, "米饭", "150");
        add(search, "黄瓜", "200");
        // Checked by prefix only, because the energy total follows the count in the same text.
        assertTrue(((TextView) search.findViewById(R.id.mTextSelected)).getText().toString().startsWith("已选 2 种食物"));
        search.mActionBar.getNavRightLayout().performClick();
        settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Runs the search through the rest of its lifecycle before the record is read and
        // reopened.
        first.pause().stop().destroy();

        // The account holds just this one meal, so index 0 is the row that was saved.
        Rcd meal = rows(RecordType.MEAL.intVal()).get(0);
        FoodContent content = meal.getContent(FoodContent.class);
        // Foods keep the order they were added in, which is why the first entry is checked by name
        // below.
        assertEquals(2, content.meals.size());
        assertEquals("米饭", content.meals.get(0).getName());
        // The expected total multiplies 116 by 1.5 for 150 g and 16 by 2 for 200 g, giving 174 +
        // 32 = 206, with 0.1 allowed for float rounding.
        assertEquals(116 * 1.5f + 16 * 2f, Float.parseFloat(content.meal_cal), 0.1f);
        // Polls until the backend holds a record with the same uuid, showing the save was synced.
        assertTrue(waitFor(() -> serverRecord(mServer, MOBILE, meal.getUuid()) != null));

        // a photographed dish, as another device recorded it with this meal
        FoodMealBean photo = new FoodMealBean();
        photo.setName("自制沙拉");
        // The dish is marked as user custom and gets a picture on the test server, and it goes
        // into customMeals rather than meals.
        photo.setMealSource(FoodMealBean.SOURCE_USER_CUSTOM);
        photo.setEnergyKal("80");
        photo.setCarbohydratePer("6");
        photo.setPicture(mServer.baseUrl() + "/files/salad.png");
        content.setCustomMeals(new ArrayList<>(java.util.Collections.singletonList(photo)));
        // The content is stored as JSON text, so the changed object is serialised back and the row
        // updated before the edit screen reads it.
        meal.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
        RecordJobs.rcdDao().update(meal);

        // opened from the log: a food is added, the photo viewed and taken out
        ActivityController<RcdFoodActivity_> edit = Robolectric.buildActivity(RcdFoodActivity_.class,
                RcdFoodActivity_.intent(mContext).mRcd(meal).get()).setup();
        RcdFoodActivity_ screen = edit.get();
        // Three rows are expected: the two library foods plus the photographed dish.
        assertEquals(3, ((android.view.ViewGroup) screen.findViewById(R.id.mLayoutFoodsContainer)).getChildCount());
        screen.findViewById(R.id.mEffectLayoutAdd).performClick();
        // The add button starts the search for a result; this intent is reused below so the
        // handed-back result matches the request.
        Intent more = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<FoodSearchActivity_> second = Robolectric.buildActivity(FoodSearchActivity_.class, more).setup();
        // Gives the search a caller, which makes its done button finish with a result instead of
        // saving on its own.
        shadowOf(second.get()).setCallingActivity(screen.getComponentName());
        add(second.get(), "馒头", "100");
        second.get().mActionBar.getNavRightLayout().performClick();
        assertTrue(second.get().isFinishing());
        // The separately built controllers don't exchange results, so the search's result code and
        // intent are passed to the meal screen by hand.
        shadowOf(screen).receiveResult(more, shadowOf(second.get()).getResultCode(), shadowOf(second.get()).getResultIntent());
        second.pause().stop().destroy();

        View dish = RecordJobs.viewWithTextContaining(screen.findViewById(R.id.mLayoutFoodsContainer), "自制沙拉");
        while (dish.getId() != R.id.view_temp_id) dish = (View) dish.getParent();
        dish.performClick();
        // Tapping the photographed dish starts its detail screen as a plain activity, not for a
        // result.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(FoodPhotoRecordDetailActivity_.class.getName(), detail.getComponent().getClassName());
        ActivityController<FoodPhotoRecordDetailActivity_> view = Robolectric.buildActivity(FoodPhotoRecordDetailActivity_.class, detail).setup();
        assertEquals(View.VISIBLE, view.get().findViewById(R.id.mLayoutDelete).getVisibility());
        view.get().findViewById(R.id.mLayoutDelete).performClick();
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        assertTrue(view.get().isFinishing());
        view.pause().stop().destroy();

        // Saves the edited meal through the nav bar's right button.
        screen.findViewById(R.id.ll_nav_right).performClick();
        settle();
        assertEquals("记录修改成功", ShadowToast.getTextOfLatestToast());
        FoodContent saved = rows(RecordType.MEAL.intVal()).get(0).getContent(FoodContent.class);
        List<String> names = new ArrayList<>();
        for (FoodMealBean bean : saved.meals) names.add(bean.getName());
        // Library foods keep their order and the food added while editing goes last.
        assertEquals(java.util.Arrays.asList("米饭", "黄瓜", "馒头"), names);
        // Once the photo is removed, customMeals may be either null or empty; both are accepted.
        assertTrue(saved.customMeals == null || saved.customMeals.isEmpty());
        // The edit is known to be synced once the server copy's content contains the newly added
        // food.
        assertTrue(waitFor(() -> String.valueOf(serverRecord(mServer, MOBILE, meal.getUuid()).get("content")).contains("馒头")));
        edit.pause().stop().destroy();
    }

    @Test
    public void aPhotographedFoodStaysAPhotoWhenTheMealIsSavedAgain() throws Exception {
        signIn(mServer, MOBILE);
        ActivityController<FoodSearchActivity_> first = Robolectric.buildActivity(FoodSearchActivity_.class,
                FoodSearchActivity_.intent(mContext).mMeasurePoint(FoodContent.getFoodCommonType(FoodContent.getRcdFoodSituation())).get()).setup();
        // A single weighed food gives the meal its one library entry.
        add(first.get(), "米饭", "100");
        first.get().mActionBar.getNavRightLayout().performClick();
        settle();
        first.pause().stop().destroy();
        Rcd meal = rows(RecordType.MEAL.intVal()).get(0);
        FoodContent content = meal.getContent(FoodContent.class);
        FoodMealBean photo = new FoodMealBean();
        photo.setName("自制沙拉");
        photo.setMealSource(FoodMealBean.SOURCE_USER_CUSTOM);
        photo.setEnergyKal("80");
        photo.setCarbohydratePer("6");
        // Unlike the first test, this dish has no picture.
        content.setCustomMeals(new ArrayList<>(java.util.Collections.singletonList(photo)));
        meal.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
        RecordJobs.rcdDao().update(meal);

        // opened from the log and saved as it is
        ActivityController<RcdFoodActivity_> edit = Robolectric.buildActivity(RcdFoodActivity_.class,
                RcdFoodActivity_.intent(mContext).mRcd(meal).get()).setup();
        // Saved without any change on the screen.
        edit.get().findViewById(R.id.ll_nav_right).performClick();
        settle();
        FoodContent saved = rows(RecordType.MEAL.intVal()).get(0).getContent(FoodContent.class);
        List<String> names = new ArrayList<>();
        for (FoodMealBean bean : saved.meals) names.add(bean.getName());
        // The photographed dish must not be moved into meals on saving.
        assertEquals(java.util.Arrays.asList("米饭"), names);
        // The dish must survive the save unchanged in customMeals.
        assertEquals(1, saved.customMeals.size());
        assertEquals("自制沙拉", saved.customMeals.get(0).getName());
        edit.pause().stop().destroy();
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void aLibraryFoodsHeatKeepsItsFractionWhenWeighed() throws Exception {
        signIn(mServer, MOBILE);
        ActivityController<FoodSearchActivity_> controller = Robolectric.buildActivity(FoodSearchActivity_.class,
                FoodSearchActivity_.intent(mContext).mMeasurePoint(FoodContent.getFoodCommonType(FoodContent.getRcdFoodSituation())).get()).setup();
        FoodDao library = ((PDApplication) mContext).getDaoSession().getFoodDao();
        // The search fetches the food library into the local Food table; the test waits for that
        // before inserting its own food.
        assertTrue("the library is fetched", waitFor(() -> library.count() > 0));
        // a library food of 52.5 kcal and 13.5 g carbohydrate per 100 g
        library.insert(new Food(null, "1", "苹果", "", "", 13.5f, 52.5f));
        add(controller.get(), "苹果", "200");
        // The selection line shows the same 105.0 before anything is saved.
        assertEquals("已选 1 种食物，共 105.0 千卡", ((TextView) controller.get().findViewById(R.id.mTextSelected)).getText().toString());
        controller.get().mActionBar.getNavRightLayout().performClick();
        settle();
        FoodContent content = rows(RecordType.MEAL.intVal()).get(0).getContent(FoodContent.class);
        assertEquals("105.0", content.meals.get(0).getEnergyKal());
        // With one food, the meal total equals that food's energy.
        assertEquals("105.0", content.meal_cal);
        controller.pause().stop().destroy();
    }

    @Test
    public void aMealWithoutFoodsIsNotSaved() throws Exception {
        // Opened without signing in and without an Rcd, so the meal starts with no foods.
        ActivityController<RcdFoodActivity_> controller = Robolectric.buildActivity(RcdFoodActivity_.class,
                RcdFoodActivity_.intent(mContext).get()).setup();
        controller.get().findViewById(R.id.ll_nav_right).performClick();
        // Saving an empty meal only raises a tip, and the next line confirms no MEAL row was
        // written.
        assertTrue(tip().contains("请先记录您吃了什么"));
        assertTrue(rows(RecordType.MEAL.intVal()).isEmpty());
        controller.pause().stop().destroy();
    }
}
