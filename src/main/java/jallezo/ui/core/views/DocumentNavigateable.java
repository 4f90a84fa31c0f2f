package jallezo.ui.core.views;

/**
 * A part whose documents can be stepped through.
 */
public interface DocumentNavigateable {

    /**
     * @return whether nextDocument moves
     */
    boolean hasNextDocument();

    /**
     * @return whether previousDocument moves
     */
    boolean hasPreviousDocument();

    /**
     * Moves to the next document.
     */
    void nextDocument();

    /**
     * Moves to the previous document.
     */
    void previousDocument();
}
