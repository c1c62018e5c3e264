package dk.cyvatec.javatunes.media.output;

import dk.cyvatec.javatunes.audio.AudioPlayer;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The volume slider (0..100) in the main window; moving it sets the player's volume.
 */
public class VolumeControl extends JSlider implements ChangeListener {

	private static int startVolume = 100;
	private boolean updating;

	public VolumeControl() {
		super(0, 100, startVolume);
		addChangeListener(this);
	}

	/** The level new sliders start from. */
	public static void setVolume(int volume) {
		startVolume = volume;
	}

	/** Moves the slider; with apply also sets the player's volume. */
	public void setVolume(int volume, boolean apply) {
		updating = true;
		setValue(volume);
		updating = false;
		if (apply) {
			AudioPlayer.getInstance().setVolume(volume);
		}
	}

	/** Shows the player's volume again. */
	public void refresh() {
		setVolume(AudioPlayer.getInstance().getVolume(), false);
	}

	public static void setReplayGain(int db) {
		AudioPlayer.getInstance().getEngine().setReplayGain(db);
	}

	public void stateChanged(ChangeEvent e) {
		if (!updating) {
			AudioPlayer.getInstance().setVolume(getValue());
		}
	}
}
