/*
 * Single eagerly created instance whose methods each start one meal-assist activity from the given
 * activity with an explicit intent and no extras.
 */
package com.talvatia.pay.saas.factory;

import android.app.Activity;
import android.content.Intent;

import com.talvatia.pay.saas.activity.MealAssistDataListActivity;
import com.talvatia.pay.saas.activity.MealAssistManagerActivity;
import com.talvatia.pay.saas.activity.MealAssistReservationActivity;

/** Opens the screens of the elderly meal-assist programme (助餐). */
public class MealAssistFactory {

    /**
     * Created at class load; get() always returns this same object, which holds no state.
     */
    private static final MealAssistFactory INSTANCE = new MealAssistFactory();

    public static MealAssistFactory get() {
        return INSTANCE;
    }

    public void openManagerActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MealAssistManagerActivity.class));
    }

    public void openReservationActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MealAssistReservationActivity.class));
    }

    public void openDataList(Activity activity) {
        activity.startActivity(new Intent(activity, MealAssistDataListActivity.class));
    }
}
