/*
 * Every call except start and the device helpers runs its Swing work through invokeAndWait, so
 * when a call returns, the clicked handler has finished. The exception is a modal dialog, which
 * would block that wait, so answer clicks with invokeLater, polls for the dialog, fills it on the
 * event thread and then waits once more for the handler. The device helpers start and stop an
 * external process and poll the file system or the controller with fixed timeouts.
 */
package app.dorvilix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the window as main does, drives its menus and dialogs on the event thread,
 * and runs stubs/device on a link of its own.
 */
final class Harness {

    private Harness() {
    }

    static MainFrame start() throws Exception {
        MainFrame.main(new String[0]);
        // The method polls 200 times at 50 ms, up to 10 s, and returns the first showing
        // MainFrame, so any earlier window must be disposed first or it would be returned instead.
        for (int i = 0; i < 200; i++) {
            for (final Frame frame : Frame.getFrames()) {
                if (frame instanceof MainFrame && frame.isShowing()) {
                    return (MainFrame) frame;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the window did not show");
    }

    static void onEdt(final Runnable task) throws Exception {
        // invokeAndWait blocks until the task has run and throws when called on the event thread,
        // so these helpers are for the test thread only.
        SwingUtilities.invokeAndWait(task);
    }

    /** Types text at the caret, as a key press does. */
    static void type(final MainFrame frame, final String text) throws Exception {
        onEdt(new Runnable() {
            @Override
            public void run() {
                // replaceSelection replaces any selected text, which the tests use to overwrite a
                // selection by typing.
                frame.textArea.replaceSelection(text);
            }
        });
    }

    static void select(final MainFrame frame, final int start, final int end) throws Exception {
        onEdt(new Runnable() {
            @Override
            public void run() {
                frame.textArea.select(start, end);
            }
        });
    }

    static void click(final MainFrame frame, final String menu, final String text) throws Exception {
        onEdt(new Runnable() {
            @Override
            public void run() {
                // doClick runs the item's listener right here, inside invokeAndWait, so the
                // handler has finished when click returns.
                item(frame, menu, text).doClick(0);
            }
        });
    }

    /**
     * Clicks an item that opens a dialog, fills the dialog's text fields in order (null leaves
     * one as it is), presses OK and waits for the handler to finish.
     */
    static void answer(final MainFrame frame, final String menu, final String text, final String... values)
            throws Exception {
        // invokeLater is used because the handler blocks in a modal dialog, and waiting for it
        // here would never return.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                item(frame, menu, text).doClick(0);
            }
        });
        JDialog found = null;
        // The loop polls for up to 10 s; if several dialogs show, the last one in getWindows wins.
        for (int i = 0; i < 200 && found == null; i++) {
            Thread.sleep(50);
            for (final Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    found = (JDialog) window;
                }
            }
        }
        final JDialog dialog = found;
        onEdt(new Runnable() {
            @Override
            public void run() {
                // Fields are numbered in depth-first component order, which for the settings
                // dialog is the order the fields were added.
                final List<Component> fields = components(dialog, JTextField.class);
                for (int i = 0; i < values.length; i++) {
                    if (values[i] != null) {
                        ((JTextField) fields.get(i)).setText(values[i]);
                    }
                }
                for (final Component button : components(dialog, JButton.class)) {
                    if ("OK".equals(((JButton) button).getText())) {
                        ((JButton) button).doClick(0);
                    }
                }
            }
        });
        // The empty task runs only after the event that clicked the item has returned, so the
        // handler's steps after the dialog closed are done.
        onEdt(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    static JMenuItem item(final MainFrame frame, final String menu, final String text) {
        for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
            final JMenu candidate = frame.getJMenuBar().getMenu(m);
            // The menu name is part of the loop condition, so items are searched only in menus
            // whose text matches.
            for (int i = 0; menu.equals(candidate.getText()) && i < candidate.getItemCount(); i++) {
                if (text.equals(candidate.getItem(i).getText())) {
                    return candidate.getItem(i);
                }
            }
        }
        throw new AssertionError("no menu item " + menu + " > " + text);
    }

    private static List<Component> components(final Container parent, final Class<?> type) {
        final List<Component> found = new ArrayList<Component>();
        // The search recurses into every container, so fields and buttons nested in panels are
        // found.
        for (final Component child : parent.getComponents()) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Container) {
                found.addAll(components((Container) child, type));
            }
        }
        return found;
    }

    /** Starts stubs/device linked at link and waits for the link to appear. */
    static Process startDevice(final String link) throws Exception {
        final Process device = new ProcessBuilder("stubs/device", link).inheritIO().start();
        // The method polls up to 5 s for the link and returns the process whether or not the link
        // appeared.
        for (int i = 0; i < 100 && !new File(link).exists(); i++) {
            Thread.sleep(50);
        }
        return device;
    }

    static void stopDevice(final Process device) throws InterruptedException {
        device.destroy();
        device.waitFor();
    }

    /** Waits up to 3 s until count bytes are waiting on the controller's port. */
    static void awaitBytes(final SerialPortController controller, final int count) throws InterruptedException {
        // It returns after 300 polls of 10 ms even if fewer bytes came, and leaves it to the
        // caller's assertions to notice.
        for (int i = 0; i < 300 && controller.bytesAvailable() < count; i++) {
            Thread.sleep(10);
        }
    }
}
