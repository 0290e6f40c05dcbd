package com.talvatia.pay.saas.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: subscribers' @Subscribe methods get the events posted to it.
 */
public final class EventBusHelp {
    private EventBusHelp() {
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
