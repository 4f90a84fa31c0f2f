/*
 * A lazy singleton over LabelEntries that reads the usage label file on the first getInstance call
 * and keeps it for the program's life.
 */
package jallezo.ui.core.dialogs;

/**
 * The usage labels, read from /data/usage.txt.
 */
public class UsageEntries extends LabelEntries {

    /**
     * The only instance.
     */
    private static UsageEntries s_instance;

    private UsageEntries() {
        super("/data/usage.txt");
    }

    /**
     * @return the only instance
     */
    public static synchronized UsageEntries getInstance() {
        // Synchronized, so the file is read only once even when the first callers arrive together.
        if (s_instance == null) {
            s_instance = new UsageEntries();
        }
        return s_instance;
    }
}
