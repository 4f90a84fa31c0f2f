/*
 * UI test driver that runs inside the running workbench. A caller waits with waitForWindow, calls
 * run with a method name for each test, and ends with close. run builds a fresh driver on the UI
 * thread, finds and activates the search view, invokes the named method by reflection, and
 * rethrows its failure, including runtime exceptions from SWT listeners. Tests drive widgets by
 * sending events straight to their listeners and read state through the view's fields, private
 * fields fetched by reflection, the status line and the other views; most tests clear the form
 * first, so results depend only on the dictionary data and the fields set.
 */
package jalleZo.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.search.EntryProvider;
import jallezo.ui.core.search.EntryProviderFactory;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;
import jallezo.ui.core.search.SearchException;
import jallezo.ui.core.views.Messages;
import jallezo.ui.core.views.MultiLanguageView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Runs inside the program (this class is loaded from the test fragment of jalleZo.ui). Each
 * public instance method is one test, run on the UI thread with the search view active.
 */
public class SearchViewDriver {

    /**
     * The window's page.
     */
    protected IWorkbenchPage m_page;

    /**
     * The search view, found by its id.
     */
    protected SearchView m_view;

    /**
     * Waits until the program's window is open.
     */
    public static void waitForWindow() throws InterruptedException {
        // This first loop polls every 100 ms with no limit; the second then tries up to 600 times
        // 100 ms, about a minute, for an active window and returns quietly if none appears, so a
        // failure only shows in a later call.
        while (!PlatformUI.isWorkbenchRunning()) {
            Thread.sleep(100);
        }
        final boolean[] open = new boolean[1];
        for (int i = 0; i < 600 && !open[0]; i++) {
            Thread.sleep(100);
            // The window is checked on the UI thread through syncExec, and the one-element array
            // carries the answer out of the anonymous Runnable, which can only capture a final
            // reference.
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    open[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null;
                }
            });
        }
    }

    /**
     * Closes the program.
     */
    public static void close() {
        // asyncExec lets close return at once, and the UI thread closes the workbench after the
        // event it is handling.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                PlatformUI.getWorkbench().close();
            }
        });
    }

    /**
     * Runs one test on the UI thread and throws what it threw.
     */
    public static void run(final String test) throws Throwable {
        // Holds the error to report: the handler keeps the first runtime exception from a
        // listener, but an exception thrown by the test itself replaces whatever is stored.
        final Throwable[] failure = new Throwable[1];
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                Display display = Display.getCurrent();
                // The program's own handler is saved here and restored in finally, so its normal
                // handling returns after each test.
                Consumer<RuntimeException> handler = display.getRuntimeExceptionHandler();
                // An exception in a listener fails the test instead of going to the log.
                display.setRuntimeExceptionHandler(new Consumer<RuntimeException>() {
                    public void accept(RuntimeException e) {
                        failure[0] = failure[0] == null ? e : failure[0];
                    }
                });
                try {
                    SearchViewDriver driver = new SearchViewDriver();
                    driver.m_page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .getActivePage();
                    // SearchView is the class in this test's package jalleZo.ui.views; the tests
                    // read its fields directly, so the cast ties the view id to that class.
                    driver.m_view = (SearchView) driver.m_page.findView("jalleZo.ui.views.search");
                    driver.m_page.activate(driver.m_view);
                    // getMethod finds only public methods, and none is called with arguments, so
                    // each test is a public no-argument method and the helpers stay private; an
                    // unknown name ends up in failure as a NoSuchMethodException.
                    SearchViewDriver.class.getMethod(test).invoke(driver);
                } catch (InvocationTargetException e) {
                    // Reflection wraps what the test throws, so the cause is stored to report the
                    // real assertion error.
                    failure[0] = e.getCause();
                } catch (Throwable e) {
                    failure[0] = e;
                } finally {
                    display.setRuntimeExceptionHandler(handler);
                }
            }
        });
        // Rethrown on the calling thread after syncExec has returned, so the caller sees the
        // test's own error.
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    public void start() {
        // Looks up all four views by id under the shared prefix, using the id as the assertion
        // message.
        for (String id : new String[] { "search", "detail", "preferite", "history" }) {
            assertNotNull(id, m_page.findView("jalleZo.ui.views." + id));
        }
    }

    public void search() throws Exception {
        press(button("SearchView.clear"));
        // || joins alternative headwords, and the usage label "cul" narrows them, so of kaffee,
        // tee and bar only Kaffee and Tee remain. Both show the second language's image, the first
        // row is selected and its details appear in the detail view.
        m_view.m_headwords.setText("kaffee || tee || bar");
        m_view.m_usageLabels.setText("cul");
        press(m_view.m_searchButton);
        assertEquals(Arrays.asList("Kaffee", "Tee"), rows());
        assertEquals("2 entries found", status().trim());
        assertSame(MultiLanguageView.LANGUAGE_2.getImage(), m_view.m_resultTable.getItem(0)
                .getImage());
        assertEquals(0, m_view.m_resultTable.getSelectionIndex());
        assertTrue(detail().startsWith("Kaffee (German)"));
        // The expected behaviour is that searching while the detail view is hidden disposes the
        // table's old font; finally shows the detail view again so later tests can find it.
        Font font = m_view.m_resultTable.getFont();
        m_page.hideView(m_page.findView("jalleZo.ui.views.detail"));
        try {
            search(m_view.m_headwords, "bar");
            assertTrue(font.isDisposed());
        } finally {
            m_page.showView("jalleZo.ui.views.detail");
            m_page.activate(m_view);
        }
        // select alone sends no event, so the Selection notification is sent by hand to make the
        // detail view follow the new row.
        m_view.m_resultTable.select(1);
        m_view.m_resultTable.notifyListeners(SWT.Selection, new Event());
        assertTrue(detail().startsWith("Bar (German)"));

        // No headword matches both terms joined by &&; this status is compared without trim,
        // unlike the count messages.
        search(m_view.m_headwords, "kaffee && tee");
        assertEquals("No entries found", status());
    }

    public void accentToggle() throws Exception {
        // By default "bar" also matches Bar and Bär. Turning the accent toggle on empties the
        // table and shows "- / 0" until the next search, which then leaves out Bär.
        search(m_view.m_headwords, "bar");
        assertEquals(Arrays.asList("bar", "Bar", "Bär"), rows());
        Button accent = button("SearchView.headwords.accented.tooltip");
        // setSelection fires no event, so the toggle is set first and the Selection sent by press
        // makes the view read it.
        accent.setSelection(true);
        press(accent);
        try {
            assertEquals(0, m_view.m_resultTable.getItemCount());
            assertEquals("- / 0", m_view.m_itemCountLabel.getText());
            search(m_view.m_headwords, "bar");
            assertEquals(Arrays.asList("bar", "Bar"), rows());
        } finally {
            // Reset in finally, so accent-sensitive matching does not leak into later tests.
            accent.setSelection(false);
            press(accent);
        }
    }

    public void malformedFieldKeepsResult() throws Exception {
        // A trailing && is malformed: the status shows the missingTerm message, and the three rows
        // from the previous search stay in place.
        search(m_view.m_headwords, "bar");
        m_view.m_headwords.setText("bar &&");
        press(m_view.m_searchButton);
        assertEquals(Messages.getString("SearchException.missingTerm"), status());
        assertEquals(Arrays.asList("bar", "Bar", "Bär"), rows());
    }

    public void leavingClearsError() throws Exception {
        // After an error, switching to another view and back brings back the count message of the
        // result still shown, here the three rows for bar.
        search(m_view.m_headwords, "bar");
        m_view.m_headwords.setText("|| bar");
        press(m_view.m_searchButton);
        assertEquals(Messages.getString("SearchException.missingTerm"), status());
        m_page.activate(m_page.findView("jalleZo.ui.views.detail"));
        m_page.activate(m_view);
        assertEquals("3 entries found", status().trim());
    }

    public void quickInsert() throws Exception {
        press(button("SearchView.clear"));
        // Focus goes to translations and then to the table; quick insert is expected to target the
        // last text field that had focus, so the item at combo index 3 puts " # " into
        // translations and leaves headwords empty.
        m_view.m_translations.setFocus();
        // flush lets the focus events be handled before the next step depends on them.
        flush();
        m_view.m_resultTable.setFocus();
        flush();
        // With a null label, find takes the first Combo in the shell in depth-first order.
        find(m_view.m_headwords.getShell(), Combo.class, null).select(3);
        press(button("SearchView.quickInsert.execute.label"));
        assertEquals(" # ", m_view.m_translations.getText());
        assertEquals("", m_view.m_headwords.getText());
    }

    public void grammarLabelsDialog() throws Exception {
        press(button("SearchView.clear"));
        final Display display = m_view.m_headwords.getDisplay();
        // The dialog is handled by a timer set 500 ms ahead, which fires while press is still
        // waiting on the dialog; the shell is picked by its title.
        display.timerExec(500, new Runnable() {
            public void run() {
                Shell shell = null;
                for (Shell candidate : display.getShells()) {
                    if (candidate.getText().equals(
                            Messages.getString("SearchView.GrammarLabelsDialog.title"))) {
                        shell = candidate;
                    }
                }
                Tree tree = find(shell, Tree.class, null);
                for (TreeItem group : tree.getItems()) {
                    // Sends Expand to each group before reading its children, then checks only
                    // noun and masculine and unchecks every other label.
                    Event expand = new Event();
                    expand.item = group;
                    tree.notifyListeners(SWT.Expand, expand);
                    for (TreeItem label : group.getItems()) {
                        label.setChecked(Arrays.asList("noun", "masculine").contains(
                                label.getText()));
                    }
                }
                press(find(shell, Button.class, IDialogConstants.OK_LABEL));
            }
        });
        press(button("SearchView.grammarLabels.openDialog.tooltip"));
        press(m_view.m_searchButton);
        // The chosen labels reach the query under GRAMMAR as their abbreviations joined by ", ",
        // and the rows list the Italian matches before the German ones.
        assertEquals("n, m", m_view.m_query.getQueryOption("GRAMMAR"));
        assertEquals(Arrays.asList("amico", "bar", "caffè", "dolce", "pero", "tè", "Bär",
                "Freund", "Kaffee", "Tee"), rows());
    }

    public void clear() throws Exception {
        search(m_view.m_headwords, "bar");
        m_view.m_translations.setText("bar");
        press(button("SearchView.clear"));
        for (Text field : new Text[] { m_view.m_headwords, m_view.m_phraseology,
                m_view.m_fullText, m_view.m_translations, m_view.m_usageLabels,
                (Text) field(m_view, "m_grammarLabels") }) {
            assertEquals("", field.getText());
        }
        assertEquals(0, m_view.m_resultTable.getItemCount());
    }

    public void navigation() throws Exception {
        // "cul" in the usage labels gives eight entries; the counter shows the selected row over
        // the count, and the navigate/next menu action moves like the button until the last row
        // disables both.
        search(m_view.m_usageLabels, "cul");
        assertEquals("1 / 8", m_view.m_itemCountLabel.getText());
        press(m_view.m_nextDocumentButton);
        assertEquals("2 / 8", m_view.m_itemCountLabel.getText());
        assertTrue(detail().startsWith("dolce (Italian)"));
        IAction next = menuAction("navigate/next");
        // Six runs move the selection from row 2 to row 8.
        for (int i = 3; i <= 8; i++) {
            next.runWithEvent(new Event());
        }
        assertEquals("8 / 8", m_view.m_itemCountLabel.getText());
        assertFalse(next.isEnabled());
        assertFalse(m_view.m_nextDocumentButton.isEnabled());
        // Stepping back one row enables next again.
        menuAction("navigate/previous").runWithEvent(new Event());
        assertEquals("7 / 8", m_view.m_itemCountLabel.getText());
        assertTrue(next.isEnabled());
    }

    public void languageFilter() throws Exception {
        search(m_view.m_headwords, "bar");
        IAction language2 = m_view.m_language2Action;
        // The action reads its checked state when run, so setChecked comes first; hiding the
        // second language drops its rows at once, without a new search, and the status count drops
        // from three to one.
        language2.setChecked(false);
        language2.runWithEvent(new Event());
        assertEquals(Arrays.asList("bar"), rows());
        assertEquals("1 entries found", status().trim());
        language2.setChecked(true);
        // Checking the action again brings the hidden rows back in their original order.
        language2.runWithEvent(new Event());
        assertEquals(Arrays.asList("bar", "Bar", "Bär"), rows());
    }

    public void favourites() throws Exception {
        Table favourites = (Table) field(m_page.findView("jalleZo.ui.views.preferite"),
                "m_table");
        // Each press of the favourites button appends every row shown: three for bar and one for
        // casa, after any rows that were there before.
        int before = favourites.getItemCount();
        search(m_view.m_headwords, "bar");
        press(button("SearchView.preferite"));
        search(m_view.m_headwords, "casa");
        press(button("SearchView.preferite"));
        assertEquals(before + 4, favourites.getItemCount());
        assertEquals("bar", favourites.getItem(before).getText());
        assertEquals("Bär", favourites.getItem(before + 2).getText());
        assertEquals("casa", favourites.getItem(before + 3).getText());
        // With the favourites view hidden, the press is expected not to throw.
        m_page.hideView(m_page.findView("jalleZo.ui.views.preferite"));
        try {
            press(button("SearchView.preferite"));
        } finally {
            m_page.showView("jalleZo.ui.views.preferite");
            m_page.activate(m_view);
        }
    }

    public void export() throws Exception {
        search(m_view.m_headwords, "bar");
        final File file = new File(Files.createTempDirectory("export").toFile(), "list.txt");
        final Display display = m_view.m_headwords.getDisplay();
        // The save dialog waits inside the print action, so keys are posted from a timer 2 s
        // later: Ctrl+A selects the name field, the temporary path is typed one character at a
        // time, and Enter confirms.
        display.timerExec(2000, new Runnable() {
            public void run() {
                post(display, SWT.KeyDown, SWT.CTRL, '\0');
                post(display, SWT.KeyDown, 0, 'a');
                post(display, SWT.KeyUp, 0, 'a');
                post(display, SWT.KeyUp, SWT.CTRL, '\0');
                for (char c : file.getPath().toCharArray()) {
                    post(display, SWT.KeyDown, 0, c);
                    post(display, SWT.KeyUp, 0, c);
                }
                post(display, SWT.KeyDown, SWT.CR, '\0');
                post(display, SWT.KeyUp, SWT.CR, '\0');
            }
        });
        menuAction("file/print").runWithEvent(new Event());
        // The exported file holds a query line, a count line and one line per row, in table order.
        assertEquals(Arrays.asList("Query: Headwords = bar", "Entries found: 3", "bar", "Bar",
                "Bär"), Files.readAllLines(file.toPath()));
    }

    public void history() throws Exception {
        History history = History.getInstance("SearchHistory");
        Table table = (Table) field(m_page.findView("jalleZo.ui.views.history"), "m_table");
        search(m_view.m_headwords, "bar");
        search(m_view.m_headwords, "casa");
        int recorded = history.getEntries().size();
        // Each search clears first and the clear is recorded too, so the row between casa and bar
        // is the cleared search before casa.
        assertEquals("casa [Italian, German]", table.getItem(0).getText());
        assertEquals("bar [Italian, German]", table.getItem(2).getText());
        Event open = new Event();
        open.item = table.getItem(2);
        // Opening the bar row reruns it in the search view, filling headwords and the table,
        // without adding to the history.
        table.notifyListeners(SWT.DefaultSelection, open);
        assertEquals("bar", m_view.m_headwords.getText());
        assertEquals(Arrays.asList("bar", "Bar", "Bär"), rows());
        assertEquals(recorded, history.getEntries().size());
    }

    public void copyPaste() throws Exception {
        press(button("SearchView.clear"));
        m_view.m_headwords.setText("kaffee");
        m_view.m_headwords.setFocus();
        flush();
        m_view.m_headwords.selectAll();
        // The edit menu actions work on the focused field, so each focus change is followed by
        // flush before copy or paste runs.
        menuAction("edit/copy").runWithEvent(new Event());
        m_view.m_translations.setFocus();
        flush();
        menuAction("edit/paste").runWithEvent(new Event());
        flush();
        assertEquals("kaffee", m_view.m_translations.getText());
    }

    /**
     * Calls the search factory directly, bypassing the view, to check the query syntax: ! after &&
     * excludes a term, operators are read left to right with no precedence, # and plain phrases
     * match in the fields shown, and "CITTA" finds città regardless of case and accent.
     */
    public void operatorRules() throws Exception {
        assertEquals(Arrays.asList("Kaffee"), find("FULL_TEXT", "caffè && !bar"));
        // read left to right: (bar || kneipe) && osteria
        assertEquals(Arrays.asList("Kneipe"), find("TRANSLATION", "bar || kneipe && osteria"));
        assertEquals(Arrays.asList("Tee"), find("PHRASEOLOGY", "abwarten # trinken"));
        assertEquals(Arrays.asList("Kaffee"), find("FULL_TEXT", "getränk # bohnen"));
        assertEquals(Arrays.asList(), find("FULL_TEXT", "kaffee # bohnen"));
        assertEquals(Arrays.asList("bello", "figura"), find("PHRASEOLOGY", "fare figura"));
        assertEquals(Arrays.asList("città"), find("HEADWORD_ADVANCED", "CITTA"));
        // Each of these values must throw a SearchException whose key has an entry in the bundle.
        for (String malformed : new String[] { "&& casa", "casa ||", "casa && || haus", "#" }) {
            try {
                find("FULL_TEXT", malformed);
                fail(malformed);
            } catch (SearchException e) {
                // A key with no bundle entry would come back starting with '!', so this checks
                // that every error has text.
                assertFalse(Messages.getString(e.getKey()).startsWith("!"));
            }
        }
    }

    /**
     * @return the headwords that the factory finds for one field in both languages
     */
    private static List<String> find(String key, String value) throws SearchException {
        Query query = new Query();
        query.putQueryOption(key, value);
        // Searches both languages with one field set and returns the headwords in provider order.
        EntryProvider provider = EntryProviderFactory.getInstance().getSearchEntryProvider(
                new Language[] { MultiLanguageView.LANGUAGE_1, MultiLanguageView.LANGUAGE_2 },
                query);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < provider.getSize(); i++) {
            texts.add(((IndexEntry) provider.get(i)).getText());
        }
        return texts;
    }

    /**
     * Clears the fields, then searches one.
     */
    private void search(Text field, String value) throws InterruptedException {
        // Clearing first keeps values left in other fields from narrowing the search; flush then
        // handles the events that the search queued.
        press(button("SearchView.clear"));
        field.setText(value);
        press(m_view.m_searchButton);
        flush();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < m_view.m_resultTable.getItemCount(); i++) {
            rows.add(m_view.m_resultTable.getItem(i).getText());
        }
        return rows;
    }

    private String status() {
        Control line = ((WorkbenchWindow) m_page.getWorkbenchWindow()).getStatusLineManager()
                .getControl();
        // Reads the status text from the first CLabel in the status line, which is reached through
        // the internal WorkbenchWindow class.
        return find((Composite) line, CLabel.class, null).getText();
    }

    private String detail() throws Exception {
        // The detail view's text field is protected and in another package, so it is read by
        // reflection.
        return ((Text) field(m_page.findView("jalleZo.ui.views.detail"), "m_text")).getText();
    }

    private IAction menuAction(String path) {
        // The path names a menu and an item id, as in "edit/copy"; the cast fails unless the item
        // found is an ActionContributionItem.
        return ((ActionContributionItem) ((WorkbenchWindow) m_page.getWorkbenchWindow())
                .getMenuBarManager().findUsingPath(path)).getAction();
    }

    /**
     * @return the search view's button whose text or tooltip is the message of the key
     */
    private Button button(String key) {
        // Searches the whole shell, so the key's message must not match an earlier button's text
        // or tooltip; the first match in depth-first order wins.
        return find(m_view.m_headwords.getShell(), Button.class, Messages.getString(key));
    }

    private static void press(Widget widget) {
        // A bare Selection event goes straight to the listeners with no real click, so a toggle's
        // own selection is not changed; callers set it first.
        widget.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Handles the events that arrive in the next 300 ms.
     */
    private static void flush() throws InterruptedException {
        // Waits a fixed 300 ms rather than until the queue empties, so events queued by timers or
        // asyncExec in that span are handled too; the 10 ms sleep avoids busy spinning when
        // nothing is pending.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            if (!Display.getCurrent().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    private static void post(Display display, int type, int keyCode, char character) {
        Event event = new Event();
        event.type = type;
        event.keyCode = keyCode;
        event.character = character;
        // Display.post injects the event as if it came from the keyboard, so it reaches whichever
        // control has focus, including a native dialog.
        display.post(event);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses, so the field
        // must be declared there; setAccessible allows reading private and protected fields.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * @return the first control of the type below the parent whose text or tooltip is the label,
     *         or any such control for a null label
     */
    private static <T> T find(Composite parent, Class<T> type, String label) {
        // Depth-first: a matching child is returned before its own subtree is searched, and null
        // comes back when nothing matches. A label matches any control's tooltip or a Button's
        // text.
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (label == null || label.equals(child.getToolTipText())
                    || child instanceof Button && label.equals(((Button) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
