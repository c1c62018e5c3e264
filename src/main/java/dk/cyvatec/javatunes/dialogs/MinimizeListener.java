/*
 * Decides what happens when the owner window is iconified. While shuffle is enabled it does
 * nothing extra. Otherwise, if the top-bar setting is on, it calls showMiniPlayer. Failing that, if
 * the tray setting is on and a system tray exists, it moves the window to a tray icon, and a click
 * on that icon is handled by TrayRestoreListener.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import dk.cyvatec.javatunes.Icons;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.util.Log;

class MinimizeListener extends WindowAdapter
{
	final ProgressListener owner;

	MinimizeListener(ProgressListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowDeiconified(WindowEvent arg0)
	{
		Log.log("windowDeiconified");
	}

	@Override
	public void windowIconified(WindowEvent arg0)
	{
		Log.log("windowIconified");

		if (owner.shuffleEnabled)
			return;
		if (Settings.getBoolean(Settings.minimizeToTopBar))
		{
			Log.log("minimizeToTop()");
			owner.showMiniPlayer();
		}
		else if (Settings.getBoolean(Settings.minimizeToSysTray))
		{
			try
			{
				if (SystemTray.isSupported())
				{
					TrayRestoreListener listener = new TrayRestoreListener(
							this);

					SystemTray tray = SystemTray.getSystemTray();
					// A new tray icon is created on each iconify, and its listener is given this
					// object so it can reach the owner.
					TrayIcon trayIcon = new TrayIcon(Icons.appIcon,
							"JavaTunes", null);

					trayIcon.addMouseListener(listener);
					tray.add(trayIcon);

					// The window is hidden only after the icon has been added; if adding throws,
					// the exception is swallowed and the window stays visible in its iconified
					// state.
					owner.setVisible(false);
				}
			}
			catch (Exception ex)
			{
			}
		}
	}
}
