// Stand-in for the outside karaoke library (not its code): passes each decoded CD+G frame (a
// BufferedImage) to its observers.
package karaoke.cdg.display;

import java.awt.image.BufferedImage;
import java.util.Observable;

public class SmoothedProvider extends Observable {
    private static final SmoothedProvider instance = new SmoothedProvider();

    public static SmoothedProvider getInstance() {
        return instance;
    }

    public void publish(BufferedImage frame) {
        setChanged();
        notifyObservers(frame);
    }
}
