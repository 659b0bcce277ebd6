/*
 * Sets the owner's documentChanged flag whenever text is inserted or removed, so the owner can
 * tell that the text was edited.
 */
package app.dorvilix;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {

    final MainFrame owner;

    DocumentChangeListener(final MainFrame owner) {
        this.owner = owner;
    }

    /**
     * Attribute-only changes leave documentChanged untouched; only insertions and removals set it.
     */
    @Override
    public void changedUpdate(final DocumentEvent e) {
    }

    @Override
    public void insertUpdate(final DocumentEvent e) {
        this.owner.documentChanged = true;
    }

    @Override
    public void removeUpdate(final DocumentEvent e) {
        this.owner.documentChanged = true;
    }
}
