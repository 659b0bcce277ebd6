/*
 * Seven menu listeners each forward to one handler method here, and each handler branches on the
 * clicked item's text, so the labels given to menu() are also the commands the handlers compare
 * against. The handlers share one SerialPortController and one PortSettings and report every
 * outcome through print. The editor's document feeds an UndoManager and a change listener; the
 * file commands read and reset the resulting documentChanged flag and undo history. Config and
 * Adapter set requestedPort, which the later Device commands use.
 */
package app.dorvilix;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

/**
 * The main window: an editor above, the output below, and the menus that drive the file, the
 * editor and the serial port. Results and failures are printed to the output, one line each.
 */
public class MainFrame extends JFrame {

    final JTextArea textArea;
    final JTextArea output;
    final JSplitPane splitPane;
    /**
     * mayDiscard reads this flag, and it is cleared only when a New, Open or Save completes; the
     * tests see it turn true when text is typed.
     */
    boolean documentChanged = false;
    /**
     * Undo and Redo step through this history; New and Open empty it, and Save keeps it.
     */
    final UndoManager undoManager = new UndoManager();
    /**
     * A single controller serves every serial command, so its requestedPort, currentPort and port
     * lists carry over from one click to the next; the tests read them directly.
     */
    final SerialPortController controller = new SerialPortController();
    final PortSettings settings = new PortSettings();
    /**
     * This stays null until a file is opened or chosen on Save, and New sets it back to null,
     * which makes the next Save ask where to write.
     */
    File currentFile;

    public MainFrame() {
        super("Program");
        this.textArea = new JTextArea(25, 80);
        // The manager is registered before any text is set, so every later edit lands in the
        // history, including the setText calls made by New and Open.
        this.textArea.getDocument().addUndoableEditListener(this.undoManager);
        this.textArea.getDocument().addDocumentListener(new DocumentChangeListener(this));
        this.output = new JTextArea(5, 80);
        this.output.setEditable(false);
        this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                new JScrollPane(this.textArea), new JScrollPane(this.output));
        getContentPane().add(this.splitPane);

