/*
 * Wraps a language code and derives everything else from it: the display name comes from the
 * Messages key "Language." plus the code, and the image comes from the registry key "language."
 * plus the code, so both depend on those keys existing.
 */
package jallezo.ui.core.search;

import jallezo.ui.core.activator.Activator;
import jallezo.ui.core.views.Messages;

import org.eclipse.swt.graphics.Image;

/**
 * A language of the dictionary, known by the code its entries carry in the data file.
 */
public class Language {

    /**
     * The language code, such as "it".
     */
    private final String m_code;

    /**
     * @param code the language code, such as "it"
     */
    public Language(String code) {
        m_code = code;
    }

    /**
     * @return the language code
     */
    public String getCode() {
        return m_code;
    }

    /**
     * @return the language's name
     */
    public String getName() {
        // A code with no Messages entry gives its key wrapped in '!' rather than an exception, as
        // Messages.getString shows.
        return Messages.getString("Language." + m_code);
    }

    /**
     * @return the language's image, from the key "language." + code
     */
    public Image getImage() {
        return Activator.getHostPlugIn().getImageRegistry().get("language." + m_code);
    }
}
