/*
 * One listener object serves every Config menu item and passes each click to
 * MainFrame.configActionPerformed, where the item's text chooses between the port prompt and the
 * settings dialog.
 */
package app.dorvilix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigMenuListener implements ActionListener {

    final MainFrame owner;

    ConfigMenuListener(final MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Routes the event to the owner, which dispatches on its action command.
        this.owner.configActionPerformed(e);
    }
}
