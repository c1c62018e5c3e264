/*
 * On any mouse click on the tray icon, restores the owner frame of its MinimizeListener: it shows
 * the frame, sets its state to normal and removes the first icon in the tray's list. The other
 * mouse callbacks do nothing.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;

import dk.cyvatec.util.Log;

class TrayRestoreListener implements MouseListener
{
	final MinimizeListener owner;

	TrayRestoreListener(MinimizeListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent me)
	{
		SystemTray tray = SystemTray.getSystemTray();
		TrayIcon icons[] = tray.getTrayIcons();
		Log.log("icons : " + icons.length);

		// The window is restored only when the tray holds an icon to remove.
		if (icons.length > 0)
		{
			owner.owner.setVisible(true);
			// setVisible alone would leave the frame iconified; setting the state to NORMAL brings
			// it back to full size.
			owner.owner.setState(JFrame.NORMAL);
			tray.remove(icons[0]);
		}
	}

	@Override
	public void mousePressed(MouseEvent me)
	{
	}

	@Override
	public void mouseReleased(MouseEvent me)
	{
	}

	@Override
	public void mouseEntered(MouseEvent me)
	{
	}

	@Override
	public void mouseExited(MouseEvent me)
	{
	}
}
