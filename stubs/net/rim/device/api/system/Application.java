package net.rim.device.api.system;

/**
 * Stand-in for the BlackBerry device API class of the same name, which no registry serves. It
 * holds only what the game calls: the running application and invokeLater, which runs the task
 * after the call has returned, as the device does on its event thread.
 */
public class Application {
	private static final Application application = new Application();

	public static Application getApplication() {
		return application;
	}

	/**
	 * Runs the task on a new thread, unlike BlackBerry, which queues it on the event thread.
	 */
	public void invokeLater(Runnable runnable) {
		new Thread(runnable).start();
	}
}
