/*
 * Ends the whole process with status 0; InformationPanel posts it two seconds after its dialog
 * callback runs.
 */
package app.devpanel;

public final class ExitRunnable implements Runnable {
  @Override
  public final void run() {
    System.exit(0);
  }
}
