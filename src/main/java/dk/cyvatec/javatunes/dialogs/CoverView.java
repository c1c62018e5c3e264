package dk.cyvatec.javatunes.dialogs;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Paints the last image given, scaled to fit and centered. CoverLoader sets it from its own thread.
 */
public class CoverView extends JComponent {
	private volatile Image image;

	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Image img = image;
		if (img == null)
			return;
		int w = img.getWidth(this);
		int h = img.getHeight(this);
		if (w <= 0 || h <= 0)
			return;
		double scale = Math.min((double) getWidth() / w, (double) getHeight() / h);
		int sw = (int) (w * scale);
		int sh = (int) (h * scale);
		g.drawImage(img, (getWidth() - sw) / 2, (getHeight() - sh) / 2, sw, sh, this);
	}
}
