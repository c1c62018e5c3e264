/*
 * Paints a four-column row with play count, artist, album name and title, each clipped by fitText
 * to the width of its column.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Graphics;

class NumberedRowRenderer extends TrackCellRenderer
{
	public void paint(Graphics g)
	{
		paintBackground(g);
		g.setColor(textColor);
		int leftMargin = 6;
		// Columns start at 10, 30 and 50 percent of the row width. With rowWidth 400 they start at
		// 40, 120 and 200, and the title gets the last 200 pixels.
		int numberWidth = (int) (rowWidth * 0.1);
		int songWidth = (int) (rowWidth * 0.3);
		int timeWidth = (int) (rowWidth * 0.5);
		g.drawString(fitText(song.playCount + "", numberWidth - leftMargin, g),
				leftMargin, textBaseline);
		g.drawString(fitText(song.artist.toString(), songWidth - numberWidth, g),
				numberWidth, textBaseline);
		g.drawString(fitText(song.albumName, timeWidth - songWidth, g), songWidth,
				textBaseline);
		g.drawString(fitText(song.title, rowWidth - timeWidth, g), timeWidth,
				textBaseline);
	}
}
