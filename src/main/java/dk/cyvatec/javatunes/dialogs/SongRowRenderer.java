/*
 * Paints rows of the song and album lists. A song row comes from a Song or a SongRef entry and
 * shows artist (prefixed by the entry label), album, year and title. Once the song has been
 * played, the row uses the configured highlight colour, and a star or a green weight bar may
 * appear before the title. An album row shows artist, number text, name and track count.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Color;
import java.awt.Graphics;

import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.Icons;
import dk.cyvatec.javatunes.PlayStatistics;
import dk.cyvatec.javatunes.lastfm.TopTracksLoader;

class SongRowRenderer extends TrackCellRenderer
{
    public static Color highlightColor = null;
    
    static
    {
        // Read once when the class loads; an unparsable setting leaves highlighting off.
        highlightColor =  parseColor(Settings.getString(Settings.playedSongsColor));
    }

	/**
	 * Parses decimal "r,g,b" text such as "255,0,0" into a Color. Any failure returns null: null
	 * text, fewer than three parts, non-numbers, or values outside 0 to 255. Parts after the third
	 * are ignored.
	 */
	public static Color parseColor(String text)
	{
		try
		{
			String[] sets = text.split(",");
			return new Color(Integer.parseInt(sets[0]), Integer.parseInt(sets[1]), Integer.parseInt(sets[2]));
		} catch (Exception e)
		{
		}
		return null;
	}
	
	public void paint(Graphics g)
	{
		paintBackground(g);
		g.setColor(textColor);
		if (song != null || entry != null)
		{
			if (entry != null)
			{
				// A SongRef row paints its wrapped song. This overwrites the song field, which
				// getListCellRendererComponent resets to null for the next SongRef row.
				song = entry.song;
			}
			if (song.playCount > 0 && highlightColor != null)
			{
				g.setColor(highlightColor);
			}
			int leftMargin = 6;
			int songWidth = (int) (rowWidth * 0.28);
			int timeWidth = (int) (rowWidth * 0.55);
			// The title starts 25 pixels after the year column and moves right by 14 for a star
			// and by 10 for a bar. With rowWidth 400, the year sits at 220 and the title at 245,
			// or at 259 with a star.
			int plusWidth = timeWidth + 25;
			// A star and a bar never both show, because the star needs weight 0 and the bar a
			// positive weight.
			if (PlayStatistics.isAboveThreshold(song.playCount) && song.weight == 0)
			{
				g.drawImage(Icons.starIcon, plusWidth, 2, null);
				plusWidth += 14;
			}
			if (song.weight > 0)
			{
				drawProgressBar(g, plusWidth - 4, song.weight);
				plusWidth += 10;
			}
			String songText = song.artist.toString();
			if (entry != null)
			{
				songText = entry.label + " : " + songText;
			}
			g.drawString(fitText(songText, songWidth - leftMargin, g), leftMargin, textBaseline);
			g.drawString(fitText(song.albumName, timeWidth - songWidth, g), songWidth, textBaseline);
			g.drawString(song.getYearText(), timeWidth, textBaseline);
			g.drawString(fitText(song.title, rowWidth - plusWidth, g), plusWidth, textBaseline);
		}
		else
		{
			int leftMargin = 6;
			int songWidth = (int) (rowWidth * 0.3);
			// The album name starts 40 pixels after the 30 percent split, leaving room for the
			// number text; the track count sits at 85 percent.
			int timeWidth = (int) (rowWidth * 0.3 + 40);
			int plusWidth = (int) (rowWidth * 0.85);
			g.drawString(fitText(album.artist.toString(), songWidth - leftMargin,
					g), leftMargin, textBaseline);
			g.drawString(album.getNumberText(), songWidth, textBaseline);
			g.drawString(fitText(album.getName(), plusWidth - timeWidth, g),
					timeWidth, textBaseline);
			g.drawString(album.count + "", plusWidth, textBaseline);

		}

	}

	private void drawProgressBar(Graphics g, int x, int weight)
	{
		// Width comes from weight relative to TopTracksLoader.maxWeight, scaled by 100. The bar
		// runs from y 2 to rowHeight - 1.
		int width = (int) ((weight / TopTracksLoader.maxWeight * 100.0));
		g.setColor(new Color(200, 245, 200));
		g.fillRect(x, 2, width, rowHeight - 3);
		g.setColor(textColor);
	}
}
