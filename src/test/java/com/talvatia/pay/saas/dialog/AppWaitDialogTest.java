/*
 * Shows AppWaitDialog through the app's fragment manager and moves the main looper's clock forward
 * one second at a time. At each step it checks what the dialog shows, when its listener fires and
 * whether the fragment is removed. Every test records each onFinish flag into the shared finished
 * list. An empty list means the wait is still running, and true or false tells a timeout from a
 * cancel.
 */
package com.talvatia.pay.saas.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.talvatia.pay.saas.AppTestSupport;
import com.talvatia.pay.saas.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The wait dialog's timeout and its delayed, confirmed cancel. */
@RunWith(RobolectricTestRunner.class)
public class AppWaitDialogTest {
    private FragmentManager fragmentManager;
    /**
     * Each onFinish call appends its byTimeout flag here, in call order.
     */
    private final List<Boolean> finished = new ArrayList<>();

    @Before
    public void setUp() {
        fragmentManager = AppTestSupport.startApp().getSupportFragmentManager();
        // the ring's frames wait for the clock instead of moving it on
        ShadowChoreographer.setPaused(true);
    }

    private View show(AppWaitDialog.WaitParams params) {
        new AppWaitDialog().setParams(params).setOnWaitListener(new AppWaitDialog.OnWaitListener() {
            @Override
            public void onFinish(boolean byTimeout) {
                finished.add(byTimeout);
            }
        }).show(fragmentManager, "wait");
        // Runs the show transaction now, so the tagged fragment and its view exist on the next
        // line.
        fragmentManager.executePendingTransactions();
        return fragmentManager.findFragmentByTag("wait").getView();
    }

    /** Second by second, as each tick of the wait posts the next one from its own time. */
    private static void pass(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void closesWhenTheWaitRunsOut() {
        View view = show(new AppWaitDialog.WaitParams().setWaitSeconds(3).setTitle("Paying")
                .setMessage("Complete payment on the terminal").setWaitSeconds(0));
        assertEquals("Paying", ((TextView) view.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("取消", ((TextView) view.findViewById(R.id.cancelBtn)).getText().toString());
        // After 2 of the 3 seconds nothing has finished; the third second ends the wait as a
        // timeout and removes the fragment.
        pass(2);
        assertEquals(Arrays.asList(), finished);
        pass(1);
        assertEquals(Arrays.asList(true), finished);
        assertNull(fragmentManager.findFragmentByTag("wait"));
    }

    @Test
    public void aDelayedCancelAsksFirstAndTheWaitNeverCloses() {
        // With a 10-second cancel delay on a 30-second wait, the cancel box stays hidden until the
        // tenth second.
        View view = show(new AppWaitDialog.WaitParams().setWaitSeconds(30).setCancelShowSeconds(10)
                .setCancelConfirmMessage("Payment may still complete. Cancel?"));
        View cancelBox = view.findViewById(R.id.cancelBox);
        assertEquals(View.GONE, cancelBox.getVisibility());
        pass(10);
        assertEquals(View.VISIBLE, cancelBox.getVisibility());
        pass(5);
        view.findViewById(R.id.cancelBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Payment may still complete. Cancel?",
                ((TextView) confirm.findViewById(R.id.messageTv)).getText().toString());
        // Declining in the confirmation leaves the wait running. 15 + 20 = 35 seconds pass the
        // 30-second wait, yet nothing finishes and the fragment remains.
        confirm.findViewById(R.id.cancelBtn).performClick();
        pass(20);
        assertEquals(Arrays.asList(), finished);
        assertNotNull(fragmentManager.findFragmentByTag("wait"));

        // A second tap on the wait's own cancel ends it, reported as not by timeout.
        view.findViewById(R.id.cancelBtn).performClick();
        assertEquals(Arrays.asList(false), finished);
    }

    @Test
    public void theRingCountsOnWhileItIsOffTheWindow() {
        View ring = show(new AppWaitDialog.WaitParams().setWaitSeconds(30)).findViewById(R.id.countdownView);
        ViewGroup box = (ViewGroup) ring.getParent();
        int at = box.indexOfChild(ring);
        // 5 + 5 + 1 = 11 seconds pass, 5 of them while the ring is detached, so 30 − 11 = 19 is
        // drawn: the count keeps going while off the window.
        pass(5);
        box.removeView(ring);
        pass(5);
        box.addView(ring, at);
        pass(1);
        Canvas canvas = new Canvas();
        ring.draw(canvas);
        // The legacy canvas shadow records text drawn into a plain Canvas, so the first recorded
        // text is the ring's number.
        assertEquals("19", ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnTextEvent(0).text);
    }
}
