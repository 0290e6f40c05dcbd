package com.talvatia.pay.device.socket.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.talvatia.pay.device.DeviceException;
import com.talvatia.pay.device.bean.SimpleLineBean;
import com.talvatia.pay.device.bean.TicketPrintBean;
import com.talvatia.pay.device.constants.TicketAlign;
import com.talvatia.pay.device.constants.TicketTextSize;
import com.talvatia.pay.device.utils.EscPosUtils;
import com.talvatia.stub.printer.PrinterStandIn;

import org.apache.mina.core.buffer.IoBuffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JiaBoDataWorkTest {
    private PrinterStandIn printer;
    private TicketPrintBean ticket;

    @Before
    public void setUp() throws Exception {
        printer = new PrinterStandIn();
        ticket = new TicketPrintBean();
        ticket.addLineBean(new SimpleLineBean(TicketTextSize.NORMAL, TicketAlign.LEFT, "No.7"));
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
    }

    @Test
    public void strongPrintFramesTheJobWithItsIndexAndReadsThePrintedReply() throws Exception {
        TicketDataWork work = TicketDataWork.create("LAN-JB-CD-ZDJ", ticket, 7);
        work.print(printer.getHost(), PrinterStandIn.PORT, new StringBuffer());

        assertTrue(work.isPrintSuccess());
        byte[] payload = EscPosUtils.encode(ticket);
        byte[] received = printer.received();
        // The job ends the received bytes as 8 header bytes, then the payload, then 8 trailer
        // bytes, so it starts payload.length + 16 bytes before the end; with a 20-byte payload and
        // 100 bytes received, it spans 64 to 100.
        byte[] job = Arrays.copyOfRange(received, received.length - payload.length - 16, received.length);
        // Header and trailer differ only in their last byte, 0x01 against 0x02; their fourth to
        // seventh bytes, 0,0,0,7, match the 7 passed to create.
        assertArrayEquals(new byte[]{0x1D, 0x0B, 0x01, 0, 0, 0, 7, 0x01}, Arrays.copyOf(job, 8));
        assertArrayEquals(payload, Arrays.copyOfRange(job, 8, 8 + payload.length));
        assertArrayEquals(new byte[]{0x1D, 0x0B, 0x01, 0, 0, 0, 7, 0x02}, Arrays.copyOfRange(job, job.length - 8, job.length));
    }

    @Test
    public void anOutOfPaperReplyRaisesTheLocalizedError() {
        printer.state = 0x23;
        TicketDataWork work = TicketDataWork.create("LAN-JB-CD-ZDJ", ticket, 8);
        DeviceException error = assertThrows(DeviceException.class,
                () -> work.print(printer.getHost(), PrinterStandIn.PORT, new StringBuffer()));

        assertEquals("打印机缺纸", error.getMessage());
        assertEquals(5, error.getCode());
        assertFalse(work.isPrintSuccess());
    }

    @Test
    public void oldFirmwarePrintsTheJobUnframed() throws Exception {
        printer.version = "V_20251201";
        TicketDataWork work = TicketDataWork.create("LAN-JB-CD-ZDJ", ticket, 9);
        work.print(printer.getHost(), PrinterStandIn.PORT, new StringBuffer());

        byte[] payload = EscPosUtils.encode(ticket);
        byte[] received = printer.received();
        // the unframed payload, then the paper state query of the ticket config
        assertArrayEquals(payload, Arrays.copyOfRange(received, received.length - payload.length - 3, received.length - 3));
        assertTrue(work.isPrintSuccess());
    }

    @Test
    public void eachReplyStateGivesItsOutcome() throws Exception {
        JiaBoDataWork work = new JiaBoDataWork();
        String[] messages = {"已丢失打印，请重新补打", "打印机缺纸", "仓盖已打开", "打印机过热，请稍后再试", "卡切刀了，请检查打印机"};
        // States 0x22 to 0x26 each throw, with the expected message at index state - 0x22; for
        // example, 0x24 expects messages[2].
        for (int state = 0x22; state <= 0x26; state++) {
            // Copied into an effectively final local so that the lambda can capture it.
            int reply = state;
            DeviceException error = assertThrows(DeviceException.class, () -> parse(work, 0x1D, 0x0B, 0x01, 0, 0, 0, 1, reply));
            assertEquals(messages[state - 0x22], error.getMessage());
        }
        // An eight-byte reply with no state byte and a reply with state 0x21 both return without
        // throwing and leave isPrintSuccess false; of the states tried, only 0x20 sets it.
        parse(work, 0x1D, 0x0B, 0x01, 0, 0, 0, 1);
        parse(work, 0x1D, 0x0B, 0x01, 0, 0, 0, 1, 0x21);
        assertFalse(work.isPrintSuccess());
        parse(work, 0x1D, 0x0B, 0x01, 0, 0, 0, 1, 0x20);
        assertTrue(work.isPrintSuccess());
    }

    @Test
    public void strongPrintNeedsAKnownModelAndARecentFirmware() {
        // These cases pin the rule: GP-D300I passes with V_20251202 but not V_20251201, and MX-80
        // passes with 2026/07/08; GP-C200I with V1.0, XP-58 even with V_20991231, and a null model
        // all fail.
        assertStrongPrint(true, "GP-D300I", "V_20251202");
        assertStrongPrint(false, "GP-D300I", "V_20251201");
        assertStrongPrint(true, "MX-80", "2026/07/08");
        assertStrongPrint(false, "GP-C200I", "V1.0");
        assertStrongPrint(false, "XP-58", "V_20991231");
        assertStrongPrint(false, null, "V_20251202");
    }

    private static void assertStrongPrint(boolean expected, String model, String version) {
        JiaBoDataWork work = new JiaBoDataWork();
        work.model = model;
        work.version = version;
        // The assertion message names the model and version of the failing case.
        assertEquals(model + " " + version, expected, work.isCheckStrongPrint());
    }

    /**
     * The bytes are written as ints so that the cases read without byte casts; each one is
     * narrowed here, keeping its low eight bits.
     */
    private static void parse(JiaBoDataWork work, int... bytes) throws DeviceException {
        byte[] reply = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reply[i] = (byte) bytes[i];
        }
        // Each call passes a fresh StringBuffer, and null as the second argument.
        work.onParseResponse(new StringBuffer(), null, IoBuffer.wrap(reply));
    }
}
