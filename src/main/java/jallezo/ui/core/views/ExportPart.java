package jallezo.ui.core.views;

/**
 * A part whose content can be exported to a file.
 */
public interface ExportPart {

    /**
     * Exports the part's content to a file that the user chooses.
     */
    void export();
}
