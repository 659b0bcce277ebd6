/*
 * Tests SerialPortController against a stub device process that is started once for the whole
 * class on /dev/ttyUSB92. Before each test the controller opens that port and clears pending
 * input, and after each test it resets the connection. Each test writes a known byte pattern and
 * checks both the bytes read back and how many stay available.
 */
package app.dorvilix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The controller's own transfer rules, on stubs/device.
 */
public class SerialPortControllerTest {

    /**
     * Static, so all tests share one device process between startDevice and stopDevice.
     */
    static Process device;
    final SerialPortController controller = new SerialPortController();

    @BeforeClass
    public static void startDevice() throws Exception {
        device = Harness.startDevice("/dev/ttyUSB92");
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        Harness.stopDevice(device);
    }

    @Before
    public void open() {
        this.controller.requestedPort = "ttyUSB92";
        assertTrue(this.controller.openPort());
        // Clears input left by an earlier test, so each test's byte counts start fresh.
        this.controller.flushInput(true);
    }

    @After
    public void close() {
        this.controller.resetConnection(0);
    }

    private static byte[] bytes(final int count) {
        final byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            // Repeats 'a' to 'z', so content shows position: bytes(30) ends with 'a' to 'd'.
            data[i] = (byte) ('a' + i % 26);
        }
        return data;
    }

    @Test
    public void writeInChunksOverOneChunkArrivesWhole() {
        final byte[] sent = bytes(130);
        assertTrue(this.controller.writeInChunks(sent, sent.length));
        final byte[] received = new byte[130];
        assertTrue(this.controller.readBytes(received, 130));
        assertArrayEquals(sent, received);
    }

    @Test
    public void readsTakeNoMoreThanAsked() throws Exception {
        assertTrue(this.controller.writeInChunks(bytes(10), 10));
        // Waits until all 10 bytes have arrived, so the bytesAvailable counts below are fixed.
        Harness.awaitBytes(this.controller, 10);
        final byte[] first = new byte[4];
        assertTrue(this.controller.readBytes(first, 4));
        assertArrayEquals(Arrays.copyOf(bytes(10), 4), first);
        assertEquals(6, this.controller.bytesAvailable());

        final byte[] atOffset = new byte[5];
        // The next three bytes, positions 4 to 6 ('e', 'f', 'g'), land at indices 2 to 4, and
        // indices 0 and 1 stay zero. That leaves 6 minus 3, so 3 bytes remain.
        assertTrue(this.controller.readBytesAtOffset(atOffset, 2, 3));
        assertArrayEquals(new byte[]{0, 0, 'e', 'f', 'g'}, atOffset);
        assertEquals(3, this.controller.bytesAvailable());
    }

    @Test
    public void readBytesWithLimitRefusesMoreThanExpected() throws Exception {
        assertTrue(this.controller.writeInChunks(bytes(10), 10));
        Harness.awaitBytes(this.controller, 10);
        // Ten bytes are waiting, and with arguments 0, 4 and 5 the call must return false.
        assertFalse(this.controller.readBytesWithLimit(new byte[10], 0, 4, 5));
    }

    @Test
    public void readsAndWritesOnAClosedPortFail() {
        // With the port closed, every write and read below must return false.
        assertTrue(this.controller.closePort());
        assertFalse(this.controller.writeInChunks(bytes(4), 4));
        assertFalse(this.controller.writeRange(bytes(4), 0, 4));
        assertFalse(this.controller.readBytes(new byte[4], 4));
        assertFalse(this.controller.readBytesAtOffset(new byte[4], 0, 4));
    }
}
