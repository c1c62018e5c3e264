/*
 * Loads the application's images from the classpath through the system class loader once, when the
 * class is first used, and shares them as static fields. deleteIcon alone is kept as an ImageIcon
 * rather than a plain Image.
 */
package dk.cyvatec.javatunes;

import java.awt.Image;

import javax.swing.ImageIcon;

public class Icons {
    public static Image cdIcon = new ImageIcon(ClassLoader.getSystemResource("cd.gif")).getImage();

    public static Image nodeIcon = new ImageIcon(ClassLoader.getSystemResource("node.gif")).getImage();

    public static Image statIcon = new ImageIcon(ClassLoader.getSystemResource("stat.gif")).getImage();

    public static Image appIcon = new ImageIcon(ClassLoader.getSystemResource("icon.gif")).getImage();

    public static Image micIcon = new ImageIcon(ClassLoader.getSystemResource("mic.gif")).getImage();

    public static Image starIcon = new ImageIcon(ClassLoader.getSystemResource("star.gif")).getImage();
    
    public static Image radioIcon = new ImageIcon(ClassLoader.getSystemResource("radio.gif")).getImage();

    public static ImageIcon deleteIcon = new ImageIcon(ClassLoader.getSystemResource("delete.gif"));

}
