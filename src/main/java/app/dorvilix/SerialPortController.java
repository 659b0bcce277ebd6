/*
 * Wraps one serial connection through jSerialComm: it lists the system's ports into three parallel
 * lists, picks one by name, description match or serial lookup, opens it at 115200 baud with 8
 * data bits, 1 stop bit and no parity, and moves bytes through the port's input and output
 * streams. The flags isOpen and portFound, plus currentPort, port and the two streams, are shared
 * by all the methods. The read and write methods need a prior successful openPort and return false
 * while isOpen is false. Most failed reads and writes call resetConnection, which drops port and
 * currentPort, so recovery then needs openPort rather than reopenPort.
 */
package app.dorvilix;

import com.fazecast.jSerialComm.SerialPort;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SerialPortController {

    /**
     * Handle from SerialPort.getCommPort; openPort replaces it, closePort keeps it for reopenPort,
     * and a successful resetConnection sets it to null.
     */
    public SerialPort port;
    private SerialPort lastPort;

    /**
     * Array from the latest getCommPorts call made by refreshPortList or either scan method.
     */
    SerialPort[] ports;
    private OutputStream output;
    private InputStream input;

    public Thread thread;
    public boolean isOpen = false; //True when the port is open
    /**
     * Starts true and is set false only by the autoSelect methods when no port is listed; while
     * false, reads and writes move no bytes, and closePort and reopenPort return true at once.
     */
    public boolean portFound = true;
    /**
     * Name the caller wants opened; when null, openPort auto-selects with autoSelectF101, and a
     * name starting with "ARF101" is treated as a serial number and resolved by findPortBySerial.
     */
    public String requestedPort;
    /**
     * Name actually passed to getCommPort; resetConnection clears it.
     */
    public String currentPort;
    /**
     * portDescriptions, portNames and portPaths are filled in the same loop, so one index refers
     * to the same port in all three; names and paths both hold the system port name.
     */
    List<String> portDescriptions;
    List<String> portNames;
    List<String> portPaths;
    /**
     * Applied by openPort through setComPortParameters; reopenPort does not apply it again.
     */
    private int baudRate = 115200;
    public String pendingPort = null;

    /**
     * Two-byte scratch buffer that openPort uses to discard waiting input one byte at a time.
     */
    private byte[] readBuffer;

    public SerialPortController() {
        requestedPort = null;
        currentPort = null;
        port = null;
        this.portDescriptions = new ArrayList<>();
        this.portPaths = new ArrayList<>();
        this.portNames = new ArrayList<>();

        this.readBuffer = new byte[2];
    }

    /**
     * Writes a fixed five-byte sequence after each successful openPort; five is below the 63-byte
     * chunk size, so writeInChunks sends it as a single remainder write, and its result is not
     * checked.
     */
    public void sendInitSequence() {
        final byte[] promptbytes = new byte[]{
            0,
            21,
            22,
            23,
            24
        };

        writeInChunks(promptbytes, promptbytes.length);

    }

    /**
     * Opens requestedPort if set, otherwise the port autoSelectF101 picks. Returns isOpen, which
     * is true only when opening, configuration and stream setup all succeeded; sending the init
     * sequence does not affect it.
     */
    public boolean openPort() {
        int counter = 0;

        System.err.print("openPort with:");
        System.err.println(this.requestedPort);

        // An already open port is fully reset first, which also clears currentPort, so reopening
        // here always goes through selection again.
        if (this.isOpen) {
            resetConnection(0); // close it
        }
        // Resetting portFound lets a port be opened after an earlier failed search; autoSelectF101
        // may set it back to false.
        this.portFound = true;
        this.isOpen = false;

        // isOpen is false at this point, so only the null check decides whether to auto-select.
        if (!this.isOpen && this.requestedPort == null) {
            autoSelectF101();
        }

        // A non-null request overrides whatever autoSelectF101 or an earlier call left in
        // currentPort.
        if (this.requestedPort != null) {
            this.currentPort = this.requestedPort;
        }

        System.err.println("serPort is:" + this.requestedPort);
        System.err.println("curPort is:" + this.currentPort);

        if (!this.isOpen && this.portFound && (this.currentPort != null)) {

            // findPortBySerial returns null when no listed device has that serial; the null check
            // below then skips opening and the method returns false.
            if (this.currentPort.startsWith("ARF101")) {
                this.currentPort = findPortBySerial(this.currentPort);
            }

            System.err.println("curPort now is:" + this.currentPort);

            if (this.currentPort != null) {
                System.err.println("curport it is");
                try {
                    this.port = SerialPort.getCommPort(this.currentPort);
                    // A port that refuses to open returns false with isOpen still false and port
                    // holding the unopened handle.
                    if (!this.port.openPort()) {
                        return false;
                    }
                    // Semi-blocking reads wait up to 500 ms for at least one byte; the write
                    // timeout argument is 0.
                    this.port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 500, 0);
                    this.port.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
                } catch (final Exception e) {
                    System.err.println("exception11");
                    System.err.println(e.toString());
                    System.err.println(e.getMessage());
                    System.err.println(e.getLocalizedMessage());
                    return false;
                }

                try {
                    // A failure here closes the just-opened port before returning false, so it is
                    // not left open while isOpen is false.
                    this.port.setComPortParameters(this.baudRate, 8, 1, SerialPort.NO_PARITY);
                } catch (final Exception e) {
                    System.err.println("Error setting port parameters");
                    System.err.println(e.getMessage());
                    this.port.closePort();
                    return false;
                }

                try {
                    // Buffers are flushed and any bytes already waiting are read and thrown away,
                    // so stale data is not taken as the device's first reply.
                    this.port.flushIOBuffers();
                    this.output = this.port.getOutputStream();
                    this.output.flush();
                    this.input = this.port.getInputStream();

                    // Each pass reads one byte into readBuffer until available() reports 0.
                    counter = this.input.available();
                    while (counter > 0) {
                        this.input.read(this.readBuffer, 0, 1);
                        counter = this.input.available();
                    }

                } catch (final IOException e) {
                    System.err.println("exception10");
                    System.err.println(e.getMessage());
                    this.port.closePort();
                    return false;
                }

                // Reached only after every step above succeeded; each failure path has already
                // returned false.
                this.isOpen = true;
            }
        }

        if (this.isOpen) {
            sendInitSequence();
        }

        return this.isOpen;
    }

    /**
     * Opens the existing port handle again without re-selecting, reconfiguring or draining input,
     * so it works only after closePort; after resetConnection port is null and it returns false.
     * When portFound is false it returns true without doing anything.
     */
    public boolean reopenPort() {
        if (!this.portFound) {
            return true;
        }

        if (this.currentPort == null) {
            return false;
        }

        if (this.port == null) {
            return false;
        }

        // closePort keeps port and currentPort, unlike resetConnection, so the same handle can be
        // opened again below.
        if (this.isOpen) {
            closePort();
        }
        this.isOpen = false;

        try {
            if (!this.port.openPort()) {
                return false;
            }
        } catch (final Exception e) {
            System.err.println("exception11");
            System.err.println(e.toString());
            System.err.println(e.getMessage());
            System.err.println(e.getLocalizedMessage());
            return false;
        }

        // Fresh stream objects are fetched because closePort closed the previous ones.
        try {
            this.output = this.port.getOutputStream();
            this.output.flush();
            this.input = this.port.getInputStream();
        } catch (final IOException e) {
            System.err.println("exception10");
            System.err.println(e.toString());
            System.err.println(e.getMessage());
            System.err.println(e.getLocalizedMessage());
            return false;
        }

        this.isOpen = true;
        return true;
    }

    /**
     * Closes the streams and the port but keeps port and currentPort for reopenPort. Being already
     * closed, or portFound being false, counts as success.
     */
    public boolean closePort() {
        if (!this.isOpen) {
            return true;
        }
        if (!this.portFound) {
            return true;
        }

        // isOpen is cleared before closing, so it stays false even when a close throws and false
        // is returned.
        this.isOpen = false;
        try {
            if (this.portFound) {
                this.output.close();
                this.input.close();
                this.port.closePort();
            }
        } catch (final Exception e) {
            System.err.println(e.toString());
            System.err.println(e.getMessage());
            System.err.println(e.getLocalizedMessage());
            return false;
        }
        return true;

    }

    /**
     * Closes everything and forgets the port: port and currentPort become null, so the next
     * openPort selects again. portFound is set to true on both outcomes; on an exception port is
     * not nulled, isOpen stays false and false is returned.
     */
    public boolean resetConnection(final int reason) {
        // When not open it returns true and leaves port and currentPort as they were.
        if (!this.isOpen) {
            System.err.println("Already closed");
            return true;
        }

        this.isOpen = false;
        try {
            this.output.close();
            this.input.close();
            this.port.closePort();
            this.port = null;
        } catch (final Exception e) {
            System.err.println(e.toString());
            System.err.println(e.getMessage());
            System.err.println(e.getLocalizedMessage());
            this.portFound = true;
            return false;
        }

        this.portFound = true;

        this.currentPort = null;
        return true;
    }

    /**
     * Reads exactly bytesToRead bytes into dataBuffer from index 0 by polling available() every 10
     * ms for at most 200 passes, about 2 s plus read time. Each pass reads no more than is still
     * needed: for bytesToRead 10, a pass seeing 4 reads 4 (remaining 6), and a later pass seeing 8
     * reads only 6. A shortfall or exception calls resetConnection, so after a timeout the port
     * must be opened again with openPort. A bytesToRead of 0 returns true without reading.
     */
    public boolean readBytes(final byte[] dataBuffer, final int bytesToRead) {
        int numRead = 0;
        int available = 0;
        int remaining = bytesToRead;
        int loops = 0;

        if (!this.isOpen) {
            System.err.println("Port not opened");
            return false;
        }
        // With portFound false no pass runs, so any positive bytesToRead ends in the shortfall
        // branch.
        if (this.portFound) {
            while ((remaining > 0) && (loops < 200)) {
                try {
                    available = this.input.available();
                    if (available > 0) {
                        if (available > remaining) {
                            available = remaining;
                        }
                        numRead += this.input.read(dataBuffer, numRead, available);
                    }
                    remaining = bytesToRead - numRead;
                    // The sleep runs even after the last bytes arrive, adding 10 ms to each call.
                    Thread.sleep(10);
                    loops++;
                } catch (final Exception e1) {
                    System.err.println("Error: Exception:");
                    System.err.println(e1.toString());
                    System.err.println(e1.getMessage());
                    System.err.println(e1.getLocalizedMessage());
                    resetConnection(1);
                    return false;
                }
            }
        }
        if (numRead < bytesToRead) {
            System.err.println("USB: Could not read all bytes, asked:" + String.valueOf(bytesToRead) + "Got :" + String.valueOf(numRead));
            resetConnection(1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same polling as readBytes, but bytes are stored from startOffset and only 100 passes are
     * allowed, about 1 s. For startOffset 4 and bytesToRead 3, a pass seeing 2 fills indices 4 and
     * 5, and the next fills 6. dataBuffer must hold startOffset + bytesToRead bytes; a read past
     * its end throws and resets the connection.
     */
    public boolean readBytesAtOffset(final byte[] dataBuffer, final int startOffset, final int bytesToRead) {
        int numRead = 0;
        int available = 0;
        int remaining = bytesToRead;
        int loops = 0;

        if (!this.isOpen) {
            return false;
        }

        if (this.portFound) {
            while ((remaining > 0) && (loops < 100)) {
                try {
                    available = this.input.available();
                    if (available > 0) {
                        if (available > remaining) {
                            available = remaining;
                        }
                        numRead += this.input.read(dataBuffer, numRead + startOffset, available);
                    }
                    remaining = bytesToRead - numRead;
                    Thread.sleep(10);
                    loops++;
                } catch (final Exception e1) {
                    System.err.println("Error: Exception:");
                    System.err.println(e1.toString());
                    System.err.println(e1.getMessage());
                    System.err.println(e1.getLocalizedMessage());
                    resetConnection(1);
                    return false;
                }
            }
        }
        if (numRead < bytesToRead) {
            System.err.println("USB: Could not read all bytes, asked:" + String.valueOf(bytesToRead) + "Got :" + String.valueOf(numRead));
            resetConnection(1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Polls like readBytesAtOffset with limit as the pass budget, but treats more waiting bytes
     * than still needed as an overrun. In that case it spends up to limit more 10 ms passes
     * reading the extra data into a 256-byte buffer and printing it to stderr, then returns false
     * without resetting the connection. For bytesToRead 8, a pass seeing 5 reads them (remaining
     * 3), and a later pass seeing 4 takes the overrun path, so the 3 wanted bytes are consumed
     * with the rest. A limit of 0 runs no pass and ends in the shortfall reset for any positive
     * bytesToRead.
     */
    public boolean readBytesWithLimit(final byte[] dataBuffer, final int startOffset, final int bytesToRead, final int limit) {
        int numRead = 0;
        int available = 0;
        int remaining = bytesToRead;
        int loops = 0;
        int overflowLoops = 0;
        final byte[] overflowBuffer = new byte[256];

        if (!this.isOpen) {
            return false;
        }

        if (this.portFound) {
            while ((remaining > 0) && (loops < limit)) {
                try {
                    available = this.input.available();
                    if (available > 0) {
                        if (available > remaining) {
                            System.err.println("Avail bytes too large: " + String.valueOf(available));
                            while (overflowLoops < limit) {
                                available = this.input.available();
                                if (available > 0) {
                                    this.input.read(overflowBuffer, 0, Math.min(available, overflowBuffer.length));
                                    System.err.print(new String(overflowBuffer));
                                }
                                Thread.sleep(10);
                                overflowLoops++;
                            }
                            return false;

                        }

                        numRead += this.input.read(dataBuffer, numRead + startOffset, available);
                        // remaining changes only after a read, so passes that see no data only
                        // count toward limit.
                        remaining = bytesToRead - numRead;
                    }

                    Thread.sleep(10);
                    loops++;

                } catch (final Exception e1) {
                    System.err.println("Error: Exception:");
                    System.err.println(e1.toString());
                    System.err.println(e1.getMessage());
                    System.err.println(e1.getLocalizedMessage());
                    resetConnection(1);
                    return false;
                }
            }
        }
        if (numRead < bytesToRead) {
            System.err.println("USB: Could not read all bytes, asked:" + String.valueOf(bytesToRead) + "Got :" + String.valueOf(numRead));
            resetConnection(1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Flushes output and pauses 2 ms after each write; failures are only logged, so callers cannot
     * see them.
     */
    void drainOutput() {
        try {
            this.output.flush();
            TimeUnit.MILLISECONDS.sleep(2);
        } catch (final Exception e1) {
            System.err.println(e1.toString());
            System.err.println(e1.getMessage());
            System.err.println(e1.getLocalizedMessage());
        }
    }

    /**
     * Writes numBytes from index 0 as 63-byte writes, each followed by drainOutput, then one write
     * for any remainder. For 130 bytes that is 63 at index 0, 63 at index 63, then 4 at index 126.
     * A write that throws, including when numBytes exceeds the buffer length, resets the
     * connection and returns false; with portFound false nothing is written and true is returned.
     */
    public boolean writeInChunks(final byte[] dataBuffer, final int numBytes) {
        boolean portstatus = true;
        int startIndex;
        int numChunks;
        int index;
        int chunkSize = 63;

        if (!this.isOpen) {
            System.err.println("write: not opened");
            return false;
        }

        try {
            if (this.portFound) {

                startIndex = 0;

                //write round number of chunks
                numChunks = numBytes / chunkSize;
                for (index = numChunks; index > 0; index--) {

                    this.output.write(dataBuffer, startIndex, chunkSize);
                    drainOutput();

                    startIndex += chunkSize;

                }

                //write remainder, if any
                if (startIndex < numBytes) {

                    this.output.write(dataBuffer, startIndex, (numBytes - startIndex));
                    drainOutput();

                }
                portstatus = true;

            }

        } catch (final Exception e2) {

            System.err.println("Error writing to USB: ");
            System.err.println(e2.toString());
            System.err.println(e2.getMessage());
            System.err.println(e2.getLocalizedMessage());
            resetConnection(1);
            return false;
        }

        if (portstatus) {
            return true;
        } else {
            resetConnection(1);
            System.err.println("Error writing to USB");
            return false;
        }
    }

    /**
     * One write of numBytes starting at dataOffset, with no chunking. Fails when portFound is
     * false.
     */
    public boolean writeRange(final byte[] dataBuffer, final int dataOffset, final int numBytes) {
        boolean portstatus = false;

        if (!this.isOpen) {
            System.err.println("write: not opened");
            return false;
        }

        try {
            if (!this.portFound) {
                return false;
            }

            this.output.write(dataBuffer, dataOffset, numBytes);
            drainOutput();

            portstatus = true;

        } catch (final Exception e2) {

            // The logged buffer length, count and offset show whether the range ran past the
            // buffer, one cause of an exception here; the connection is then reset as for other
            // write failures.
            System.err.println("buffer length: " + String.valueOf(dataBuffer.length));
            System.err.println("writing " + String.valueOf(numBytes) + " bytes, starting at " + String.valueOf(dataOffset));
            System.err.println("Error writing to port: ");
            System.err.println(e2.toString());
            System.err.println(e2.getMessage());
            System.err.println(e2.getLocalizedMessage());
            resetConnection(1);
            return false;
        }
        if (portstatus) {
            return true;
        } else {
            resetConnection(1);
            return false;
        }
    }

    /**
     * Returns 0 both when nothing is waiting and when no stream exists yet or available() throws,
     * so 0 does not show that the port is working.
     */
    public int bytesAvailable() {

        try {
            if (this.input == null) {
                return 0;
            }
            return this.input.available();
        } catch (final Exception e) {
            System.err.println(e.toString());
            System.err.println(e.getMessage());
            System.err.println(e.getLocalizedMessage());
            return 0;
        }
    }

    /**
     * Pushes buffered output to the port only; waiting input is left alone, which is flushInput's
     * job. Does nothing before the first open, while output is null.
     */
    public void flushPort() {
        try {
            if (this.output == null) {
                return;
            }
            this.output.flush();
        } catch (final Exception e6) {
            System.err.println("exception flush");
            System.err.println(e6.toString());
            System.err.println(e6.getMessage());
            System.err.println(e6.getLocalizedMessage());

        }
    }

    /**
     * Reads and discards waiting input in pieces of up to 4096 bytes, sleeping 10 ms per pass. The
     * loop runs while data is waiting or tries is below 50: with fullFlush false, tries jumps to
     * 50 after the first pass, so it stops as soon as available() reports 0; with fullFlush true
     * it makes at least 50 passes, about 0.5 s, and keeps going while data keeps arriving.
     */
    public void flushInput(final boolean fullFlush) {
        if (!this.isOpen) {
            return;
        }

        if (this.input == null) {
            return;
        }
        final byte[] dummy = new byte[4096];
        int avail = 0;

        try {
            avail = this.input.available();

            int tries = 0;
            // The first pass runs even when nothing is waiting, reading 0 bytes.
            while ((avail > 0) || (tries < 50)) {
                if (avail > dummy.length) {
                    avail = dummy.length;
                }
                this.input.read(dummy, 0, avail);
                avail = this.input.available();
                if (fullFlush) {
                    tries++;
                } else {
                    tries = 50;
                }
                Thread.sleep(10);
            }
        } catch (final Exception e6) {
            System.err.println("exception inFlush");
            System.err.println(e6.toString());
            System.err.println(e6.getMessage());
            System.err.println(e6.getLocalizedMessage());

        }

    }

    /**
     * Refreshes the port list and picks the first port whose description contains "cu." or "tty.",
     * else the first listed port. Only when no port is listed does it set portFound false and
     * return false.
     */
    public boolean autoSelectPort() {
        refreshPortList();
        if (!this.portDescriptions.isEmpty()) {
            for (int x = 0; x < this.portDescriptions.size(); x++) {

                final String description = this.portDescriptions.get(x);

                // A description joins the system name, descriptive name and port description, so a
                // match in any of them counts.
                if (description.contains("cu.") || description.contains("tty.")) {
                    this.currentPort = this.portPaths.get(x);
                    this.portFound = true;
                    return true;
                }
            }
            this.currentPort = this.portPaths.get(0);
            this.portFound = true;
            return true;
        }
        //No known devices found
        this.portFound = false;
        return false;
    }

    /**
     * Appends to the three lists without clearing them first, so repeated calls add duplicates.
     * Names containing "Bluetoo" or "Wireless" are skipped, and of the rest only system names
     * starting with "ttyUSB" or "ttyACM" are kept. Always returns true.
     */
    public boolean scanUsbPorts() {

        ports = SerialPort.getCommPorts();
        for (int i = 0; i < ports.length; i++) {
            System.err.println("   [" + i + "] " + ports[i].getSystemPortName()
                    + " (" + ports[i].getSystemPortPath() + "): "
                    + ports[i].getDescriptivePortName() + " - "
                    + ports[i].getPortDescription() + " @ "
                    + ports[i].getPortLocation());
            if (ports[i].getSystemPortName().contains("Bluetoo")) {
                //nothing
            } else if (ports[i].getSystemPortName().contains("Wireless")) {
                //nothing
            } else if (ports[i].getSystemPortName().startsWith("ttyUSB") || ports[i].getSystemPortName().startsWith("ttyACM")) {
                this.portNames.add(ports[i].getSystemPortName());
                this.portPaths.add(ports[i].getSystemPortName());
                this.portDescriptions.add(ports[i].getSystemPortName() + "   [ " + ports[i].getDescriptivePortName()
                        + " - " + ports[i].getPortDescription() + " ] ");
            }
        }
        return true;
    }

    /**
     * Like scanUsbPorts, but keeps every port whose system name contains neither "Bluetoo" nor
     * "Wireless"; it also appends without clearing.
     */
    public boolean scanNonBluetoothPorts() {

        ports = SerialPort.getCommPorts();
        for (int i = 0; i < ports.length; i++) {
            System.err.println("   [" + i + "] " + ports[i].getSystemPortName()
                    + " (" + ports[i].getSystemPortPath() + "): "
                    + ports[i].getDescriptivePortName() + " - "
                    + ports[i].getPortDescription() + " @ "
                    + ports[i].getPortLocation());
            if (ports[i].getSystemPortName().contains("Bluetoo")) {
                //nothing
            } else if (ports[i].getSystemPortName().contains("Wireless")) {
                //nothing
            } else {
                this.portNames.add(ports[i].getSystemPortName());
                this.portPaths.add(ports[i].getSystemPortName());
                this.portDescriptions.add(ports[i].getSystemPortName() + "   [ " + ports[i].getDescriptivePortName()
                        + " - " + ports[i].getPortDescription() + " ] ");
            }
        }
        return true;
    }

    /**
     * Same selection scheme as autoSelectPort, preferring descriptions that contain "F101" or
     * "CH340"; openPort calls it when requestedPort is null.
     */
    public boolean autoSelectF101() {
        refreshPortList();
        if (!this.portDescriptions.isEmpty()) {
            for (int x = 0; x < this.portDescriptions.size(); x++) {

                final String description = this.portDescriptions.get(x);

                if (description.contains("F101") || description.contains("CH340")) {
                    this.currentPort = this.portPaths.get(x);
                    this.portFound = true;
                    return true;
                }
            }
            this.currentPort = this.portPaths.get(0);
            this.portFound = true;
            return true;
        }
        //No known devices found
        this.portFound = false;
        return false;
    }

    /**
     * Same selection scheme as autoSelectPort, preferring descriptions that contain "ttyUSB" or
     * "ttyACM".
     */
    public boolean autoSelectTtyPort() {
        refreshPortList();
        if (!this.portDescriptions.isEmpty()) {
            for (int x = 0; x < this.portDescriptions.size(); x++) {

                final String description = this.portDescriptions.get(x);

                if (description.contains("ttyUSB") || description.contains("ttyACM")) {
                    this.currentPort = this.portPaths.get(x);
                    this.portFound = true;
                    return true;
                }
            }
            this.currentPort = this.portPaths.get(0);
            this.portFound = true;
            return true;
        }
        //No known devices found
        this.portFound = false;
        return false;
    }

    /**
     * Rebuilds the three lists from scratch with every port getCommPorts reports, logging each one
     * to stderr; always returns 0.
     */
    public int refreshPortList() {

        this.portPaths.clear();
        this.portNames.clear();
        this.portDescriptions.clear();

        this.ports = SerialPort.getCommPorts();
        for (int i = 0; i < this.ports.length; i++) {
            System.err.println("   [" + i + "] " + this.ports[i].getSystemPortName()
                    + " (" + this.ports[i].getSystemPortPath() + "): "
                    + this.ports[i].getDescriptivePortName() + " - "
                    + this.ports[i].getPortDescription() + " @ "
                    + this.ports[i].getPortLocation());
            this.portNames.add(this.ports[i].getSystemPortName());
            this.portPaths.add(this.ports[i].getSystemPortName());
            this.portDescriptions.add(this.ports[i].getSystemPortName() + "   [ " + this.ports[i].getDescriptivePortName()
                    + " - " + this.ports[i].getPortDescription() + " ] ");
        }
        return 0;
    }

    /**
     * Runs lib\listComPorts.exe and scans each line of its standard output for the marker
     * "VID_03EB&PID_2404". The serial is the text starting 18 characters past the marker's start,
     * that is after the 17-character marker and one more character, and it must equal serialNumber
     * exactly. The port name is the text before the first '-', minus the character just before it:
     * for "COM7 - x VID_03EB&PID_2404 S1" the serial is "S1" and the port is "COM7". Returns null
     * when no line matches or the program fails.
     */
    public String findPortBySerial(final String serialNumber) {
        try {
            final Process process = Runtime.getRuntime().exec("lib\\listComPorts.exe");
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("VID_03EB&PID_2404")) {
                    final String serial = line.substring(line.lastIndexOf("VID_03EB&PID_2404") + 18);

                    if (serial.contentEquals(serialNumber)) {
                        final String comPort = line.substring(0, line.indexOf('-') - 1);
                        reader.close();
                        process.destroy();
                        return comPort;

                    }
                }
            }
            reader.close();
        } catch (final Exception e) {
            System.err.println("exception serial2Port");
            System.err.println(e.toString());
            System.err.println(e.getMessage());
            System.err.println(e.getLocalizedMessage());

        }
        return null;
    }

}
