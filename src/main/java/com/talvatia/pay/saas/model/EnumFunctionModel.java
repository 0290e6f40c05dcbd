/*
 * A menu of app functions, one enum constant per function, each carrying a permission key, a
 * string resource for its label, an icon, a background and badge text. Every constant gets an
 * integer function id when the enum is first loaded, and that id is the key of the SparseArray
 * that getAllFunctionsMap builds. That map starts with all constants and then drops or adds
 * entries from build flags and from the logged-in user's model, so it holds only what the current
 * user may see. mappingEnumById resolves ids against that filtered map, and the badge text is
 * mutable state on each constant, shared by every caller.
 */
package com.talvatia.pay.saas.model;

import android.util.SparseArray;

import com.talvatia.pay.saas.LMAppConfig;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.setting.constants.SettingConst;

public enum EnumFunctionModel {
    /**
     * Constructor arguments run in order: permission key, label string, icon, background, badge
     * text; an empty permission key is used by functions that have none.
     */
    CASHIER("", R.string.shou_yin, R.mipmap.menu_cashier, R.drawable.menu_bg_1, ""),
    MANUAL_WITHDRAW("501175", R.string.cash_expenses, R.mipmap.menu_out_stock, R.drawable.menu_bg_4, ""),
    DEBT_ACCOUNTING("501176", R.string.dai_shou_ji_zhang, R.mipmap.menu_print_label, R.drawable.menu_bg_6, ""),
    ORDER_LIST("", R.string.zhang_dan, R.mipmap.menu_order_list, R.drawable.menu_bg_2, ""),
    MEMBER("", R.string.hui_yuan, R.mipmap.menu_member, R.drawable.menu_bg_3, ""),
    ORDER_CELL("", R.string.base_take_out, R.mipmap.menu_order_cell, R.drawable.menu_bg_2, ""),
    SHIFT_CHANGE("", R.string.jiao_ban, R.mipmap.menu_shift_change, R.drawable.menu_bg_5, ""),
    SHIFT_CHANGE_CHART("", R.string.bao_biao, R.mipmap.menu_shift_chart, R.drawable.menu_bg_2, ""),
    PRINT_MANAGER("", R.string.function_print_manager, R.mipmap.menu_print_label, R.drawable.menu_bg_1, ""),

    INVENTORY("501103", R.string.pan_dian, R.mipmap.menu_product_stock, R.drawable.menu_bg_6, ""),
    SELL_OUT("501121", R.string.function_inventory, R.mipmap.menu_product_sell, R.drawable.menu_bg_1, ""),
    PRE_ORDER("", R.string.const_order_book, R.mipmap.menu_book_stock, R.drawable.menu_bg_1, ""),
    PRODUCT_STRAP("501110", R.string.function_scrap, R.mipmap.menu_product_bs, R.drawable.menu_bg_1, ""),
    PRE_PACHAGE("", R.string.shift_pre_package, R.mipmap.menu_product_pre_package, R.drawable.menu_bg_2, ""),
    PRINT_LABEL("", R.string.label_print_activity_title, R.mipmap.menu_print_label, R.drawable.menu_bg_5, ""),


    IN_STOCK("501105", R.string.jin_huo, R.mipmap.menu_in_stock, R.drawable.menu_bg_2, ""),
    STOCK_PF("", R.string.pi_fa, R.mipmap.menu_in_stock, R.drawable.menu_bg_5, ""),
    BOOK_PRODUCT("501124", R.string.ding_huo, R.mipmap.menu_book_stock, R.drawable.menu_bg_7, ""),
    PRODUCT_SHIFT("501106", R.string.diao_huo, R.mipmap.menu_move_stock, R.drawable.menu_bg_7, ""),
    SHIPMENT_PRODUCT("501203", R.string.function_shipment_goods, R.mipmap.menu_out_stock, R.drawable.menu_bg_2, ""),
    RETURN_PRODUCT("501107", R.string.product_back, R.mipmap.menu_refund_stock, R.drawable.menu_bg_2, ""),
    LOGISTICS_MANAGE("501108", R.string.title_logistics_manage, R.mipmap.menu_stock_cell_manager, R.drawable.menu_bg_6, ""),
    MAKE_PRODUCE("501109", R.string.sheng_chan_zhi_zuo, R.mipmap.menu_product_make, R.drawable.menu_bg_7, ""),
    /**
     * PRODUCE_SPLIT has the same permission key as MAKE_PRODUCE, so any check made by key treats
     * the two alike.
     */
    PRODUCE_SPLIT("501109", R.string.function_produce_split, R.mipmap.menu_product_spit, R.drawable.menu_bg_6, ""),

