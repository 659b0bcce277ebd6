/*
 * A fake sysfs tree is built once, with two USB devices that each expose one tty and carry
 * different serial numbers and idVendor/idProduct values. One test asks the controller directly
 * which tty a serial number maps to. The other starts stubs/device at the matching /dev link and
 * drives the window: Tools looks up the port, Config stores the serial number as the port, and
 * Device Open must open the mapped tty and yield a fixed first five bytes.
 */
package app.dorvilix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Finding and opening a port by serial number, through stubs/lib\listComPorts.exe reading a small
 * sysfs tree at SYSFS_ROOT (set, with PATH, by the build).
 */
public class PortBySerialTest {

    @BeforeClass
    public static void makeSysfs() throws Exception {
        final Path root = Paths.get(System.getenv("SYSFS_ROOT"));
        // With root as the base, the first call creates devices/usb1/1-1/1-1:1.0/ttyUSB93 and
        // links class/tty/ttyUSB93/device to the 1-1:1.0 directory.
        usbTty(root, "ttyUSB93", "1-1", "03eb", "2404", "ARF1010042");
        usbTty(root, "ttyUSB94", "1-2", "1a86", "7523", "ARF1010099");
    }

    /** A USB device holding one tty, as sysfs shows it. */
    private static void usbTty(final Path root, final String tty, final String usb, final String vendor,
            final String product, final String serial) throws Exception {
        final Path device = root.resolve("devices/usb1/" + usb);
        // getParent makes iface the interface directory that holds the tty directory, and the
        // class/tty link points there.
        final Path iface = Files.createDirectories(device.resolve(usb + ":1.0/" + tty)).getParent();
        Files.write(device.resolve("idVendor"), (vendor + "\n").getBytes(StandardCharsets.UTF_8));
        Files.write(device.resolve("idProduct"), (product + "\n").getBytes(StandardCharsets.UTF_8));
        Files.write(device.resolve("serial"), (serial + "\n").getBytes(StandardCharsets.UTF_8));
        Files.write(device.resolve("product"), "Adapter\n".getBytes(StandardCharsets.UTF_8));
        final Path link = Files.createDirectories(root.resolve("class/tty/" + tty)).resolve("device");
        // Deleting an existing link first lets the tree be rebuilt over a previous run;
        // createSymbolicLink would fail if the link were already there.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, iface.toAbsolutePath());
    }

    @Test
    public void findPortBySerialTakesOnlyTheMatchingAdapter() {
        final SerialPortController controller = new SerialPortController();
        assertEquals("ttyUSB93", controller.findPortBySerial("ARF1010042"));
        // ARF1010099 exists in the tree but is not found, so the lookup depends on more than the
        // serial number; the two devices differ only in their vendor, product and serial values.
        assertNull(controller.findPortBySerial("ARF1010099"));
        assertNull(controller.findPortBySerial("ARF1019999"));
    }

    @Test
    public void serialNumberAsPortOpensTheDeviceAndSendsTheInitSequence() throws Exception {
        // The device is started before the window, so the port exists by the time Open runs.
        final Process device = Harness.startDevice("/dev/ttyUSB93");
        final MainFrame frame = Harness.start();
        try {
            Harness.answer(frame, "Tools", "Find port by serial...", "ARF1010042");
            // The serial number itself is stored as requestedPort, and the expected output shows
            // Open resolving it to ttyUSB93.
            Harness.answer(frame, "Config", "Port...", "ARF1010042");
            Harness.click(frame, "Device", "Open");
            assertTrue(frame.output.getText(), frame.output.getText().contains(
                    "Port for ARF1010042: ttyUSB93\nPort: ARF1010042\nOpen succeeded: ttyUSB93\n"));
            final byte[] init = new byte[5];
            assertTrue(frame.controller.readBytes(init, 5));
            // These five bytes must be the first ones that arrive on the newly opened port.
            assertArrayEquals(new byte[]{0, 21, 22, 23, 24}, init);
        } finally {
            // Cleanup happens in finally so the port, the window and the process are released even
            // when an assertion fails, and a later Harness.start cannot pick up this window.
            frame.controller.resetConnection(0);
            frame.dispose();
            Harness.stopDevice(device);
        }
    }
}
