package com.talvatia.pay.saas;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvatia.pay.kds.KdsMsgChannel;
import com.talvatia.pay.offline.OfflineServer;
import com.talvatia.pay.saas.activity.Main2024Activity;
import com.talvatia.stub.cloud.CloudServer;
import com.talvatia.stub.cloud.PrintRoutes;
import com.talvatia.stub.printer.PrinterStandIn;
import com.talvatia.stub.kds.KdsPeer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program under Robolectric: the stand-ins on loopback, then Main2024Activity; prints
 * what the screen shows and keeps the program running for the seconds given on the command line
 * (handed on as a system property, which Robolectric's sandbox sees too).
 */
public class Launcher {
    public static void main(String[] args) {
        // With no argument the run time is 0, so Run prints once and stops at once.
        System.setProperty("run.seconds", args.length > 0 ? args[0] : "0");
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            CloudServer cloud = new CloudServer(18080);
            System.out.println("cloud stand-in at " + cloud.getUrl());
            PrinterStandIn printer = new PrinterStandIn();
            PrintRoutes.printerHost = printer.getHost();
            System.out.println("printer stand-in at " + printer.getHost() + ":" + PrinterStandIn.PORT);
            KdsPeer kds = new KdsPeer(18090);
            System.out.println("KDS stand-in at " + kds.getAddress());
            LMAppConfig.getSettings().edit().putString(OfflineServer.KEY_HOST, "127.0.0.1")
                    .putString(KdsMsgChannel.KEY_KDS_DEVICES, kds.getAddress()).commit();
            Main2024Activity activity = Robolectric.buildActivity(Main2024Activity.class).setup().get();
            // Stops waiting when the menu has rows or a toast shows, as a failed sign-in does; if
            // neither happens within waitFor's 15 seconds, the run fails and main exits with 1.
            AppTestSupport.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.leftMenuView)).getChildCount() > 0
                    || ShadowToast.getLatestToast() != null);
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            System.out.println("menu: " + texts(activity.findViewById(R.id.leftMenuView)));
            System.out.println("panel: " + texts(activity.getCurrentPanel()));
            System.out.println("offline server on port " + OfflineServer.getPort());
            // Long.getLong reads the property set in main; an argument of 30 puts the end 30 000
            // ms away.
            long end = System.currentTimeMillis() + Long.getLong("run.seconds") * 1000;
            // Idling the main looper delivers the callbacks of requests made in the meantime, so
            // the app keeps working while the loop sleeps 20 ms between turns.
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("KDS stand-in received: " + kds.getMessages());
            kds.close();
            cloud.stop();
            printer.close();
        }
    }

    /**
     * A null or hidden view gives "", and a TextView gives its text. A group joins the non-empty
     * texts of its children depth first with " | ", so a group holding "A", a hidden view and "B"
     * gives "A | B".
     */
    static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    texts.append(texts.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return texts.toString();
    }
}
