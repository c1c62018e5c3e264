package dk.cyvatec.javatunes;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import dk.cyvatec.util.Log;

/**
 * ShortcutEventQueue
 * 
 * This class accepts KeyEvents, checks if they are mapped to some global action, and
 * performs that action.
 * 
 * Register an input and ActionMap, and have shortcuts you've defined work on whatever
 * component has focus.
 */
public class ShortcutEventQueue extends EventQueue {

	private static final ShortcutEventQueue instance = new ShortcutEventQueue();

	private final InputMap inputMap = new InputMap();
	private final ActionMap actionMap = new ActionMap();
	static {
		// Pushing on class load routes every AWT event through dispatchEvent below.
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(instance);
	}

	private ShortcutEventQueue() {

	}

	public static ShortcutEventQueue getInstance() {
		return instance;
	}

	public InputMap getInputMap() {
		return inputMap;
	}

	public ActionMap getActionMap() {
		return actionMap;
	}

	@Override
	protected void dispatchEvent( AWTEvent newEvent ) {
		AWTEvent origEvent = newEvent;
		// check if we have a KeyEvent mapped to an action
		if ( newEvent instanceof KeyEvent ) {
			KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent( (KeyEvent)newEvent );
			// The input map holds action keys as Strings; another value type would throw here.
			String actionKey = (String)inputMap.get( keyStroke );
			if ( actionKey != null ) {
				Action action = actionMap.get( actionKey );
				// if the KeyStroke should be used
				if ( action != null && action.isEnabled() ) {
					ActionEvent ae = new ActionEvent( origEvent.getSource(), origEvent.getID(), actionKey,
							( (KeyEvent)origEvent ).getModifiers() );
					action.actionPerformed( ae );
					// An action can stop normal dispatch by replacing the event source with a
					// String.
					if ( ae.getSource() instanceof String ) { // event has been canceled ==> don't pass it to the normal
																											// dispatchEvent()
						Log.log( "consume event" );
						return;
					}
				}
			}
		}

		// Unmapped, disabled or non-consumed keys still reach the focused component.
		super.dispatchEvent( origEvent );
	}

}
