/*
 * Paints rows of the queue list. A song row shows a type icon (radio, microphone or note), then
 * artist and genre for a stream, or artist, album and title for a file. A row without a song is
 * drawn as an album, with artist, name and a small grid of track boxes. Text columns start at 20
 * pixels, 30 percent and 60 percent of the row width.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Color;
import java.awt.Graphics;

import dk.cyvatec.javatunes.Icons;

class QueueRowRenderer extends TrackCellRenderer
{
    public void paint(Graphics g)
    {
        paintBackground(g);
        g.setColor(textColor);
        // The else branch reads album, so it expects the row value to have been an AlbumBuilder.
        if (song != null)
        {
            int leftMargin = 20;
            int songWidth = (int) (rowWidth * 0.3);
            int albumWidth = (int) (rowWidth * 0.6);
            // Draw a relevant icon
            if (song.stream)
            {
                g.drawImage(Icons.radioIcon, 0, 0, null);
            }
            else if (song.karaoke)
            {
                g.drawImage(Icons.micIcon, 0, 0, null);
            }
            else
            {
                g.drawImage(Icons.nodeIcon, 0, 0, null);

            }
            // Stream rows have no title column, so the genre ends at the 60 percent mark.
            if (song.stream)
            {
                // Draw radio stream
                g.drawString(
                        fitText(song.artist.toString(), songWidth - leftMargin, g),
                        leftMargin, textBaseline);
                g.drawString(
                        fitText(song.genre.toString(), albumWidth - songWidth, g),
                        songWidth, textBaseline);
            }
            else
            {
                // Draw song row
                g.drawString(
                        fitText(song.artist.toString(), songWidth - leftMargin, g),
                        leftMargin, textBaseline);
                g.drawString(fitText(song.albumName, albumWidth - songWidth, g),
                        songWidth, textBaseline);
                g.drawString(fitText(song.title, rowWidth - albumWidth, g),
                        albumWidth, textBaseline);
            }
        }
        else
        {
            // Draw album row with track position
            int leftMargin = 20;
            int songWidth = (int) (rowWidth * 0.3);
            int albumWidth = (int) (rowWidth * 0.6);
            g.drawImage(Icons.cdIcon, 0, 0, null);
            g.drawString(
                    fitText(album.artist.toString(), songWidth - leftMargin, g),
                    leftMargin, textBaseline);
            g.drawString(fitText(album.name, albumWidth - songWidth, g), songWidth,
                    textBaseline);
            // The grid starts at the 60 percent column, in the place where song rows show the
            // title.
            drawTrackGrid(g, albumWidth, album.count, album.currentIndex, textBaseline);
        }
    }

    /**
     * Draws a 3-pixel square outline for each track on a 5-pixel pitch, 10 per row over 3 rows, so
     * at most 30 tracks appear. The box at currentIndex is black and the others grey. When a
     * position is kept, it is also written as text 60 pixels to the right of the grid start.
     */
    private void drawTrackGrid(Graphics g, int x, int total, int currentIndex, int y)
    {
        // Only the first row marks the current position
        if (index > 0)
        {
            // A value of -1 matches no box and also suppresses the position text below.
            currentIndex = -1;
        }
        int cols = 10;
        int rows = 3;
        // One small box per track, at most cols * rows boxes
        outer: for (int row = 0; row < rows; row++)
        {
            for (int col = 0; col < cols; col++)
            {
                int frameSize = 3;
                int dx = 5;
                int dy = 5;
                // The linear track number is col + 10 * row. With total 12, the loop draws boxes 0
                // to 9 in row 0 and boxes 10 and 11 in row 1, then leaves both loops at box 12.
                if ((col + (cols * row)) > (total - 1))
                {
                    break outer;
                }
                if (col + (cols * row) == currentIndex)
                {
                    g.setColor(Color.BLACK);
                }
                else
                {
                    g.setColor(new Color(160, 160, 160));
                }
                // Boxes start 2 pixels below the row top, so the three rows span y 2 to 15, inside
                // the default 17-pixel row height.
                g.drawRect(x + col * dx, 2 + row * dy, frameSize, frameSize);

            }
        }
        if (currentIndex >= 0)
        {
            // Shows a 1-based position, e.g. currentIndex 2 of 12 reads "3 / 12".
            g.drawString((currentIndex + 1) + " / " + total, x + 60, y);
        }
    }

}
