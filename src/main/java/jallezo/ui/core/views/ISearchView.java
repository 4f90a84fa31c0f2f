package jallezo.ui.core.views;

import jallezo.ui.core.views.utils.HistoryEntry;

/**
 * A view that runs searches.
 */
public interface ISearchView {

    /**
     * Runs a recorded search again, without recording it anew.
     * 
     * @param entry the recorded search
     */
    void setHistoryEntry(HistoryEntry entry);
}
