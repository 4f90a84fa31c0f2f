/*
 * Keeps one shared, lazily created History per name in a static map. Any two callers asking for
 * the same name get the same object and see each other's entries. addHistoryEntry appends to the
 * list, then sends each registered listener a property change named "entries". That event's old
 * value is null and its new value is the entry just added. Listeners are held in a ListenerList,
 * so adding the same listener twice keeps one copy.
 */
package jallezo.ui.core.actions.viewselection;

import jallezo.ui.core.views.utils.HistoryEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * A named list of recorded searches, oldest first, that tells its listeners of each new one.
 */
public class History {

    /**
     * The histories, by name.
     */
    private static final Map<String, History> HISTORIES = new HashMap<String, History>();

    /**
     * The recorded entries, oldest first.
     */
    private final List<HistoryEntry> m_entries = new ArrayList<HistoryEntry>();

    /**
     * Who is told of new entries.
     */
    private final ListenerList<IPropertyChangeListener> m_listeners = new ListenerList<IPropertyChangeListener>();

    /**
     * @param name the history's name
     * @return the history of that name
     */
    public static synchronized History getInstance(String name) {
        // Synchronized, so two threads asking for a new name at once cannot both create and store
        // a history.
        History history = HISTORIES.get(name);
        if (history == null) {
            history = new History();
            HISTORIES.put(name, history);
        }
        return history;
    }

    /**
     * Records an entry and tells the listeners, with the entry as the event's new value.
     * 
     * @param entry the entry
     */
    public void addHistoryEntry(HistoryEntry entry) {
        m_entries.add(entry);
        // Listeners receive only the added entry; they read getEntries for the rest.
        PropertyChangeEvent event = new PropertyChangeEvent(this, "entries", null, entry);
        // ListenerList iterates over a snapshot, so a listener may remove itself during this loop.
        for (IPropertyChangeListener listener : m_listeners) {
            listener.propertyChange(event);
        }
    }

    /**
     * @return the recorded entries, oldest first
     */
    public List<HistoryEntry> getEntries() {
        // This is the live list, not a copy, so a caller that changes it changes the history
        // without any event being sent.
        return m_entries;
    }

    /**
     * @param listener who is told of new entries from now on
     */
    public void addListener(IPropertyChangeListener listener) {
        m_listeners.add(listener);
    }

    /**
     * @param listener who is no longer told
     */
    public void removeListener(IPropertyChangeListener listener) {
        m_listeners.remove(listener);
    }
}
