/*
 * Tests which functions the map from getAllFunctionsMap exposes. The map depends on the signed-in
 * user's business model, the desk, light business and supply chain flags, the user switches, and
 * the static build flags LMAppConfig.THIRD_PAY and SettingConst.isRetailApp. Each test signs a
 * UserModel in through the LoginCtrl singleton and reads the map fresh, so each result reflects
 * the state at the moment of the call.
 */
package com.talvatia.pay.saas.model;

import static com.talvatia.pay.saas.model.EnumFunctionModel.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.talvatia.pay.saas.LMAppConfig;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.setting.constants.SettingConst;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EnumFunctionModelTest {

    /**
     * Both flags are static, so a test that sets them would change what later tests see unless
     * they are put back here.
     */
    @After
    public void resetFlags() {
        LMAppConfig.THIRD_PAY = false;
        SettingConst.isRetailApp = false;
    }

    @Test
    public void businessModelFiveWithSupplyChainTwoDropsEveryStockEntry() {
        // Business model 5 with supply chain 2 keeps the wine cupboard, labelled shift store, and
        // removes every stock-related entry checked in the loop.
        signIn("5", false, false, true);
        Set<EnumFunctionModel> shown = shown();

        assertTrue(shown.contains(WINE_CUPBOARD));
        assertEquals(R.string.shift_store, WINE_CUPBOARD.getFunctionName());
        for (EnumFunctionModel stock : EnumSet.of(INVENTORY, PRODUCT_STRAP, IN_STOCK, BOOK_PRODUCT, PRODUCT_SHIFT,
                SHIPMENT_PRODUCT, RETURN_PRODUCT, LOGISTICS_MANAGE, MAKE_PRODUCE, PRODUCE_SPLIT)) {
            assertTrue(stock.name(), !shown.contains(stock));
        }
    }

    @Test
    public void businessModelFiveKeepsProductionAndDropsSplitting() {
        // Without supply chain 2, model 5 keeps production but still hides splitting.
        signIn("5", false, false, false);
        Set<EnumFunctionModel> shown = shown();

        assertTrue(shown.contains(MAKE_PRODUCE));
        assertTrue(!shown.contains(PRODUCE_SPLIT));
    }

    @Test
    public void otherModelsShowTheWineCupboardOnlyForDeskOrLightBusiness() {
        // For model 2, the wine cupboard shows under light business with the shift store name, and
        // under desk business it takes the wine cupboard name. With neither flag it is absent, and
        // its id maps to null.
        signIn("2", false, true, false);
        assertTrue(shown().contains(WINE_CUPBOARD));
        assertEquals(R.string.shift_store, WINE_CUPBOARD.getFunctionName());

        signIn("2", true, false, false);
        assertEquals(R.string.shift_wine_cupboard, WINE_CUPBOARD.getFunctionName());

        signIn("2", false, false, false);
        assertTrue(!shown().contains(WINE_CUPBOARD));
        assertNull(mappingEnumById(WINE_CUPBOARD.getFunctionId()));
    }

    @Test
    public void buildFlagsAndUserSwitchesShowTheirEntries() {
        signIn("2", true, false, false);
        Set<EnumFunctionModel> before = shown();
        assertTrue(!before.contains(STOCK_PF) && !before.contains(WHOLESALE_SALE) && !before.contains(MEAL_ASSIST_MANAGER));

        // Setting both build flags and the old-man-eat switch adds the stock, wholesale and
        // meal-assist entries. Turning reserve cell order off hides pre-order.
        LMAppConfig.THIRD_PAY = true;
        SettingConst.isRetailApp = true;
        UserModel user = LoginCtrl.getInstance().getUserModel();
        user.setOldManEat(true);
        user.setShowReserveCellOrder(false);
        Set<EnumFunctionModel> after = shown();

        assertTrue(after.containsAll(EnumSet.of(STOCK_PF, WHOLESALE_SALE, MEAL_ASSIST_MANAGER, MEAL_ASSIST_RESERVE, MEAL_ASSIST_REPORT)));
        assertTrue(!after.contains(PRE_ORDER));
    }

    @Test
    public void mappingByIdGivesShownFunctionsOnly() {
        signIn("2", true, false, false);

        // CASHIER's id is 100, and lookups by id return only entries that are in the current map,
        // so TEST gives null.
        assertEquals(100, CASHIER.getFunctionId());
        assertEquals(CASHIER, mappingEnumById(100));
        assertEquals(ORDER_LIST, mappingEnumById(ORDER_LIST.getFunctionId()));
        assertNull(mappingEnumById(TEST.getFunctionId()));

        // signed out, the menu keeps what the build shows and no user's entries
        LoginCtrl.getInstance().logout();
        assertEquals(CASHIER, mappingEnumById(100));
        assertNull(mappingEnumById(MEAL_ASSIST_MANAGER.getFunctionId()));
    }

    /**
     * Each sign-in starts from a new UserModel with reserve cell order on, so switches set in an
     * earlier test do not carry over through the user object.
     */
    private static void signIn(String busiModel, boolean deskBusi, boolean lightBusi, boolean supplyChain2) {
        UserModel user = new UserModel();
        user.setBusiModel(busiModel);
        user.setDeskBusi(deskBusi);
        user.setLightBusi(lightBusi);
        user.setSupplyChain2(supplyChain2);
        user.setShowReserveCellOrder(true);
        LoginCtrl.getInstance().login(user);
    }

    /**
     * Flattens the id-keyed SparseArray into an EnumSet so tests can check membership without
     * caring about id order.
     */
    private static Set<EnumFunctionModel> shown() {
        SparseArray<EnumFunctionModel> map = getAllFunctionsMap();
        Set<EnumFunctionModel> shown = EnumSet.noneOf(EnumFunctionModel.class);
        for (int i = 0; i < map.size(); i++) {
            shown.add(map.valueAt(i));
        }
        return shown;
    }
}
