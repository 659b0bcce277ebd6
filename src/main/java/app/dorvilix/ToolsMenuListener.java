/*
 * One listener object serves the Tools menu and passes its click to
 * MainFrame.toolsActionPerformed, which asks for a serial number and prints the matching port.
 */
package app.dorvilix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolsMenuListener implements ActionListener {

    final MainFrame owner;

    ToolsMenuListener(final MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Routes the event to the owner, which dispatches on its action command.
        this.owner.toolsActionPerformed(e);
    }
}
