/*
 * The bundle's plug-in object sets the static s_plugIn on start and clears it on stop, so
 * getHostPlugIn returns null outside that span. Its image registry is filled the first time the
 * registry is asked for. It maps each key in IMAGE_KEYS to an image descriptor for icons/<key>.png
 * in the bundle.
 */
package jallezo.ui.core.activator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle's plug-in. Its image registry holds every image of the program, each read from
 * "icons/" + key + ".png".
 */
public class Activator extends AbstractUIPlugin {

    /**
     * Keys of the images in the registry.
     */
    private static final String[] IMAGE_KEYS = { "actions.accent.small.enabled",
            "actions.accent.small.disabled", "actions.up", "actions.down",
            "language.it", "language.de" };

    /**
     * The running plug-in.
     */
    private static Activator s_plugIn;

    /**
     * {@inheritDoc}
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start returns, so a start that throws publishes no instance.
        s_plugIn = this;
    }

    /**
     * {@inheritDoc}
     */
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so callers stop seeing the plug-in while it shuts down.
        s_plugIn = null;
        super.stop(context);
    }

    /**
     * @return the running plug-in
     */
    public static Activator getHostPlugIn() {
        return s_plugIn;
    }

    /**
     * {@inheritDoc}
     */
    protected void initializeImageRegistry(ImageRegistry registry) {
        for (int i = 0; i < IMAGE_KEYS.length; i++) {
            // Adding an image means adding its key and a matching file; e.g. key "actions.up"
            // reads icons/actions.up.png.
            registry.put(IMAGE_KEYS[i], ImageDescriptor.createFromURL(getBundle()
                    .getEntry("icons/" + IMAGE_KEYS[i] + ".png")));
        }
    }
}
