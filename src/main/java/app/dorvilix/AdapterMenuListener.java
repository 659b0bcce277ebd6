/*
 * One listener object serves every Adapter menu item and passes each click to
 * MainFrame.adapterActionPerformed, where the item's text chooses between auto-selecting a port
 * and listing ports.
 */
package app.dorvilix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdapterMenuListener implements ActionListener {

    final MainFrame owner;

    AdapterMenuListener(final MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Routes the event to the owner, which dispatches on its action command.
        this.owner.adapterActionPerformed(e);
    }
}
