/*
 * A lazy singleton over LabelEntries that reads the grammar label file on the first getInstance
 * call and keeps it for the program's life.
 */
package jallezo.ui.core.dialogs;

/**
 * The grammar labels, read from /data/grammar.txt.
 */
public class GrammarEntries extends LabelEntries {

    /**
     * The only instance.
     */
    private static GrammarEntries s_instance;

    private GrammarEntries() {
        super("/data/grammar.txt");
    }

    /**
     * @return the only instance
     */
    public static synchronized GrammarEntries getInstance() {
        // Synchronized, so the file is read only once even when the first callers arrive together.
        if (s_instance == null) {
            s_instance = new GrammarEntries();
        }
        return s_instance;
    }
}
