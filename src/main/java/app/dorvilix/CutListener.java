/*
 * Forwards any action event to the owner's textArea cut() call; nothing in the event itself is
 * read.
 */
package app.dorvilix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Actionlistener class for the cut action
 */
class CutListener implements ActionListener {

    final MainFrame owner;

    CutListener(final MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.owner.textArea.cut();
    }
}
