/*
 * Callbacks for the Enter and Delete keys, made by ListEnterDeleteListener.
 */
package dk.cyvatec.javatunes.ui.list;

interface ListActionListener
{
	void onEnter();
	void onDelete();
}
