/*
 * Ticks of the dialog's one-second timer go to refreshLists, which updates the panel of the song
 * playing in the dialog.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DuplicateFinderTimerListener implements ActionListener {

	final DuplicateFinderDialog owner;

	DuplicateFinderTimerListener(DuplicateFinderDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.refreshLists();
	}
}
