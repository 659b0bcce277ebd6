package app.dorvilix;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

/**
 * Reapplies the last undone edit from the shared manager. When there is nothing to redo, the press
 * is ignored.
 */
class RedoAction extends AbstractAction {

    final UndoManager redoManager;
    final MainFrame owner;

    RedoAction(final MainFrame owner, final UndoManager undoManager) {
        this.owner = owner;
        redoManager = undoManager;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            this.redoManager.redo();
        } catch (final CannotRedoException cnue) {
            /* ignore */
        }
    }
}
