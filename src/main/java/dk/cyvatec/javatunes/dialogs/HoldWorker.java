package dk.cyvatec.javatunes.dialogs;

/**
 * Runs while a HoldButton is pressed. held turns true when the press lasts past HOLD_DELAY;
 * a release (running false and a notify on HoldButton.lock) ends it earlier.
 */
class HoldWorker implements Runnable {
	private static final long HOLD_DELAY = 500;
	volatile boolean held;
	volatile boolean running = true;

	@Override
	public void run() {
		long end = System.currentTimeMillis() + HOLD_DELAY;
		synchronized (HoldButton.lock) {
			// The lock is shared by all buttons, so a wake-up may come from another one.
			while (running) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					held = true;
					return;
				}
				try {
					HoldButton.lock.wait(left);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
