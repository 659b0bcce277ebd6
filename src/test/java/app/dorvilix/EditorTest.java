/*
 * One window is started for the whole class and reused. Before each test its editor is emptied
 * through File > New, with the change flag cleared first so that New asks nothing. The tests then
 * type, select and click menu items through Harness and check the text, the saved file, the flag
 * and the undo history.
 */
package app.dorvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The File and Edit menus of the window that main builds.
 */
public class EditorTest {

    static MainFrame frame;

    @BeforeClass
    public static void startWindow() throws Exception {
        frame = Harness.start();
    }

    @AfterClass
    public static void closeWindow() {
        frame.dispose();
    }

    @Before
    public void emptyEditor() throws Exception {
        // Clearing the flag keeps mayDiscard from opening its confirmation dialog, which
        // Harness.click would wait on forever.
        frame.documentChanged = false;
        Harness.click(frame, "File", "New");
    }

    @Test
    public void undoAndRedoStepThroughTyping() throws Exception {
        // Two separate insertions make two undoable edits, so one Undo removes only " world".
        Harness.type(frame, "hello");
        Harness.type(frame, " world");
        Harness.click(frame, "Edit", "Undo");
        assertEquals("hello", frame.textArea.getText());
        Harness.click(frame, "Edit", "Redo");
        assertEquals("hello world", frame.textArea.getText());
    }

    @Test
    public void cutAndPasteMoveText() throws Exception {
        Harness.type(frame, "hello world");
        // select(0, 6) covers "hello " including its space, so Cut leaves "world". The caret then
        // goes to 5, the end, so Paste appends.
        Harness.select(frame, 0, 6);
        Harness.click(frame, "Edit", "Cut");
        assertEquals("world", frame.textArea.getText());
        Harness.select(frame, 5, 5);
        Harness.click(frame, "Edit", "Paste");
        assertEquals("worldhello ", frame.textArea.getText());
    }

    @Test
    public void saveWritesTheKnownFileAndNewClearsTheEditor() throws Exception {
        final File file = File.createTempFile("program", ".txt");
        file.deleteOnExit();
        // Setting currentFile directly makes Save write without opening a chooser.
        frame.currentFile = file;
        Harness.type(frame, "säved text");
        Harness.click(frame, "File", "Save");
        assertEquals("säved text", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertFalse(frame.documentChanged);
        Harness.type(frame, "!");
        assertTrue(frame.documentChanged);

        // Saving again clears documentChanged so the following New asks nothing; New then discards
        // the undo history that Save kept.
        Harness.click(frame, "File", "Save");
        Harness.click(frame, "File", "New");
        assertEquals("", frame.textArea.getText());
        assertFalse(frame.undoManager.canUndo());
    }
}
