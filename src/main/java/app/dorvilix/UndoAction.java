/*
 * Action that performs one undo on the UndoManager passed in at construction.
 */
package app.dorvilix;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

class UndoAction extends AbstractAction {

    final UndoManager undoManager;
    final MainFrame owner;

    UndoAction(final MainFrame owner, final UndoManager undoManager) {
        this.owner = owner;
        this.undoManager = undoManager;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // undo() throws CannotUndoException when there is nothing to undo; swallowing it makes the
        // action do nothing in that case.
        try {
            this.undoManager.undo();
        } catch (final CannotUndoException cnue) {
            /* ignore */
        }
    }
}
