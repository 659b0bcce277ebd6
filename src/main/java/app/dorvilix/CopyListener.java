/*
 * Forwards any action event to the owner's textArea copy() call; nothing in the event itself is
 * read.
 */
package app.dorvilix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Actionlistener class for the copy action
 */
class CopyListener implements ActionListener {

    final MainFrame owner;

    CopyListener(final MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.owner.textArea.copy();
    }
}
