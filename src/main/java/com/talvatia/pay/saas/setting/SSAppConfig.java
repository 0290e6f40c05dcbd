package com.talvatia.pay.saas.setting;

import android.text.TextUtils;

import com.talvatia.pay.baselibrary.util.ArrayUtils;
import com.talvatia.pay.device.constants.DeviceConnectType;
import com.talvatia.pay.saas.LMAppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's own settings, kept with the app's settings (LMAppConfig.getSettings()). */
public class SSAppConfig {

    public static final String KEY_OPEN_PLATE = "open_plate";
    public static final String KEY_MONEY_SYMBOL = "money_symbol";
    public static final String KEY_LEFT_MENU = "left_menu_keys";

    private static final DeviceConfig DEVICE_CONFIG = new DeviceConfig();
    private static final GeneralConfig GENERAL_CONFIG = new GeneralConfig();
    private static final TicketConfig TICKET_CONFIG = new TicketConfig();
    public static final String KEY_PRETTY_CASH_MARK = "pretty_cash_mark";
    public static final String KEY_TICKET_QUEUE_DEVICE = "ticket_queue_device";
    public static final String KEY_TICKET_PING_9100 = "ticket_ping_9100";

    public static DeviceConfig getDeviceConfig() {
        return DEVICE_CONFIG;
    }

    public static GeneralConfig getGeneralConfig() {
        return GENERAL_CONFIG;
    }

    public static TicketConfig getTicketConfig() {
        return TICKET_CONFIG;
    }

    public static class TicketConfig {
        /** Check a network printer's paper state after each ticket. */
        public boolean isTicketPing9100() {
            return LMAppConfig.getSettings().getBoolean(KEY_TICKET_PING_9100, true);
        }
    }

    public static class DeviceConfig {
        /** The smart-plate switch. */
        public boolean isOpenPlate() {
            return LMAppConfig.getSettings().getBoolean(KEY_OPEN_PLATE, false);
        }

        /** How the queue-ticket printer is connected (DeviceConnectType value); network by default. */
        public int getTicketQueueDevice() {
            return LMAppConfig.getSettings().getInt(KEY_TICKET_QUEUE_DEVICE, DeviceConnectType.NETWORK.getValue());
        }
    }

    public static class GeneralConfig {
        /** The petty-cash (imprest) feature. */
        public boolean isPrettyCashMark() {
            return LMAppConfig.getSettings().getBoolean(KEY_PRETTY_CASH_MARK, true);
        }

        public String getMoneySymbol() {
            return LMAppConfig.getSettings().getString(KEY_MONEY_SYMBOL, "¥");
        }

        /** The left menu's functions (enum names) in the order set by the user; empty when never set. */
        public List<String> getLeftMenuKeys() {
            String keys = LMAppConfig.getSettings().getString(KEY_LEFT_MENU, "");
            return TextUtils.isEmpty(keys) ? new ArrayList<>() : Arrays.asList(keys.split(","));
        }

        public void setLeftMenuKeys(List<String> keys) {
            LMAppConfig.getSettings().edit().putString(KEY_LEFT_MENU, ArrayUtils.listToString(keys)).apply();
        }
    }
}
