/*
 * Button that starts a new HoldWorker on its own thread at each mouse press. On release it clears
 * that worker's running flag and wakes every thread waiting on the shared static lock.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

class HoldButton extends JButton implements MouseListener {
	public static Object lock = new Object();
	private HoldWorker worker;

	public HoldButton(String text) {
		super(text);
		this.addMouseListener(this);
	}

	/**
	 * Reports the held flag of the worker created by the most recent press.
	 */
	public boolean isHeld() {
		return worker.held;
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
		// do nothing
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		// do nothing
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		// do nothing
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		worker.running = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
		worker = new HoldWorker();
		new Thread(worker).start();
	}
}
