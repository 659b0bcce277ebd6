/*
 * Runnable that creates a MainFrame and makes it visible when run.
 */
package app.dorvilix;

class MainLauncher implements Runnable {

    @Override
    public void run() {
        final MainFrame main = new MainFrame();
        main.setVisible(true);
    }
}
