// Stand-in for the outside karaoke library (not its code): a panel that paints the latest CD+G
// frame from SmoothedProvider, scaled to the panel in its own aspect ratio.
package karaoke.cdg.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

import karaoke.cdg.player.KaraokePlayer;

public class KaraokeVisualizer extends JPanel implements Observer {
    private volatile Image frame;

    /** The flag is the library's; the player passes false and the stand-in gives it no meaning. */
    public KaraokeVisualizer(boolean flag) {
        setBackground(Color.BLACK);
        setPreferredSize(new Dimension(KaraokePlayer.WIDTH, KaraokePlayer.HEIGHT));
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
        // WIDTH and HEIGHT alone would be ImageObserver's flags, which JPanel inherits.
        double s = Math.min((double) w / KaraokePlayer.WIDTH, (double) h / KaraokePlayer.HEIGHT);
        int sw = (int) (KaraokePlayer.WIDTH * s), sh = (int) (KaraokePlayer.HEIGHT * s);
        g.drawImage(f, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
    }
}
