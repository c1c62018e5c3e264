/*
 * Passes each completed table selection on to the dialog as a row index.
 */
package dk.cyvatec.javatunes.dialogs;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DuplicateSelectionListener implements ListSelectionListener {

	final DuplicateFinderDialog owner;

	DuplicateSelectionListener(DuplicateFinderDialog owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skips the intermediate events Swing sends while a selection is still being dragged, so
		// the dialog reacts once per final selection.
		if (e.getValueIsAdjusting()) {
			return;
		}
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		if (!lsm.isSelectionEmpty()) {
			// The table allows single selection only, so the lowest selected index is the one
			// selected row.
			owner.onRowSelected(lsm.getMinSelectionIndex());
		}
	}
}
