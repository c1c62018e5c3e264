/*
 * Menu bar that draws a one-line status text at its right edge. The static state and message
 * fields are set from elsewhere. A Swing timer started in the constructor repaints the bar every
 * 200 ms through RepaintAction, and each paint chooses the text from state, animating trailing
 * dots for the busy states. A message from showMessage stays for 5 seconds and takes priority over
 * the no-internet text, but not over busy states.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;

import javax.swing.JMenuBar;
import javax.swing.Timer;

import dk.cyvatec.util.Log;

public class StatusMenuBar extends JMenuBar
{

    /**
     * Number of dots drawn, 0 to 4, advanced once per paint while a busy state shows. It is per
     * instance, while state is static.
     */
    int dotCount = 0;

    /**
     * Shared by all bars and holds one of the state constants below; their numbers do not follow
     * declaration order.
     */
    public static int state = 0;

    public static int stateIdle = 0;

    public static int stateSearchingCover = 1;

    public static int stateLoadingData = 2;

    public static int stateSearchingLocal = 5;

    public static int stateSubmitting = 3;

    public static int stateNoInternet = 4;

    public static int stateLoadingLyrics = 6;

    public static String message;

    public static long messageTime;

    protected FontMetrics fontMetrics = null;

    /**
     * Resetting state to idle lets the message show at once, since busy states are checked before
     * the message time.
     */
    public static void showMessage(String text)
    {
        Log.log("Menu text " + text);
        state = stateIdle;
        message = text;
        messageTime = System.currentTimeMillis();
    }

    public StatusMenuBar()
    {
        startTimer();
    }

    public void startTimer()
    {
        // Fires every 200 ms on the event dispatch thread.
        Timer timer = new Timer(200, new RepaintAction(this));
        timer.start();

    }

    public void refresh()
    {
        repaint();
    }

    /**
     * Returns the width of the text's logical bounds, measured with a fresh FontRenderContext
     * using antialiasing and fractional metrics, plus 12 pixels of padding.
     */
    private int measureText(String text, Graphics g)
    {
        FontRenderContext frc = new FontRenderContext(null, true, true);
        GlyphVector gv = g.getFont().createGlyphVector(frc, text);
        Rectangle2D rect = gv.getLogicalBounds();
        return (int) rect.getWidth() + 12;
    }

    public void paintComponent(Graphics g)
    {
        int animateDots = 0;
        int width = getWidth();
        super.paintComponent(g);
        String menuText = "";
        if (state == stateSearchingCover)
        {
            menuText = "Searching cover from last.fm";
            animateDots = 1;
        }
        
        else if (state == stateLoadingLyrics)
	    {
	    	    menuText = "Loading lyrics";
	            animateDots = 1;
	    }


        else if (state == stateLoadingData)
        {
            menuText = "Loading data from last.fm";
            animateDots = 1;
        }
        else if (state == stateSearchingLocal)
        {
            menuText = "Searching local music";
            animateDots = 1;
        }
        else if (state == stateSubmitting)
        {
            menuText = "Submitting data to last.fm";
            animateDots = 1;
        }
        else if (System.currentTimeMillis() - messageTime < 5000)
        {
            // Reached only when no busy state matched. A message set at time t is still shown at t
            // + 4999 ms.
            menuText = message;
        }
        else if (state == stateNoInternet)
        {
            // No internet shows only after any recent message has expired; idle with no recent
            // message leaves the text empty.
            menuText = "No internet!";
        }
        g.setFont(new Font("Helvetica", Font.PLAIN, 10));
        
        // Measure with the longest dot suffix so the text does not shift while animating
        String lenText = menuText;
        if (animateDots != 0)
        {
            lenText = lenText + "....";
        }
        int len = measureText(lenText, g);
        if (animateDots != 0)
        {
            // dotCount steps 1, 2, 3, 4, 0, so with one paint per 200 ms tick a full cycle takes
            // one second.
            dotCount++;
            if (dotCount == 5)
            {
                dotCount = 0;
            }
            for (int i = 0; i < dotCount; i++)
            {
                menuText = menuText + ".";
            }
        }
        // Right-aligned: the text starts len + 8 pixels from the right edge, on baseline 17.
        g.drawString(menuText, width - len - 8, 17);
    }
}
