/*
 * Holds a meal record's totals and its two food lists, and maps codes. It turns the hour of the
 * day into a meal code, and a meal code into a common-food category. Both list setters store an
 * ArrayList, so the getters can return that type.
 */
package com.alnedex.pd.record.content.food;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 饮食记录的内容。meal_situation：1 早餐，2 早餐加餐，3 午餐，4 午餐加餐，5 晚餐，6 晚餐加餐；
 * meal_cal / meal_sugar 是这一餐的总热量 (千卡) 与总糖 (克)；meals 是食物库与“我的食物”里的食物，customMeals 是拍照自定义的食物。
 */
public class FoodContent {

    public String             meal_name;
    public String             meal_cal;
    public String             meal_sugar;
    public String             meal_situation;
    public ArrayList<FoodMealBean> meals;
    public ArrayList<FoodMealBean> customMeals;

    /**
     * 按当前时刻推算的餐次：10 点前早餐，10-11 点早餐加餐，11-14 点午餐，14-17 点午餐加餐，17-20 点晚餐，其余晚餐加餐
     */
    public static String getRcdFoodSituation() {
        // DateTime.now() uses the device's default time zone. Example: at 10:30 the hour is 10,
        // which fails hour < 10 but passes hour < 11, so the result is "2".
        int hour = DateTime.now().getHourOfDay();
        if (hour < 10) return "1";
        if (hour < 11) return "2";
        if (hour < 14) return "3";
        if (hour < 17) return "4";
        if (hour < 20) return "5";
        return "6";
    }

    /**
     * 餐次对应的常用食物类别：1 早餐，2 正餐 (午餐、晚餐)，3 加餐；没有餐次时为 0
     */
    public static int getFoodCommonType(String mealSituation) {
        // Codes are compared as text, so null, "7" or " 1" all fall through to 0.
        if ("1".equals(mealSituation)) return 1;
        if ("3".equals(mealSituation) || "5".equals(mealSituation)) return 2;
        if ("2".equals(mealSituation) || "4".equals(mealSituation) || "6".equals(mealSituation)) return 3;
        return 0;
    }

    public String getMeal_cal() {
        return meal_cal;
    }

    public void setMeal_cal(String mealCal) {
        this.meal_cal = mealCal;
    }

    public String getMeal_sugar() {
        return meal_sugar;
    }

    public void setMeal_sugar(String mealSugar) {
        this.meal_sugar = mealSugar;
    }

    public void setMeal_name(String mealName) {
        this.meal_name = mealName;
    }

    public void setMeal_situation(String mealSituation) {
        this.meal_situation = mealSituation;
    }

    public ArrayList<FoodMealBean> getMeals() {
        return meals;
    }

    public void setMeals(List<FoodMealBean> meals) {
        // A list of another type, such as a LinkedList, is copied into a new ArrayList. An
        // ArrayList is stored as the same instance, so later changes to the caller's list show up
        // here.
        this.meals = toArrayList(meals);
    }

    public ArrayList<FoodMealBean> getCustomMeals() {
        return customMeals;
    }

    public void setCustomMeals(List<FoodMealBean> customMeals) {
        this.customMeals = toArrayList(customMeals);
    }

    private static ArrayList<FoodMealBean> toArrayList(List<FoodMealBean> list) {
        // null passes through as null; the cast only runs on a null or an ArrayList.
        if (list == null || list instanceof ArrayList) return (ArrayList<FoodMealBean>) list;
        return new ArrayList<>(list);
    }
}
