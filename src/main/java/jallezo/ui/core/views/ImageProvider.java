/*
 * Singleton over the host plug-in's image registry: each getter fetches a fixed registry key on
 * every call, so every view shares the same Image objects, which belong to the registry and not to
 * the caller.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.activator.Activator;

import org.eclipse.swt.graphics.Image;

/**
 * Gives the views the images of the plug-in's image registry.
 */
public class ImageProvider {

    /**
     * The only instance.
     */
    private static final ImageProvider INSTANCE = new ImageProvider();

    private ImageProvider() {
    }

    /**
     * @return the only instance
     */
    public static ImageProvider getInstance() {
        return INSTANCE;
    }

    /**
     * @return the image of the accent toggle while accents are not counted
     */
    public Image getAccentImage() {
        return getImage("actions.accent.small.enabled");
    }

    /**
     * @return the image of the previous document button
     */
    public Image getUpImage() {
        return getImage("actions.up");
    }

    /**
     * @return the image of the next document button
     */
    public Image getDownImage() {
        return getImage("actions.down");
    }

    private Image getImage(String key) {
        // ImageRegistry.get returns null for a key with no registered image, so a missing key
        // shows no icon rather than failing.
        return Activator.getHostPlugIn().getImageRegistry().get(key);
    }
}
