/*
 * Static access to the bundle jallezo.ui.core.views.messages, loaded once when the class
 * initialises; a missing key yields the key wrapped in '!', and the two-argument form passes that
 * result to MessageFormat.
 */
package jallezo.ui.core.views;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's UI strings, read from messages.properties beside this class.
 */
public class Messages {

    /**
     * The bundle with the strings.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle("jallezo.ui.core.views.messages");

    private Messages() {
    }

    /**
     * @param key the key of the string
     * @return the string, or the key between '!' when it is missing
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // SearchViewDriver relies on this marker: text that starts with '!' means the key has
            // no entry in the bundle.
            return '!' + key + '!';
        }
    }

    /**
     * @param key the key of a MessageFormat pattern
     * @param arguments the values for the pattern's placeholders
     * @return the formatted string
     */
    public static String getString(String key, Object[] arguments) {
        // A missing key's marker text has no placeholders, so it comes back unchanged whatever the
        // arguments are.
        return MessageFormat.format(getString(key), arguments);
    }
}
