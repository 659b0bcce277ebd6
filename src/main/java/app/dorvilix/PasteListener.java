/*
 * Forwards any action event to the owner's textArea paste() call; nothing in the event itself is
 * read.
 */
package app.dorvilix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Actionlistener class for the paste action
 */
class PasteListener implements ActionListener {

    final MainFrame owner;

    PasteListener(final MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.owner.textArea.paste();
    }
}
