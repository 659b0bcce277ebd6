/*
 * One listener object serves every Remote menu item and passes each click to
 * MainFrame.remoteActionPerformed, which sends editor text, receives data or flushes according to
 * the item's text.
 */
package app.dorvilix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoteMenuListener implements ActionListener {

    final MainFrame owner;

    RemoteMenuListener(final MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Routes the event to the owner, which dispatches on its action command.
        this.owner.remoteActionPerformed(e);
    }
}
