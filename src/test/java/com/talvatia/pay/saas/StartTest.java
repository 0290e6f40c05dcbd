package com.talvatia.pay.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.talvatia.pay.saas.activity.Main2024Activity;
import com.talvatia.pay.saas.model.EnumFunctionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signsInAndShowsTheMenuAndTheCashierPanel() {
        Main2024Activity activity = AppTestSupport.startApp();
        AppTestSupport.waitFor(() -> menu(activity).getChildCount() > 0);

        List<String> labels = labels(menu(activity));
        assertEquals("收银", labels.get(0));
        assertTrue(labels.contains("酒柜"));
        assertFalse(labels.contains("测试"));
        assertFalse(labels.contains("批发"));
        assertFalse(labels.contains("批发销售"));
        assertFalse(labels.contains("助餐管理"));
        // The row count, without the setting row, is the number of function models less six.
        assertEquals(EnumFunctionModel.values().length - 6, labels.size());
        // Rows carry their function id as their view id, and the cashier row comes first.
        assertEquals(EnumFunctionModel.CASHIER.getFunctionId(), menu(activity).getChildAt(0).getId());
        assertTrue(activity.getCurrentPanel() != null);
    }

    @Test
    public void aWrongPasswordIsRefusedAndNoMenuIsBuilt() {
        LMAppConfig.getSettings().edit().putString(LMAppConfig.KEY_PASSWORD, "wrong").commit();
        // Uses launch rather than startApp, because startApp would wait for a sign-in that never
        // completes.
        Main2024Activity activity = AppTestSupport.launch();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("登录失败：账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, menu(activity).getChildCount());
    }

    private static ViewGroup menu(Main2024Activity activity) {
        return activity.findViewById(R.id.leftMenuView);
    }

    private static List<String> labels(ViewGroup menu) {
        List<String> labels = new ArrayList<>();
        // The last row opens the menu setting.
        for (int i = 0; i < menu.getChildCount() - 1; i++) {
            labels.add(((TextView) menu.getChildAt(i).findViewById(R.id.menuName)).getText().toString());
        }
        return labels;
    }
}
