/*
 * Holds one filter from the index: its name, its description and its url. The description always
 * ends with a period, and the entry is shown in lists by its name.
 */
package dk.cyvatec.javatunes.dialogs;

class FilterEntry {
	String name;
	String description;
	String url;

	public FilterEntry(String name, String description, String url) {
		this.name = name;
		this.description = description;
		// Adds a period if the description, ignoring whitespace at the end, does not already end
		// with one.
		if (!this.description.trim().endsWith("."))
			this.description += ".";
		this.url = url;
	}

	@Override
	public String toString() {
		return name;
	}
}