    PRODUCT_VAILD_DATE("000010", R.string.function_good_vaild_date, R.mipmap.menu_product_date_vaild, R.drawable.menu_bg_7, ""),
    GO_TO_SP("", R.string.shift_sp, R.mipmap.menu_sp, R.drawable.menu_bg_4, ""),
    PRODUCT_MANAGER("", R.string.shang_pin_guan_li, R.mipmap.menu_product_manager, R.drawable.menu_bg_5, ""),
    WINE_CUPBOARD("501602", R.string.shift_store, R.mipmap.menu_wine, R.drawable.menu_bg_5, ""),

    MESSAGE_CENTER("", R.string.message_center, R.mipmap.menu_message, R.drawable.menu_bg_6, ""),
    PLAT_WRITE("", R.string.plate_write_product, R.mipmap.menu_ai_ctrl, R.drawable.menu_bg_2, ""),
    WHOLESALE_SALE("501207", R.string.pi_fa_xiao_shou, R.mipmap.menu_wholesale_sale, R.drawable.menu_bg_6, ""),
    MEAL_ASSIST_MANAGER("", R.string.meal_assist_manager, R.mipmap.menu_wholesale_sale, R.drawable.menu_bg_6, ""),
    MEAL_ASSIST_RESERVE("", R.string.meal_assist_reserve, R.mipmap.menu_wholesale_sale, R.drawable.menu_bg_6, ""),
    MEAL_ASSIST_REPORT("", R.string.meal_assist_report, R.mipmap.menu_wholesale_sale, R.drawable.menu_bg_6, ""),
    OCTOPUS("", R.string.octopus, R.mipmap.menu_octopus, R.drawable.menu_bg_6, ""),
    /**
     * The icon is a drawable rather than a mipmap here; the field is a plain resource int, so
     * either kind works.
     */
    EMPLOYEE_CHECK_IN("501611", R.string.check_in_title, R.drawable.ic_menu_checkin, R.drawable.menu_bg_checkin, ""),//员工打卡

    /**
     * TEST is always removed by getAllFunctionsMap and so never reaches the visible map.
     */
    TEST("", R.string.function_test, R.mipmap.menu_ai_ctrl, R.drawable.menu_bg_2, ""),
    ;
    /**
     * Field initializers run once per constant in declaration order, before the constructor body.
     * With a counter starting at 100, CASHIER gets 100, MANUAL_WITHDRAW 101 and so on, so
     * inserting or reordering a constant shifts the id of every constant after it.
     */
    int functionId = LMAppConfig.menuIndexStart++;//也作为menu id
    String permissionKey;//权限判断
    int functionName;//功能名称res id
    int functionIcon;//功能图标drawable id
    int functionBg;//功能背景resource id
    /**
     * Every constant starts with an empty string here; only setRedNumber changes it.
     */
    String redNumber;//功能红点Number

    public String getPermissionKey() {
        return permissionKey;
    }

    public String getRedNumber() {
        return redNumber;
    }

    /**
     * Enum constants are single shared instances, so this value is seen by every caller until it
     * is set again.
     */
    public void setRedNumber(String redNumber) {
        this.redNumber = redNumber;
    }

    EnumFunctionModel(String permissionKey, int functionName, int functionIcon, int functionBg, String redNumber) {
        this.permissionKey = permissionKey;
        this.functionName = functionName;
        this.functionIcon = functionIcon;
        this.functionBg = functionBg;
        this.redNumber = redNumber;
    }

    public int getFunctionId() {
        return functionId;
    }

    /**
     * For WINE_CUPBOARD this reads the logged-in user model, so that model must be present; in a
     * desk business the label becomes shift_wine_cupboard instead of the stored one.
     */
    public int getFunctionName() {
        if (this == WINE_CUPBOARD &&LoginCtrl.getInstance().getUserModel().isDeskBusi()) {
            return R.string.shift_wine_cupboard;
        }
        return functionName;
    }

