/*
 * Maps Swing look-and-feel display names to class names over the installed list, and applies the
 * configured one. applyLookAndFeel takes the class name from Settings. Without one it falls back
 * to Nimbus when installed, else to the system look and feel. It then records whether Nimbus is
 * active and, under touch-screen zoom, enlarges fonts, row height and scrollbar width.
 */
package dk.cyvatec.javatunes;

import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import dk.cyvatec.util.Log;
import dk.cyvatec.javatunes.dialogs.TrackCellRenderer;

public class LookAndFeelUtil {
	public static String[] getLookAndFeelNames() {
		UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
		String[] names = new String[infos.length];
		for (int i = 0; i < infos.length; i++) {
			names[i] = infos[i].getName();
		}
		return names;
	}

	public static String getClassName(String name) {
		UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
		for (int i = 0; i < infos.length; i++) {
			// The first installed entry with an exactly equal name wins; an unknown name gives
			// null.
			if (infos[i].getName().equals(name))
				return infos[i].getClassName();
		}// for
		return null;
	}// getClassName

	public static String getDisplayName(String className) {
		UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
		for (int i = 0; i < infos.length; i++) {
			if (infos[i].getClassName().equals(className))
				return infos[i].getName();
		}// for
		return null;
	}// getDisplayName

	public static void applyLookAndFeel() {
		try {
			String className = Settings.getString(Settings.lookAndFeel);
			if (className==null) {
				className = findDefaultClassName();
			}
			UIManager.setLookAndFeel(className);
			
			// set global param for other classes who need to know if we use Nimbus Look and Feel
			AppPaths.usingNimbus = UIManager.getLookAndFeel().getName().equals("Nimbus");

			if (Settings.getBoolean(Settings.touchScreenZoom)) {
				TrackCellRenderer.rowHeight = 26;
				FontUIResource fontUIResource = new FontUIResource("Dialog", Font.PLAIN, 16);
				// These go into the current look-and-feel defaults, so they must come after
				// setLookAndFeel, which replaces those defaults.
				UIManager.getLookAndFeelDefaults().put("Button.font", fontUIResource);
				UIManager.getLookAndFeelDefaults().put("ComboBox.font", fontUIResource);
				UIManager.getLookAndFeelDefaults().put("ScrollBar.width", 40);
			}

		} catch (Exception e) {
			// Any failure, such as a class name that cannot be loaded, is only logged and also
			// skips the touch-screen settings.
			Log.logError("LookAndFeel", e);
		}
	}

	/** scan installed and return Nimbus if it exists, else system default */
	private static String findDefaultClassName () {
		for (UIManager.LookAndFeelInfo info: UIManager.getInstalledLookAndFeels()) {
			if (info.getName().equals("Nimbus")) return info.getClassName();
		}
		return UIManager.getSystemLookAndFeelClassName();
	}
}
