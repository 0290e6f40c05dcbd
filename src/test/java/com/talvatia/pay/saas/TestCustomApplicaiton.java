package com.talvatia.pay.saas;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The application under Robolectric (found by its name): after each test it ends the screens the
 * test launched, while their application still lives.
 */
public class TestCustomApplicaiton extends CustomApplicaiton implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        AppTestSupport.finishLaunched();
    }
}