        final JMenuBar menuBar = new JMenuBar();
        // The labels here are the exact strings the handlers compare with getActionCommand, and
        // Harness finds items by the same text, so renaming one changes both the dispatch and the
        // tests.
        menuBar.add(menu("File", new FileMenuListener(this), "New", "Open...", "Save", "Exit"));
        final JMenu edit = new JMenu("Edit");
        // Undo and Redo have their own actions bound to Ctrl+Z and Ctrl+Y instead of going through
        // a handler in this class.
        edit.add(item("Undo", new UndoAction(this, this.undoManager))).setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
        edit.add(item("Redo", new RedoAction(this, this.undoManager))).setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
        edit.add(item("Cut", new CutListener(this)));
        edit.add(item("Copy", new CopyListener(this)));
        edit.add(item("Paste", new PasteListener(this)));
        menuBar.add(edit);
        menuBar.add(menu("Config", new ConfigMenuListener(this), "Port...", "Settings..."));
        menuBar.add(menu("Adapter", new AdapterMenuListener(this), "Any port", "F101 adapter",
                "USB serial adapter", "List ports", "List USB ports", "List non-Bluetooth ports"));
        menuBar.add(menu("Device", new DeviceMenuListener(this), "Open", "Reopen", "Close", "Reset"));
        menuBar.add(menu("Remote", new RemoteMenuListener(this), "Send", "Send selection", "Receive",
                "Flush"));
        menuBar.add(menu("Tools", new ToolsMenuListener(this), "Find port by serial..."));
        menuBar.add(menu("Help", new HelpMenuListener(this), "About"));
        setJMenuBar(menuBar);

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pack();
        // The task is queued rather than run now, so it executes on the event thread only after
        // this constructor, including pack, has finished.
        SwingUtilities.invokeLater(new DividerAdjuster(this));
    }

    public static void main(final String[] args) {
        // This only queues construction onto the event thread and returns at once; Harness.start
        // then polls for the window to appear.
        SwingUtilities.invokeLater(new MainLauncher());
    }

    /**
     * A menu whose items all go to one listener; each item's text is its action command.
     */
    private static JMenu menu(final String name, final ActionListener listener, final String... items) {
        final JMenu menu = new JMenu(name);
        for (final String text : items) {
            menu.add(item(text, listener));
        }
        return menu;
    }

    private static JMenuItem item(final String text, final ActionListener listener) {
        final JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        return item;
    }

    /**
     * Appends one line to the output.
     */
    void print(final String line) {
        // append always adds at the end whatever the caret position, so lines appear in call
        // order; the tests match the output by whole lines ending in a newline.
        this.output.append(line + "\n");
    }

    /**
     * True when there are no unsaved changes, or the user agrees to drop them.
     */
    private boolean mayDiscard() {
        // The check short-circuits, so a clean document never shows the dialog; the tests clear
        // documentChanged before a command that would otherwise wait on that dialog.
        return !this.documentChanged || JOptionPane.showConfirmDialog(this, "Discard changes?",
                "Program", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    void fileActionPerformed(final ActionEvent e) {
        final String command = e.getActionCommand();
        // Save is the only command that never asks to discard, because it keeps the text. New,
        // Open... and Exit ask first when there are unsaved changes, and answering No ends the
        // command with nothing changed.
        if (!"Save".equals(command) && !mayDiscard()) {
            return;
        }
        if ("Exit".equals(command)) {
            // The serial port is closed before the frame and the JVM go away; because of
            // System.exit, nothing below runs for Exit.
            this.controller.closePort();
            dispose();
            System.exit(0);
        }
        try {
            if ("New".equals(command)) {
                this.textArea.setText("");
                this.currentFile = null;
            } else if ("Open...".equals(command)) {
                // When currentFile is null, the chooser starts in the user's default directory.
                final JFileChooser chooser = new JFileChooser(this.currentFile);
                if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                    // Cancelling leaves the text, currentFile, the flag and the undo history as
                    // they were.
                    return;
                }
                // The whole file is decoded as UTF-8, the same charset Save writes, so a round
                // trip keeps characters such as the ä used in the test.
                this.textArea.setText(new String(Files.readAllBytes(chooser.getSelectedFile().toPath()),
                        StandardCharsets.UTF_8));
                // currentFile is set only after the read succeeds, so a failed Open keeps the
                // previous file as the target for Save.
                this.currentFile = chooser.getSelectedFile();
                print("Opened " + this.currentFile);
            } else if ("Save".equals(command)) {
                // A known file is overwritten without a dialog; only the first Save of new text
                // asks where to write.
                if (this.currentFile == null) {
                    final JFileChooser chooser = new JFileChooser();
                    if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    this.currentFile = chooser.getSelectedFile();
                }
                Files.write(this.currentFile.toPath(), this.textArea.getText().getBytes(StandardCharsets.UTF_8));
                print("Saved " + this.currentFile);
            }
        } catch (final IOException ex) {
            // The error is reported and the method returns before the flag and the undo history
            // are touched, so the document still counts as changed.
            print(command + " failed: " + ex);
            return;
        }
        // This runs after the text has been replaced, so the flag ends false whatever the document
        // listener recorded during setText.
        this.documentChanged = false;
        if (!"Save".equals(command)) {
            // After Save the history stays, so earlier edits can still be undone. After New or
            // Open, the edits recorded by setText are discarded, so Undo cannot bring back the
            // previous document.
            this.undoManager.discardAllEdits();
        }
    }

    void configActionPerformed(final ActionEvent e) {
        if ("Port...".equals(e.getActionCommand())) {
            // The current requestedPort is offered as the default answer.
            final String port = JOptionPane.showInputDialog(this, "Port name or serial number (blank: auto-select)",
                    this.controller.requestedPort);
            // A null answer means the dialog was cancelled, and nothing changes. A blank answer,
            // such as the tests' " ", stores null, which is shown as auto-select.
            if (port != null) {
                this.controller.requestedPort = port.trim().isEmpty() ? null : port.trim();
                print("Port: " + (this.controller.requestedPort == null ? "auto-select" : this.controller.requestedPort));
            }
            return;
        }
        final PortSettings s = this.settings;
        // names, values and the field indexes used below run in parallel: index 12 is precision
        // and index 13 is mode. An entry that is added or moved must be changed in all three
        // places.
        final String[] names = {"label", "unit", "notes", "offset", "gain", "scale", "rate", "minValue",
            "maxValue", "lowLimit", "highLimit", "alarmLimit", "precision", "mode"};
        final String[] values = {s.label, s.unit, s.notes, s.offset, s.gain, s.scale, s.rate, s.minValue,
            s.maxValue, s.lowLimit, s.highLimit, s.alarmLimit, String.valueOf(s.precision), String.valueOf(s.mode)};
        final JTextField[] fields = new JTextField[names.length];
        final JPanel panel = new JPanel(new GridLayout(0, 2));
        for (int i = 0; i < names.length; i++) {
            fields[i] = new JTextField(values[i], 20);
            panel.add(new JLabel(names[i]));
            panel.add(fields[i]);
        }
        // The checkbox is not in fields, so the dialog holds exactly names.length text fields, in
        // the order Harness.answer fills them.
        final JCheckBox enabled = new JCheckBox("enabled", s.enabled);
        panel.add(enabled);
        if (JOptionPane.showConfirmDialog(this, panel, "Settings", JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.OK_OPTION) {
            return;
        }
        // Text values are stored as typed, without checks, and only after OK; Cancel or closing
        // the dialog drops every edit.
        s.label = fields[0].getText();
        s.unit = fields[1].getText();
        s.notes = fields[2].getText();
        s.offset = fields[3].getText();
        s.gain = fields[4].getText();
        s.scale = fields[5].getText();
        s.rate = fields[6].getText();
        s.minValue = fields[7].getText();
        s.maxValue = fields[8].getText();
        s.lowLimit = fields[9].getText();
        s.highLimit = fields[10].getText();
        s.alarmLimit = fields[11].getText();
        s.enabled = enabled.isSelected();
        try {
            // A value that fails to parse keeps the old number and prints a line, while the other
            // fields stay stored. For example, "x" leaves precision unchanged while "3" still sets
            // mode to 3; "70000" would fail for mode because it exceeds the short range.
            s.precision = Integer.parseInt(fields[12].getText().trim());
        } catch (final NumberFormatException ex) {
            print("precision is not a number: " + fields[12].getText());
        }
        try {
            s.mode = Short.parseShort(fields[13].getText().trim());
        } catch (final NumberFormatException ex) {
            print("mode is not a number: " + fields[13].getText());
        }
        // This line is printed even when one of the numbers was rejected.
        print("Settings stored");
    }

    void adapterActionPerformed(final ActionEvent e) {
        final String command = e.getActionCommand();
        final SerialPortController c = this.controller;
        boolean found = false;
        // The three auto-select commands report whether a port was found; every other command
        // lists ports.
        if ("Any port".equals(command)) {
            found = c.autoSelectPort();
        } else if ("F101 adapter".equals(command)) {
            found = c.autoSelectF101();
        } else if ("USB serial adapter".equals(command)) {
            found = c.autoSelectTtyPort();
        } else {
            // The lists are emptied first, so each listing replaces the last one; choosing List
            // USB ports twice still leaves each port in portNames only once.
            c.portDescriptions.clear();
            c.portNames.clear();
            c.portPaths.clear();
            if ("List ports".equals(command)) {
                c.refreshPortList();
            } else if ("List USB ports".equals(command)) {
                c.scanUsbPorts();
            } else {
                // Any remaining command, which is List non-Bluetooth ports in the menu, ends up
                // here.
                c.scanNonBluetoothPorts();
            }
            print(command + ": " + c.portDescriptions.size());
            for (final String description : c.portDescriptions) {
                print(description);
            }
            return;
        }
        if (found) {
            // Copying currentPort into requestedPort makes the found port the one that the Config
            // prompt shows and that Open then uses, as the tests expect.
            c.requestedPort = c.currentPort;
            print("Port: " + c.currentPort);
        } else {
            print("No serial port found");
        }
    }

    void deviceActionPerformed(final ActionEvent e) {
        final String command = e.getActionCommand();
        final boolean ok;
        if ("Open".equals(command)) {
            ok = this.controller.openPort();
        } else if ("Reopen".equals(command)) {
            ok = this.controller.reopenPort();
        } else if ("Close".equals(command)) {
            ok = this.controller.closePort();
        } else {
            // Any command other than Open, Reopen and Close, which is Reset in the menu, calls
            // resetConnection(0).
            ok = this.controller.resetConnection(0);
        }
        // currentPort is printed whatever the outcome, so a failure still names the port, as in
        // "Reopen failed: ttyUSB91".
        print(command + (ok ? " succeeded: " : " failed: ") + this.controller.currentPort);
    }

    void remoteActionPerformed(final ActionEvent e) {
        final String command = e.getActionCommand();
        final String text = this.textArea.getText();
        // The whole editor text is encoded once as UTF-8, and both send commands work on these
        // bytes.
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if ("Send".equals(command)) {
            print(this.controller.writeInChunks(bytes, bytes.length)
                    ? "Sent " + bytes.length + " bytes" : "Send failed");
        } else if ("Send selection".equals(command)) {
            final int start = this.textArea.getSelectionStart();
            final int end = this.textArea.getSelectionEnd();
            // An empty selection sends nothing and reports it instead.
            if (start == end) {
                print("Nothing selected");
                return;
            }
            // Selection indexes count chars but the buffer holds bytes, so both are converted by
            // encoding the text before and inside the selection. In "héllo wörld", the selection
            // 6..11 becomes offset 7 and length 6, because é and ö each take two bytes.
            final int offset = text.substring(0, start).getBytes(StandardCharsets.UTF_8).length;
            final int length = text.substring(start, end).getBytes(StandardCharsets.UTF_8).length;
            print(this.controller.writeRange(bytes, offset, length)
                    ? "Sent " + length + " bytes" : "Send selection failed");
        } else if ("Receive".equals(command)) {
            // The buffer is sized by what is waiting right now, so bytes still in transit stay for
            // a later Receive; the tests wait for them first.
            final byte[] data = new byte[this.controller.bytesAvailable()];
            if (this.controller.readBytes(data, data.length)) {
                print("Received " + data.length + " bytes: " + new String(data, StandardCharsets.UTF_8));
            } else {
                print("Receive failed");
            }
        } else {
            // Any remaining command, which is Flush in the menu, flushes the port and then its
            // input; the tests use it right after Open to drop bytes left over from earlier.
            this.controller.flushPort();
            this.controller.flushInput(true);
            print("Flushed");
        }
    }

    void toolsActionPerformed(final ActionEvent e) {
        // Cancel returns null and ends the command; the answer is trimmed both for the lookup and
        // in the message.
        final String serial = JOptionPane.showInputDialog(this, "Serial number");
        if (serial == null) {
            return;
        }
        final String port = this.controller.findPortBySerial(serial.trim());
        print(port == null ? "No port found for " + serial.trim() : "Port for " + serial.trim() + ": " + port);
    }

    void helpActionPerformed(final ActionEvent e) {
        JOptionPane.showMessageDialog(this,
                "Program\nAn editor that sends its text to a serial device and shows what comes back.",
                "About", JOptionPane.INFORMATION_MESSAGE);
    }
}
