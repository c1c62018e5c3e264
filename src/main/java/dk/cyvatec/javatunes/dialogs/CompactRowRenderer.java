/*
 * Paints a two-column list row: the song's artist fills the left 40 percent of the width after a
 * 6-pixel margin, and its genre starts 20 pixels past that split.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Graphics;

class CompactRowRenderer extends TrackCellRenderer
{
	public void paint(Graphics g)
	{
		paintBackground(g);
		g.setColor(textColor);
		int leftMargin = 6;
		int songWidth = (int) (rowWidth * 0.4);
		g.drawString(fitText(song.artist.toString(), songWidth - leftMargin, g),
				leftMargin, textBaseline);
		g.drawString(fitText(song.genre.toString(), rowWidth - songWidth - 20, g),
				songWidth + 20, textBaseline);
	}
}
