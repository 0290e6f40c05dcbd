package com.talvatia.pay.saas;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvatia.pay.offline.OfflineServer;
import com.talvatia.pay.saas.activity.Main2024Activity;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.stub.cloud.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the program as it starts for a user: the cloud stand-in on loopback, the settings pointed
 * at it, and Main2024Activity launched through Robolectric.
 */
public final class AppTestSupport {
    private static final List<ActivityController<Main2024Activity>> launched = new ArrayList<>();
    private static CloudServer cloud;

    private AppTestSupport() {
    }

    public static synchronized CloudServer cloud() {
        if (cloud == null) {
            try {
                cloud = new CloudServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return cloud;
    }

    /** Launches the main screen and waits until it has signed in. */
    public static Main2024Activity startApp() {
        Main2024Activity activity = launch();
        waitFor(() -> LoginCtrl.getInstance().getUserModel() != null);
        return activity;
    }

    /** Launches the main screen against the cloud stand-in, without waiting for the sign-in. */
    public static Main2024Activity launch() {
        LMAppConfig.getSettings().edit().putString(LMAppConfig.KEY_SERVER_URL, cloud().getUrl())
                .putString(OfflineServer.KEY_HOST, "127.0.0.1").putInt(OfflineServer.KEY_PORT, 0).commit();
        ActivityController<Main2024Activity> controller = Robolectric.buildActivity(Main2024Activity.class).setup();
        launched.add(controller);
        return controller.get();
    }

    /**
     * Ends the screens this test launched while its application still lives (TestCustomApplicaiton
     * calls it after each test), so what they registered app-wide is released with them.
     */
    static void finishLaunched() {
        for (ActivityController<Main2024Activity> controller : launched) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        launched.clear();
    }

    /** Runs the main looper until the condition holds; requests call back through it. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
