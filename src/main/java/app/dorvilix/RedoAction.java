/*
 * Action that performs one redo on the UndoManager passed in at construction.
 */
package app.dorvilix;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

class RedoAction extends AbstractAction {

    final UndoManager undoManager;
    final MainFrame owner;

    RedoAction(final MainFrame owner, final UndoManager undoManager) {
        this.owner = owner;
        this.undoManager = undoManager;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // redo() throws CannotRedoException when there is nothing to redo; swallowing it makes the
        // action do nothing in that case.
        try {
            this.undoManager.redo();
        } catch (final CannotRedoException cnre) {
            /* ignore */
        }
    }
}
