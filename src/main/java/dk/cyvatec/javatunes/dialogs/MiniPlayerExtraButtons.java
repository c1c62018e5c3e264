/*
 * A button that opens a vertical 0..100 volume slider in a popup below itself. Each slider change
 * is written to the shared AudioPlayer and to the button's tooltip. initialize must be called once
 * after construction, because the constructor adds no listeners.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import dk.cyvatec.javatunes.audio.AudioPlayer;

/**
 * The mini player's volume button: a click opens a slider that shows and sets the player's volume.
 */
public class MiniPlayerExtraButtons extends JButton implements ActionListener, ChangeListener {
	JPopupMenu volumePopup = new JPopupMenu();
	JSlider volumeSlider = new JSlider(JSlider.VERTICAL, 0, 100, 0);

	public MiniPlayerExtraButtons() {
		super("V");
		setMargin(new Insets(0, 0, 0, 0));
	}

	public void initialize() {
		volumePopup.add(volumeSlider);
		volumeSlider.addChangeListener(this);
		addActionListener(this);
	}

	public void refresh() {
		int volume = AudioPlayer.getInstance().getVolume();
		// Once initialize has run, this fires stateChanged, which sets the player to the volume it
		// already has.
		volumeSlider.setValue(volume);
		setToolTipText("Volume " + volume);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		refresh();
		// Refreshed first, so the slider shows a volume that was changed elsewhere.
		volumePopup.show(this, 0, getHeight());
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		AudioPlayer.getInstance().setVolume(volumeSlider.getValue());
		setToolTipText("Volume " + volumeSlider.getValue());
	}
}
