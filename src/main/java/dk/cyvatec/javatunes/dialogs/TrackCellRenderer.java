/*
 * Shared base for list row renderers. One instance is reused for every row:
 * getListCellRendererComponent stores the row's index, width, selection and value, and the list
 * then paints the returned component. Exactly one of song, album or entry is set per row and the
 * other two are null. paintBackground selects the button font and fills selected and odd rows, and
 * fitText clips text to a column width with a trailing "..".
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.playlist.AlbumBuilder;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.playlist.SongRef;

public class TrackCellRenderer extends Component implements ListCellRenderer
{
    /**
     * Computed once in the constructor from the static rowHeight, so later changes to rowHeight do
     * not move it for existing renderers.
     */
    protected int textBaseline = 0;

    protected int index;

    protected boolean selected;

    /**
     * Replaced by the list's width for every row; 100 holds only until the first row.
     */
    protected int rowWidth = 100;

    /**
     * Static row height shared by all renderers, used for the preferred size and the background
     * fill.
     */
    public static int rowHeight = 17;

    protected Song song;

    protected AlbumBuilder album;

    protected SongRef entry;

    protected static Toolkit toolkit = Toolkit.getDefaultToolkit();

    protected Color textColor = Color.BLACK;

    protected Color stripeColor = new Color(233, 233, 233);

    public TrackCellRenderer()
    {
        // Text baseline sits 4 pixels above the row bottom, or 6 under Nimbus;
        // with height 17 that is 13 or 11.
        textBaseline = rowHeight - 4;
        if (AppPaths.usingNimbus)
        {
            textBaseline = rowHeight - 6;
        }
    }

    protected Color selectedColor = new Color(200, 221, 242);

    public Dimension getPreferredSize()
    {
        return new Dimension(rowWidth, rowHeight);
    }

    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
    {
        // The index drives the odd-row stripe, and subclasses such as QueueRowRenderer read it
        // too.
        this.index = index;
        // Rows span the full list width, so column fractions in subclasses are fractions of this
        // value.
        this.rowWidth = list.getWidth();
        this.selected = isSelected;
        if (value instanceof Song)
        {
            song = (Song) value;
            album = null;
            entry = null;
        }
        else if (value instanceof AlbumBuilder)
        {
            album = (AlbumBuilder) value;
            song = null;
            entry = null;
        }
        else
        {
            // Any value that is neither Song nor AlbumBuilder is cast to SongRef; other types
            // throw ClassCastException.
            entry = (SongRef) value;
            song = null;
            album = null;
        }
        return this;
    }

    /**
     * Sets the button font before any text is drawn, so fitText measures with the same font.
     * Selected rows are filled with selectedColor and unselected odd rows with stripeColor;
     * unselected even rows get no fill.
     */
    protected void paintBackground(Graphics g)
    {
        g.setFont(UIManager.getDefaults().getFont("Button.font"));
    	
        if (selected)
        {
            g.setColor(selectedColor);
            g.fillRect(0, 0, rowWidth, rowHeight);
        }
        else
        {
            if (index % 2 == 1)
            {
                g.setColor(stripeColor);
                g.fillRect(0, 0, rowWidth, rowHeight);

            }
        }
    }

    /**
     * Same measurement as in StatusMenuBar: logical width plus 12 pixels of padding, which fitText
     * compares against its reduced width.
     */
    private int measureText(String text, Graphics g)
    {
        FontRenderContext frc = new FontRenderContext(null, true, true);
        GlyphVector gv = g.getFont().createGlyphVector(frc, text);
        Rectangle2D rect = gv.getLogicalBounds();
        return (int) rect.getWidth() + 12;
    }

    /**
     * Returns the text unchanged if it fits, otherwise its longest prefix that fits with ".."
     * appended; null or empty text gives "". Because the width loses 5 pixels and the measurement
     * adds 12, text fits when its own width is at most width - 17. If no prefix fits, the result
     * is ".." alone.
     */
    protected String fitText(String text, int width, Graphics g)
    {
        if (text == null || text.length() == 0)
        {
            return "";
        }
        String ntext = text;
        // For example, a 100-pixel column leaves 95, so text up to 83 pixels wide is returned
        // whole.
        width = width - 5;
        // Drop characters until the text plus ".." fits the width
        while (ntext.length() > 0 && measureText(text, g) > width)
        {
            // Each pass measures the candidate built on the previous pass, so one character is
            // dropped per pass and each pass costs one glyph layout.
            ntext = ntext.substring(0, ntext.length() - 1);
            text = ntext + "..";
        }
        return text;
    }

}
