/*
 * Two stub devices and one window are shared by all tests. Before each test the connection is
 * reset, the requested port is cleared, and the output and editor are emptied, so every test
 * starts closed and matches only its own output lines. The tests drive menus through Harness, and
 * text sent to the device comes back for Receive, which lets them check the byte counts and text
 * of each send.
 */
package app.dorvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fazecast.jSerialComm.SerialPort;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Config, Adapter, Device and Remote menus of the window that main builds, on stubs/device
 * linked at /dev/ttyUSB91 beside another port at /dev/ttyV91.
 */
public class SerialMenusTest {

    static Process device;
    static Process other;
    static MainFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        other = Harness.startDevice("/dev/ttyV91");
        // ttyV91 gives the USB-only listing and auto-selection a non-USB port that they must skip.
        device = Harness.startDevice("/dev/ttyUSB91");
        frame = Harness.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        frame.controller.resetConnection(0);
        frame.dispose();
        Harness.stopDevice(device);
        Harness.stopDevice(other);
    }

    @Before
    public void reset() throws Exception {
        frame.controller.resetConnection(0);
        frame.controller.requestedPort = null;
        Harness.onEdt(new Runnable() {
            @Override
            public void run() {
                // The text areas are cleared on the event thread because they are Swing
                // components.
                frame.output.setText("");
                frame.textArea.setText("");
            }
        });
    }

    private static void open() throws Exception {
        // requestedPort is set directly instead of through the Config dialog.
        frame.controller.requestedPort = "ttyUSB91";
        Harness.click(frame, "Device", "Open");
        // Flushing right after Open drops any bytes still waiting from earlier tests, so Receive
        // shows only this test's data.
        Harness.click(frame, "Remote", "Flush");
    }

    private static void sendAndReceive(final String command, final int count) throws Exception {
        Harness.click(frame, "Remote", command);
        // Receive reads only what is waiting, so the helper first waits until the device has
        // echoed count bytes.
        Harness.awaitBytes(frame.controller, count);
        Harness.click(frame, "Remote", "Receive");
    }

    private static void assertOutput(final String line) {
        // Appending the newline forces the match to end at a line end, so "Sent 1 bytes" would not
        // match inside "Sent 10 bytes".
        assertTrue(frame.output.getText(), frame.output.getText().contains(line + "\n"));
    }

    @Test
    public void usbSerialAdapterPicksTheUsbLinkAndOpensIt() throws Exception {
        Harness.click(frame, "Adapter", "USB serial adapter");
        // Of the two links, only ttyUSB91 is chosen, and it becomes requestedPort.
        assertEquals("ttyUSB91", frame.controller.requestedPort);
        Harness.click(frame, "Device", "Open");
        assertOutput("Open succeeded: ttyUSB91");
    }

    @Test
    public void listingsReplaceEachOtherAndFilterByName() throws Exception {
        Harness.click(frame, "Adapter", "List USB ports");
        Harness.click(frame, "Adapter", "List USB ports");
        // Listing twice must not double entries, because the handler empties the lists before each
        // scan.
        assertEquals(1, Collections.frequency(frame.controller.portNames, "ttyUSB91"));
        assertFalse(frame.controller.portNames.contains("ttyV91"));
        Harness.click(frame, "Adapter", "List non-Bluetooth ports");
        assertTrue(frame.controller.portNames.contains("ttyV91"));
        // The non-Bluetooth listing prints one description line per port, including the
        // pseudo-terminal ttyV91.
        assertOutput("ttyV91   [ PTY Device - Pseudo-Terminal Device ] ");
    }

    @Test
    public void twoPiecesSentComeBackInTheOutput() throws Exception {
        open();
        Harness.type(frame, "first line");
        sendAndReceive("Send", 10);
        assertOutput("Sent 10 bytes");
        assertOutput("Received 10 bytes: first line");
        Harness.select(frame, 0, 10);
        // Typing over the selected 10 chars replaces "first line" with "second". The first Receive
        // already consumed the first echo, so only 6 bytes come back.
        Harness.type(frame, "second");
        sendAndReceive("Send", 6);
        assertOutput("Received 6 bytes: second");
    }

    @Test
    public void sendSelectionSendsOnlyTheSelectedBytes() throws Exception {
        open();
        Harness.type(frame, "héllo wörld");
        // Chars 6..11 are "wörld", 5 chars but 6 bytes because ö takes two, which is why the
        // counts below are 6.
        Harness.select(frame, 6, 11);
        sendAndReceive("Send selection", 6);
        assertOutput("Sent 6 bytes");
        assertOutput("Received 6 bytes: wörld");

        Harness.select(frame, 3, 3);
        // An empty selection at 3 sends nothing, so only the message is checked.
        Harness.click(frame, "Remote", "Send selection");
        assertOutput("Nothing selected");
    }

    @Test
    public void closedPortFailsUntilReopened() throws Exception {
        open();
        Harness.click(frame, "Device", "Close");
        assertOutput("Close succeeded: ttyUSB91");
        Harness.type(frame, "again");
        Harness.click(frame, "Remote", "Send");
        assertOutput("Send failed");
        final SerialPort holder = SerialPort.getCommPort("ttyUSB91");
        // A second handle from jSerialComm holds the port open, so the next Reopen must fail.
        assertTrue(holder.openPort());
        Harness.click(frame, "Device", "Reopen");
        holder.closePort();
        assertOutput("Reopen failed: ttyUSB91");
        // Once the holder is closed, Reopen succeeds and the text typed while the port was closed
        // can be sent.
        Harness.click(frame, "Device", "Reopen");
        assertOutput("Reopen succeeded: ttyUSB91");
        sendAndReceive("Send", 5);
        assertOutput("Received 5 bytes: again");
    }

    @Test
    public void configStoresThePortAndKeepsAFieldThatIsNotANumber() throws Exception {
        Harness.answer(frame, "Config", "Port...", "ttyUSB91");
        assertEquals("ttyUSB91", frame.controller.requestedPort);
        // A blank answer trims to nothing and clears requestedPort back to auto-select.
        Harness.answer(frame, "Config", "Port...", " ");
        assertNull(frame.controller.requestedPort);

        Harness.answer(frame, "Config", "Settings...", "probe", null, null, null, null, null, null, null, null,
                null, null, null, "x", "3");
        assertEquals("probe", frame.settings.label);
        // precision keeps the value it had, which the test expects to be 1, because "x" does not
        // parse, while mode still parses to 3.
        assertEquals(1, frame.settings.precision);
        assertEquals(3, frame.settings.mode);
        assertOutput("precision is not a number: x");
    }
}