    public int getFunctionIcon() {
        return functionIcon;
    }

    public int getFunctionBg() {
        return functionBg;
    }


    /**
     * The map is rebuilt on every call, so an id whose function is hidden for the current user, or
     * an id no constant owns, gives null from SparseArray.get.
     */
    public static EnumFunctionModel mappingEnumById(int id) {
        return getAllFunctionsMap().get(id);
    }

    /**
     * 获取当前可展示的功能菜单，以功能id为key
     */
    public static SparseArray<EnumFunctionModel> getAllFunctionsMap() {
        SparseArray<EnumFunctionModel> maps = new SparseArray<>(EnumFunctionModel.values().length);
        for (EnumFunctionModel model : EnumFunctionModel.values()) {
            maps.put(model.functionId, model);
        }
        //测试界面不展示
        maps.remove(TEST.functionId);
        // WINE_CUPBOARD is removed here first and then put back only by the business-model switch
        // below, so the switch alone decides whether it shows.
        maps.remove(WINE_CUPBOARD.functionId);

        if (!LMAppConfig.THIRD_PAY ) {
            //第三方支持的版本，才展示批发菜单
            maps.remove(STOCK_PF.functionId);
        }
        if (!SettingConst.isRetailApp) {
            //零售版才展示批发销售
            maps.remove(WHOLESALE_SALE.functionId);
        }
        if (LoginCtrl.getInstance().getUserModel() == null || !LoginCtrl.getInstance().getUserModel().isOldManEat()) {
            //仅老人助餐展示助餐菜单
            maps.remove(MEAL_ASSIST_MANAGER.functionId);
            maps.remove(MEAL_ASSIST_RESERVE.functionId);
            maps.remove(MEAL_ASSIST_REPORT.functionId);

        }
        // Signed out: the user's switches below have nothing to read, so the map stands as it is.
        if (LoginCtrl.getInstance().getUserModel() == null) {
            return maps;
        }
        if (!LoginCtrl.getInstance().getUserModel().isShowReserveCellOrder()) {
            maps.remove(PRE_ORDER.functionId);
        }
        //业务模式5：展示酒柜和生产制作，不展示拆分
        switch (LoginCtrl.getInstance().getUserModel().getBusiModel()) {
            case "5":
                maps.put(WINE_CUPBOARD.functionId, WINE_CUPBOARD);
                // This puts back an entry that may already be there; a repeated put on the same id
                // only overwrites it.
                maps.put(MAKE_PRODUCE.functionId,MAKE_PRODUCE);
                maps.remove(PRODUCE_SPLIT.functionId);
                break;
            default:
                if (LoginCtrl.getInstance().getUserModel().isDeskBusi()) {//餐厅业态
                    maps.put(WINE_CUPBOARD.functionId, WINE_CUPBOARD);
                }
                // Desk and light businesses both add the same entry, so a user who is both still
                // gets one wine cupboard entry.
                if (LoginCtrl.getInstance().getUserModel().isLightBusi()) {
                    maps.put(WINE_CUPBOARD.functionId, WINE_CUPBOARD);
                }
                break;
        }
        // This runs last, so it overrides the puts above. Example: model "5" with supply chain 2
        // puts MAKE_PRODUCE and then removes it here.
        if(LoginCtrl.getInstance().getUserModel().isSupplyChain2()){
            maps.remove(INVENTORY.functionId);
            maps.remove(PRODUCT_STRAP.functionId);
            maps.remove(IN_STOCK.functionId);
            maps.remove(BOOK_PRODUCT.functionId);
            maps.remove(PRODUCT_SHIFT.functionId);
            maps.remove(SHIPMENT_PRODUCT.functionId);
            maps.remove(RETURN_PRODUCT.functionId);
            maps.remove(LOGISTICS_MANAGE.functionId);
            maps.remove(MAKE_PRODUCE.functionId);
            maps.remove(PRODUCE_SPLIT.functionId);


        }

        // A fresh map is built per call, so a caller may change it without affecting other
        // callers.
        return maps;
    }


}
