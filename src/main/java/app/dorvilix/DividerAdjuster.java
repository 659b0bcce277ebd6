/*
 * Runnable that, when run, passes the proportion 0.9 to the owner's splitPane setDividerLocation.
 */
package app.dorvilix;

class DividerAdjuster implements Runnable {

    final MainFrame owner;

    DividerAdjuster(final MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.splitPane.setDividerLocation(0.9);
    }
}
