// Stand-in for the outside karaoke library (not its code): a panel that paints the latest CD+G
// frame from SmoothedProvider, scaled to the panel.
package karaoke.cdg.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

public class KaraokeVisualizer extends JPanel implements Observer {
    private final boolean stretch;
    private volatile Image frame;

    /** stretch: fill the panel; otherwise keep the 300x216 aspect ratio. */
    public KaraokeVisualizer(boolean stretch) {
        this.stretch = stretch;
        setBackground(Color.BLACK);
        setPreferredSize(new Dimension(300, 216));
    }

    public void update(Observable o, Object arg) {
        frame = (Image) arg;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Image f = frame;
        if (f == null) {
            return;
        }
        int w = getWidth(), h = getHeight();
        if (stretch) {
            g.drawImage(f, 0, 0, w, h, null);
        } else {
            double s = Math.min(w / 300.0, h / 216.0);
            int sw = (int) (300 * s), sh = (int) (216 * s);
            g.drawImage(f, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
        }
    }
}
