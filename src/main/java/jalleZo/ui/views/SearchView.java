/*
 * Builds a dictionary search form of six text fields, turns their text into a Query, asks
 * EntryProviderFactory for a provider over the visible languages, and lists that provider's
 * entries in a virtual result table. The fields m_provider, m_query and m_visibleLanguages are the
 * state everything shares. updateLanguages is the hub: it records a history entry, rebuilds the
 * provider, recreates the table and refreshes the language toggle actions. Choosing a row updates
 * the count label, passes the entry to the detail view and refreshes next/previous enablement. The
 * workbench must call init before createPartControl, because m_viewSite is read while the form is
 * built. export writes the query summary and every entry text to a file.
 */
package jalleZo.ui.views;

import jallezo.ui.core.actions.ActionUtil;
import jallezo.ui.core.actions.TextActionHandler;
import jallezo.ui.core.actions.navigateable.NextDocumentAction;
import jallezo.ui.core.actions.navigateable.PreviousDocumentAction;
import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.activator.Activator;
import jallezo.ui.core.dialogs.GrammarEntries;
import jallezo.ui.core.dialogs.LabelsTreeDialog;
import jallezo.ui.core.dialogs.UsageEntries;
import jallezo.ui.core.search.EntryProvider;
import jallezo.ui.core.search.EntryProviderFactory;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;
import jallezo.ui.core.search.SearchEntryProvider;
import jallezo.ui.core.search.SearchException;
import jallezo.ui.core.views.DetailView;
import jallezo.ui.core.views.DocumentNavigateable;
import jallezo.ui.core.views.ExportPart;
import jallezo.ui.core.views.ISearchView;
import jallezo.ui.core.views.ImageProvider;
import jallezo.ui.core.views.Messages;
import jallezo.ui.core.views.MultiLanguageView;
import jallezo.ui.core.views.PreferiteView;
import jallezo.ui.core.views.utils.HistoryEntry;
import jallezo.ui.core.widget.BackgroundComposite;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.themes.IThemeManager;

/**
 * Implementation of the main search view.
 */
public class SearchView extends ViewPart implements ExportPart,
        MultiLanguageView, DocumentNavigateable, ISearchView {

    /**
     * Separator string for grammar and usage labels.
     */
    protected static final String LABEL_SEPARATOR = ", ";

    /**
     * List of <code>Language</code>s which are visible in this view.
     */
    protected List<Language> m_visibleLanguages = new ArrayList<Language>();

    /**
     * Text fields for headwords search.
     */
    protected Text m_headwords;

    /**
     * Text fields for full text search.
     */
    protected Text m_fullText;

    /**
     * Text fields for translation search.
     */
    protected Text m_translations;

    /**
     * Text fields for grammar labels search.
     */
    private Text m_grammarLabels;

    /**
     * Text fields for usage labels search.
     */
    protected Text m_usageLabels;

    /**
     * Text fields for phraseology labels search.
     */
    protected Text m_phraseology;

    /**
     * Button for starting a search.
     */
    protected Button m_searchButton;

    /**
     * Table for result list.
     */
    protected Table m_resultTable;

    /**
     * Query for result list.
     */
    protected Query m_query;

    /**
     * Entry provider for result list.
     */
    protected EntryProvider m_provider;

    /**
     * IViewSite of this view.
     */
    protected IViewSite m_viewSite;

    /**
     * Action for language1.
     */
    protected IAction m_language1Action;

    /**
     * Action for language2.
     */
    protected IAction m_language2Action;

    /**
     * Label showing the selected item and the number of items found in the result table.
     */
    protected Label m_itemCountLabel;

    /**
     * Composite which contains the result table.
     */
    protected Composite m_resultArea;

    /**
     * Column for result table.
     */
    protected TableColumn m_resultColumn;

    /**
     * Reference to detail view.
     */
    protected DetailView m_detailView;

    /**
     * Currently active inputfield.
     */
    protected Text m_activeInputField;

    /**
     * FormToolkit.
     */
    protected FormToolkit m_toolkit;

    /**
     * Next document action.
     */
    protected NextDocumentAction m_nextDocumentAction;

    /**
     * Previous document action.
     */
    protected PreviousDocumentAction m_previousDocumentAction;

    /**
     * Button for previous document action.
     */
    protected Button m_previousDocumentButton;

    /**
     * Button for next document action.
     */
    protected Button m_nextDocumentButton;

    /**
     * TextActionHandler.
     */
    protected TextActionHandler m_textActionHandler;

    /**
     * Indicates whether accented mode is on.
     */
    private boolean m_accented;

    /**
     * Cached PreferiteView filled by getPreferiteView. The part listener sets it back to null when
     * that view closes, so a closed view is not reused.
     */
    protected PreferiteView m_preferiteView;

    /**
     * Listens to the page's parts from init until dispose.
     */
    private IPartListener m_partListener;

    /**
     * Constructor. Prepares the user interface.
     */
    public SearchView() {
        // Builds a first provider with no languages and no query, so m_provider is set before any
        // search runs. If the factory throws, the exception is dropped and m_provider is left
        // unset.
        try {
            m_provider = EntryProviderFactory.getInstance()
                    .getSearchEntryProvider(null, null);
        } catch (SearchException e) {
        }
        // default languages
        m_visibleLanguages.add(LANGUAGE_1);
        // Both default languages start visible, so the first updateLanguages takes the
        // two-language branch and checks both toggle actions.
        m_visibleLanguages.add(LANGUAGE_2);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt
     * .widgets.Composite)
     */
    public void createPartControl(Composite _parent) {
        m_viewSite.getPage().findView("jalleZo.ui.views.history");
        // Must run before createInputArea: every text field is passed to m_textActionHandler, and
        // createActions is what creates that handler.
        this.createActions();

        // The four theme colours are read once and passed down. The gradient pair goes to the
        // BackgroundComposite, componentColor to the toolkit and panels, and contentColor to the
        // table and to fields that lose focus.
        IThemeManager themeManager = this.getViewSite().getWorkbenchWindow()
                .getWorkbench().getThemeManager();
        Color backgroundStart = themeManager.getCurrentTheme()
                .getColorRegistry().get(
                        "jalleZo.ui.VIEW_BACKGROUND_START");
        Color backgroundEnd = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.VIEW_BACKGROUND_END");
        Color componentColor = themeManager.getCurrentTheme()
                .getColorRegistry().get(
                        "jalleZo.ui.VIEW_CONTENTBACKGROUND");
        Color contentColor = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.VIEW_CONTENTCOLOR");

        // FillLayout lets the single background composite take the whole view area.
        _parent.setLayout(new FillLayout());

        BackgroundComposite background = new BackgroundComposite(_parent,
                SWT.NONE, backgroundStart, backgroundEnd);
        background.setLayout(new GridLayout(1, true));

        // Kept in a field because the headline, input and result-table builders all create widgets
        // through it. dispose releases it.
        m_toolkit = new FormToolkit(_parent.getDisplay());
        m_toolkit.setBackground(componentColor);
        m_toolkit.setBorderStyle(SWT.BORDER);

        Form parent = m_toolkit.createForm(background);
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The vertical margin is moved to the top only. With GridLayout's default marginHeight of
        // 5, the body gets 5 pixels above the first headline and 0 at the bottom.
        GridLayout layout = new GridLayout(1, true);
        layout.marginTop = layout.marginHeight;
        layout.marginHeight = 0;
        parent.getBody().setLayout(layout);

        this.createHeadline(parent.getBody(), Messages
                .getString("SearchView.inputSection.label")); //$NON-NLS-1$

        Composite inputArea = m_toolkit.createComposite(parent.getBody());
        inputArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        this.createInputArea(componentColor, contentColor, inputArea);

        this.createHeadline(parent.getBody(), Messages
                .getString("SearchView.resultSection.label")); //$NON-NLS-1$

        // Kept in a field because the table inside it is disposed and rebuilt for each new
        // provider, and the rebuilt table needs the same parent.
        m_resultArea = m_toolkit.createComposite(parent.getBody());
        m_resultArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        this.createResultTable(componentColor, contentColor, m_resultArea);

        // A plain Composite, not a toolkit one, so createItemCountArea sets its background itself.
        Composite itemCountArea = new Composite(parent.getBody(), SWT.NONE);
        itemCountArea
                .setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        this.createItemCountArea(componentColor, contentColor, itemCountArea);

        // Reads m_resultTable, m_provider and m_itemCountLabel, so it can run only after both the
        // result table and the count area exist. With no row selected it shows "- / n".
        this.updateItemCountLabelText();
    }

    /**
     * Adds a full-width strip in the theme's headline colours holding one bold label. The theme is
     * read again on each call, so the colours are those current when the strip is built.
     */
    private void createHeadline(Composite parent, String text) {
        IThemeManager themeManager = this.getViewSite().getWorkbenchWindow()
                .getWorkbench().getThemeManager();
        Color headlineBackgroundColor = themeManager.getCurrentTheme()
                .getColorRegistry().get(
                        "jalleZo.ui.HEADLINE_BACKGROUND_COLOR");
        Color headlineColor = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.HEADLINE_COLOR");

        Composite headline = m_toolkit.createComposite(parent);
        headline.setBackground(headlineBackgroundColor);
        headline.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout layout = new GridLayout(1, true);
        // Four pixels above and below the label give the strip its height around the text.
        layout.marginHeight = 4;
        headline.setLayout(layout);

        Label headlineText = new Label(headline, SWT.NONE);
        headlineText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
                false));
        headlineText.setText(text);
        headlineText.setBackground(headlineBackgroundColor);
        headlineText.setForeground(headlineColor);
        // The label's first FontData is copied and bold is added, so the headline keeps the system
        // face and size. The font is disposed with the label.
        FontData fd = headlineText.getFont().getFontData()[0];
        fd.setStyle(fd.getStyle() | SWT.BOLD);
        final Font font = new Font(headlineText.getDisplay(), fd);
        headlineText.setFont(font);
        headlineText.addListener(SWT.Dispose, new Listener() {
            public void handleEvent(Event event) {
                font.dispose();
            }
        });
    }

    /**
     * Lays the form out in three columns: label, field, then an extra button. Headwords, grammar
     * and usage have a button in the third column; the other fields span columns two and three.
     */
    private void createInputArea(Color componentColor, Color contentColor,
            Composite parent) {
        IThemeManager themeManager = this.getViewSite().getWorkbenchWindow()
                .getWorkbench().getThemeManager();
        final Color activeInputColor = themeManager.getCurrentTheme()
                .getColorRegistry().get(
                        "jalleZo.ui.ACTIVE_INPUT_BACKGROUND");

        // Three columns: labels, text fields, and the accent or dialog buttons. The vertical
        // margin is kept only at the bottom, the same way as in the form body.
        GridLayout layout = new GridLayout(3, false);
        layout.marginBottom = layout.marginHeight;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 1;
        parent.setLayout(layout);
        parent.setBackground(componentColor);

        // Used by phraseology, full text and translations. With no button beside them, these
        // fields span the second and third columns.
        GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
        textGridData.horizontalSpan = 2;

        // Used by headwords, grammar and usage, whose fields take one column and leave the third
        // for their button.
        GridData smallTextGridData = new GridData(GridData.FILL_HORIZONTAL);
        smallTextGridData.horizontalSpan = 1;

        // One listener for all six fields. focusGained records the field in m_activeInputField for
        // the quick-insert button. focusLost only restores the colour, so the field stays recorded
        // after focus moves to that button.
        FocusListener focusListener = new FocusListener() {
            public void focusGained(FocusEvent e) {
                // The event source is cast to Text; the listener is only added to Text fields.
                m_activeInputField = (Text) e.getSource();
                m_activeInputField.setBackground(activeInputColor);
            }

            public void focusLost(FocusEvent e) {
                ((Text) e.getSource()).setBackground(contentColor);
            }
        };

        // headwords
        Label label = m_toolkit.createLabel(parent, Messages
                .getString("SearchView.headwords"));
        label.setToolTipText(Messages.getString("SearchView.headwords.tooltip"));
        GridData data = new GridData();
        // Gives the label a minimum width from its text length so the grid does not squeeze it
        // when the view narrows.
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        m_headwords = m_toolkit.createText(parent, "");
        m_headwords.setLayoutData(smallTextGridData);
        m_headwords.addFocusListener(focusListener);
        m_textActionHandler.addText(m_headwords);

        // show accents
        GridData acData = new GridData();
        acData.horizontalAlignment = SWT.TOP;
        acData.grabExcessHorizontalSpace = false;
        // A toggle button keeps its pressed state. That state is copied into m_accented, which
        // picks the headword key when the search button builds its Query.
        Button button = new Button(parent, SWT.TOGGLE);
        button.setImage(ImageProvider.getInstance().getAccentImage());
        button.setToolTipText(Messages
                .getString("SearchView.headwords.accented.tooltip"));
        button.setLayoutData(acData);
        button.setBackground(componentColor);
        button.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                Button button = (Button) e.getSource();
                m_accented = button.getSelection();
                ImageRegistry imageRegistry = Activator.getHostPlugIn()
                        .getImageRegistry();
                // The two registry images swap with the state, and the tooltip names the mode a
                // press would switch to.
                if (m_accented) {
                    Image image = imageRegistry
                            .get("actions.accent.small.disabled");
                    button.setImage(image);
                    button.setToolTipText(Messages
                            .getString("SearchView.headwords.noaccented.tooltip"));
                } else {
                    Image image = imageRegistry
                            .get("actions.accent.small.enabled");
                    button.setImage(image);
                    button.setToolTipText(Messages
                            .getString("SearchView.headwords.accented.tooltip"));
                }
                // This builds a provider with no languages and no query, as the constructor does,
                // and rebuilds the result table to match. If the factory throws, the current
                // provider is kept.
                try {
                    m_provider = EntryProviderFactory.getInstance()
                            .getSearchEntryProvider(null, null);
                } catch (SearchException e1) {
                    e1.printStackTrace();
                }
                // Disposing the table also disposes its font through its dispose listener. The
                // rebuilt table reads the theme colours itself, and layout(true) drops cached
                // sizes so the new table is placed.
                m_resultTable.dispose();
                createResultTable(m_resultArea);
                m_resultArea.layout(true);
                updateItemCountLabelText();
                updateDocumentNavigationEnablement();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // phraseology
        label = m_toolkit.createLabel(parent, Messages
                .getString("SearchView.phraseology"));
        label.setToolTipText(Messages
                .getString("SearchView.phraseology.tooltip"));
        data = new GridData();
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        m_phraseology = m_toolkit.createText(parent, "");
        m_phraseology.setLayoutData(textGridData);
        m_phraseology.addFocusListener(focusListener);
        m_textActionHandler.addText(m_phraseology);

        // full text
        label = m_toolkit.createLabel(parent, Messages
                .getString("SearchView.fullText"));
        label.setToolTipText(Messages.getString("SearchView.fullText.tooltip"));
        data = new GridData();
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        m_fullText = m_toolkit.createText(parent, "");
        m_fullText.setLayoutData(textGridData);
        m_fullText.addFocusListener(focusListener);
        m_textActionHandler.addText(m_fullText);

        // translation
        label = m_toolkit.createLabel(parent, Messages
                .getString("SearchView.translations"));
        label.setToolTipText(Messages
                .getString("SearchView.translations.tooltip"));
        data = new GridData();
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        m_translations = m_toolkit.createText(parent, "");
        m_translations.setLayoutData(textGridData);
        m_translations.addFocusListener(focusListener);
        m_textActionHandler.addText(m_translations);

        // grammar labels
        label = m_toolkit.createLabel(parent, Messages
                .getString("SearchView.grammarLabels"));
        label.setToolTipText(Messages
                .getString("SearchView.grammarLabels.tooltip"));
        data = new GridData();
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        m_grammarLabels = m_toolkit.createText(parent, "");
        m_grammarLabels.setLayoutData(smallTextGridData);
        m_grammarLabels.addFocusListener(focusListener);
        m_textActionHandler.addText(m_grammarLabels);
        button = new Button(parent, SWT.PUSH);
        button.setText(Messages
                .getString("SearchView.grammarLabels.openDialog.label"));
        button.setToolTipText(Messages
                .getString("SearchView.grammarLabels.openDialog.tooltip"));
        button.setLayoutData(new GridData());
        button.setBackground(componentColor);
        button.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // A new dialog is built on each click over the GrammarEntries singleton, titled
                // and described from Messages.
                LabelsTreeDialog ld = new LabelsTreeDialog(
                        SearchView.this.getSite().getShell(), GrammarEntries
                                .getInstance(),
                        Messages
                                .getString("SearchView.GrammarLabelsDialog.title"),
                        Messages
                                .getString("SearchView.GrammarLabelsDialog.defaultMessage"),
                        1);

                // Only OK changes the field. Picks are appended after any existing text, with ", "
                // before each one once the field is non-empty. For example, field "a" and picks x,
                // y become "a, X, Y", where X is encodeKey(x).
                if (ld.open() == Dialog.OK) {
                    String[] entries = ld.getSelectedEntries();
                    // A dialog closed with OK but no picks leaves the field unchanged.
                    if (entries == null) {
                        return;
                    }

                    for (int i = 0; i < entries.length; i++) {
                        if (m_grammarLabels.getText().length() > 0) {
                            m_grammarLabels.append(LABEL_SEPARATOR);
                        }
                        m_grammarLabels.append(GrammarEntries.getInstance()
                                .encodeKey(entries[i]));
                    }
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // usage labels
        label = m_toolkit.createLabel(parent, Messages
                .getString("SearchView.usageLabels"));
        label.setToolTipText(Messages.getString("SearchView.usageLabels.tooltip"));
        data = new GridData();
        data.minimumWidth = getMinWidth(label);
        label.setLayoutData(data);
        m_usageLabels = m_toolkit.createText(parent, "");
        m_usageLabels.setLayoutData(smallTextGridData);
        m_usageLabels.addFocusListener(focusListener);
        m_textActionHandler.addText(m_usageLabels);
        button = new Button(parent, SWT.PUSH);
        button.setText(Messages.getString("SearchView.usageLabels.openDialog.label"));
        button.setToolTipText(Messages
                .getString("SearchView.usageLabels.openDialog.tooltip"));
        button.setLayoutData(new GridData());
        button.setBackground(componentColor);
        button.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Same flow as the grammar button, over UsageEntries, appending encoded keys to
                // m_usageLabels.
                LabelsTreeDialog ld = new LabelsTreeDialog(
                        SearchView.this.getSite().getShell(), UsageEntries
                                .getInstance(),
                        Messages.getString("SearchView.UsageLabelsDialog.title"),
                        Messages
                                .getString("SearchView.UsageLabelsDialog.defaultMessage"),
                        1);
                if (ld.open() == Dialog.OK) {
                    String[] entries = ld.getSelectedEntries();
                    if (entries == null) {
                        return;
                    }

                    for (int i = 0; i < entries.length; i++) {
                        if (m_usageLabels.getText().length() > 0) {
                            m_usageLabels.append(LABEL_SEPARATOR);
                        }
                        m_usageLabels.append(UsageEntries.getInstance()
                                .encodeKey(entries[i]));
                    }
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // buttonbar
        Composite buttonbar = m_toolkit.createComposite(parent);
        // Spans all three grid columns, so the operator controls sit at the left and the search
        // buttons at the right across the full width.
        buttonbar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
                3, 1));
        layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttonbar.setLayout(layout);

        // operations buttonsbar
        Composite operationsButtonbar = m_toolkit.createComposite(buttonbar);
        operationsButtonbar.setLayoutData(new GridData(SWT.LEFT,
                SWT.FILL, true, false));
        operationsButtonbar.setLayout(new RowLayout());

        // fill the list of available operations
        final List<String> operations = new ArrayList<String>();
        operations.add(" && ");
        operations.add(" || ");
        operations.add(" && !");
        operations.add(" # ");

        final Combo operationCombo = new Combo(operationsButtonbar, SWT.DROP_DOWN
                | SWT.READ_ONLY);
        operationCombo.add(Messages.getString("SearchView.quickInsert.and.label"));
        operationCombo.add(Messages.getString("SearchView.quickInsert.or.label"));
        operationCombo.add(Messages.getString("SearchView.quickInsert.andNot.label"));
        operationCombo.add(Messages.getString("SearchView.quickInsert.near.label"));
        // Starting on item 0 in a read-only combo means getSelectionIndex always gives a valid
        // index into operations.
        operationCombo.select(0);

        button = new Button(operationsButtonbar, SWT.PUSH);
        button.setBackground(componentColor);
        button.setText(Messages.getString("SearchView.quickInsert.execute.label")); //$NON-NLS-1$
        button.setToolTipText(Messages
                .getString("SearchView.quickInsert.execute.tooltip")); //$NON-NLS-1$
        button.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // If no field has had focus yet there is nowhere to insert, so the click does
                // nothing.
                if (SearchView.this.m_activeInputField == null) {
                    return;
                }
                Text inputField = SearchView.this.m_activeInputField;
                // Text.insert replaces any selected text in the field, or inserts at the caret.
                inputField.insert(operations.get(operationCombo
                        .getSelectionIndex()));

                // correct the cursor position
                int pos = inputField.getCaretPosition();
                SearchView.this.m_activeInputField.setFocus();
                inputField.setSelection(pos);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // search buttonsbar
        Composite searchbuttonbar = m_toolkit.createComposite(buttonbar);
        searchbuttonbar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL,
                false, false));
        searchbuttonbar.setLayout(new RowLayout());

        m_searchButton = new Button(searchbuttonbar, SWT.PUSH);
        m_searchButton.setText(Messages.getString("SearchView.search")); //$NON-NLS-1$
        m_searchButton.setToolTipText(Messages
                .getString("SearchView.search.tooltip")); //$NON-NLS-1$
        m_searchButton.setBackground(componentColor);
        m_searchButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // All six fields go into the query, empty ones included, each under its own key.
                // m_accented alone decides which headword key is used. setQuery then runs the
                // search and selects the first hit.
                Query query = new Query();
                if (m_accented) {
                    query.putQueryOption("HEADWORD_ADVANCED_AC",
                            m_headwords.getText());
                } else {
                    query.putQueryOption("HEADWORD_ADVANCED",
                            m_headwords.getText());
                }
                query.putQueryOption("PHRASEOLOGY", m_phraseology.getText());
                query.putQueryOption("FULL_TEXT", m_fullText.getText());
                query.putQueryOption("TRANSLATION", m_translations.getText());
                query.putQueryOption("GRAMMAR", m_grammarLabels.getText());
                query.putQueryOption("CATEGORY", m_usageLabels.getText());
                setQuery(query);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        Button clearButton = new Button(searchbuttonbar, SWT.PUSH);
        clearButton.setText(Messages.getString("SearchView.clear")); //$NON-NLS-1$
        clearButton
                .setToolTipText(Messages.getString("SearchView.clear.tooltip")); //$NON-NLS-1$
        clearButton.setBackground(componentColor);
        clearButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // A null query empties every field through setInputValues. updateLanguages then
                // builds a provider with no query and still records a history entry.
                setQuery(null);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        Button preferiteButton = new Button(searchbuttonbar, SWT.PUSH);
        preferiteButton.setText(Messages.getString("SearchView.preferite")); //$NON-NLS-1$
        preferiteButton.setToolTipText(Messages
                .getString("SearchView.preferite.tooltip")); //$NON-NLS-1$
        preferiteButton.setBackground(componentColor);
        preferiteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                // Every entry of the current result is copied into the PreferiteView. An empty
                // result adds an empty array, and nothing is added while the view is closed.
                int size = m_provider.getSize();
                // The provider's entries are read by index from 0 to getSize()-1 and cast to
                // IndexEntry, the same cast the table uses.
                IndexEntry[] entries = new IndexEntry[size];

                for (int i = 0; i < size; i++) {
                    entries[i] = (IndexEntry) m_provider.get(i);
                }
                if (getPreferiteView() != null) {
                    getPreferiteView().addAll(entries);
                }

            }
        });
    }

    /**
     * Estimates text width as the average character width times the character count. For example,
     * 7 pixels and "Headwords" (9 characters) give 63 pixels. The GC is disposed before returning
     * because it holds a native resource.
     */
    private int getMinWidth(Label label) {
        int result = 0;
        GC gc = new GC(label);
        gc.setFont(label.getFont());
        FontMetrics fm = gc.getFontMetrics();
        result = fm.getAverageCharWidth() * label.getText().length();
        gc.dispose();
        return result;
    }

    /**
     * Four columns: a separator spanning the whole row, then a navigation label, the count label
     * that takes the spare width, and the up and down buttons.
     */
    private void createItemCountArea(Color componentColor, Color contentColor,
            Composite parent) {
        GridLayout layout = new GridLayout(4, false);
        layout.marginBottom = layout.marginHeight;
        layout.marginHeight = 0;
        parent.setLayout(layout);
        parent.setBackground(componentColor);

        Label label = new Label(parent, SWT.HORIZONTAL
                | SWT.SEPARATOR);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
                false, 4, 1));
        label.setBackground(componentColor);
        
        label = new Label(parent, SWT.NONE);
        label.setBackground(componentColor);
        label.setText(Messages.getString("IndexView.navigation"));
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        m_itemCountLabel = new Label(parent, SWT.NONE);
        m_itemCountLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false));
        m_itemCountLabel.setBackground(componentColor);

        // Both buttons call the same previousDocument and nextDocument methods as the registered
        // document actions. updateDocumentNavigationEnablement enables or disables each button
        // together with its action.
        m_previousDocumentButton = new Button(parent, SWT.PUSH);
        m_previousDocumentButton.setImage(ImageProvider.getInstance().getUpImage());
        m_previousDocumentButton.setLayoutData(new GridData(GridData.FILL,
                SWT.TOP, false, false));
        m_previousDocumentButton.setToolTipText(Messages.getString("IndexView.previous.tooltip"));
        m_previousDocumentButton.setBackground(componentColor);
        m_previousDocumentButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                previousDocument();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });

        m_nextDocumentButton = new Button(parent, SWT.PUSH);
        m_nextDocumentButton.setImage(ImageProvider.getInstance().getDownImage());
        m_nextDocumentButton.setLayoutData(new GridData(GridData.FILL, SWT.TOP,
                false, false));
        m_nextDocumentButton.setToolTipText(Messages.getString("IndexView.next.tooltip"));
        m_nextDocumentButton.setBackground(componentColor);
        m_nextDocumentButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                nextDocument();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });
    }

    /**
     * Overload for rebuilds that have no colours at hand, such as the accent toggle and
     * updateLanguages. It reads the same theme keys as createPartControl.
     */
    private void createResultTable(Composite parent) {
        IThemeManager themeManager = this.getViewSite().getWorkbenchWindow()
                .getWorkbench().getThemeManager();
        Color componentColor = themeManager.getCurrentTheme()
                .getColorRegistry().get(
                        "jalleZo.ui.VIEW_CONTENTBACKGROUND");
        Color contentColor = themeManager.getCurrentTheme().getColorRegistry()
                .get("jalleZo.ui.VIEW_CONTENTCOLOR");

        this.createResultTable(componentColor, contentColor, parent);
    }

    private void createResultTable(Color componentColor, Color contentColor,
            Composite parent) {
        IThemeManager themeManager = this.getViewSite().getWorkbenchWindow()
                .getWorkbench().getThemeManager();
        // Only the font size comes from the theme; the face and style come from the table's own
        // font below.
        int listFontSize = themeManager.getCurrentTheme().getInt(
                "jalleZo.ui.VIEW_LIST_FONTSIZE");

        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        parent.setLayout(layout);

        // SWT.VIRTUAL creates rows empty and fills each one in the SetData listener only when it
        // is shown. Only visible rows call m_provider.get.
        m_resultTable = m_toolkit.createTable(parent, SWT.SINGLE | SWT.BORDER
                | SWT.FULL_SELECTION | SWT.VIRTUAL);
        m_resultTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        m_resultTable.setBackground(contentColor);
        m_resultTable.setHeaderVisible(false);
        FontData[] fd = m_resultTable.getFont().getFontData();
        // Keeps the table font's face and style and takes only the size from the theme. The font
        // is disposed with the table, which every rebuild replaces.
        FontData fd1 = new FontData(fd[0].getName(), listFontSize, fd[0]
                .getStyle());
        final Font resultFont = new Font(Display.getCurrent(), fd1);
        m_resultTable.setFont(resultFont);
        m_resultTable.addListener(SWT.Dispose, new Listener() {
            public void handleEvent(Event event) {
                resultFont.dispose();
            }
        });

        // The only column, with the header hidden. It is sized to the table's client width and
        // resized on every table resize, so the text fills the width.
        m_resultColumn = new TableColumn(m_resultTable, SWT.LEFT);
        m_resultColumn.setWidth(this.getResultWidth());
        m_resultTable.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent e) {
            }

            public void controlResized(ControlEvent e) {
                m_resultColumn.setWidth(getResultWidth());
            }
        });

        // Table index maps one-to-one to provider index. This holds only while the item count
        // equals m_provider.getSize(), so every provider change in this class rebuilds the table.
        m_resultTable.addListener(SWT.SetData, new Listener() {
            public void handleEvent(Event event) {
                TableItem item = (TableItem) event.item;
                int tableIndex = m_resultTable.indexOf(item);
                item.setImage(0, ((IndexEntry) m_provider.get(tableIndex))
                        .getLanguage().getImage());
                item.setText(0, ((IndexEntry) m_provider.get(tableIndex))
                        .getText());
            }
        });

        // Runs on clicks and also on the synthetic selection events from nextDocument,
        // previousDocument and setQuery. The length check keeps an empty table from reaching the
        // provider.
        m_resultTable.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                Table source = (Table) e.getSource();
                TableItem[] selection = source.getSelection();
                if (selection != null && selection.length > 0) {
                    IndexEntry entry = (IndexEntry) m_provider.get(source.indexOf(selection[0]));
                    fireIndexSelectionChangedEvent(entry);
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        // Setting the count last makes the table request rows only after all listeners are
        // attached. An empty provider gives zero rows.
        m_resultTable.setItemCount(m_provider.getSize());
    }

    /**
     * Client area width excludes border and scrollbar, so the column fits without a horizontal
     * scrollbar.
     */
    private int getResultWidth() {
        return m_resultTable.getClientArea().width;
    }

    /**
     * The display is 1-based: selected index 2 of 10 hits shows "3 / 10", and no selection shows
     * "- / 10".
     */
    private void updateItemCountLabelText() {
        String text = (m_resultTable.getSelectionIndex() < 0 ? "-"
                : (m_resultTable.getSelectionIndex() + 1)
                        + "")
                + " / " + m_provider.getSize(); //$NON-NLS-1$
        m_itemCountLabel.setText(text);
    }

    /**
     * The count label, the detail view and the navigation enablement are updated in this order for
     * each new selection. A closed detail view is skipped.
     */
    private void fireIndexSelectionChangedEvent(IndexEntry newSelection) {
        this.updateItemCountLabelText();

        if (this.getDetailView() != null) {
            this.getDetailView().setEntry(newSelection, this);
        }

        updateDocumentNavigationEnablement();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#init(org.eclipse.ui.IViewSite)
     */
    public void init(IViewSite site) throws PartInitException {
        // Saved for createPartControl, the view lookups, initActions, setFocus and dispose, which
        // all go through it.
        super.init(site);
        m_viewSite = site;
        // When any SearchView is deactivated, its status line error is cleared, so a failed search
        // message does not stay behind after leaving the view. A closed detail or favourites view
        // is dropped from the cache, so that it is looked up again. The listener is removed on
        // dispose.
        m_partListener = new IPartListener() {
            public void partActivated(IWorkbenchPart part) {
            }

            public void partBroughtToTop(IWorkbenchPart part) {
            }

            public void partClosed(IWorkbenchPart part) {
                // Identity comparison with the cached reference. A close of some other instance of
                // the same view type leaves the cache alone.
                if (part == m_detailView) {
                    m_detailView = null;
                }
                if (part == m_preferiteView) {
                    m_preferiteView = null;
                }
            }

            public void partDeactivated(IWorkbenchPart part) {
                if (part instanceof SearchView) {
                    IStatusLineManager statusLineManager = SearchView.this
                            .getViewSite().getActionBars()
                            .getStatusLineManager();
                    statusLineManager.setErrorMessage(null);
                }
            }

            public void partOpened(IWorkbenchPart part) {
            }
        };
        // Registered on the page so it sees other views closing. dispose removes it with the same
        // reference.
        site.getPage().addPartListener(m_partListener);
    }

    /**
     * Scans the view toolbar for the two language toggle actions by id suffix, keeping the last
     * match for each. If none is found, the fields stay null and the next getter call scans again.
     */
    private void initActions() {
        IContributionItem[] items = this.m_viewSite.getActionBars()
                .getToolBarManager().getItems();
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof ActionContributionItem) {
                ActionContributionItem aci = (ActionContributionItem) items[i];
                IAction action = aci.getAction();
                if (action.getId().endsWith("language1")) {
                    m_language1Action = action;
                } else if (action.getId().endsWith("language2")) {
                    m_language2Action = action;
                }
            }
        }
    }

    /**
     * The view is looked up on first use and cached once found, until it is closed. While it is
     * not open, findView gives null and the lookup is repeated on the next call.
     */
    private DetailView getDetailView() {
        if (m_detailView == null) {
            m_detailView = (DetailView) this.m_viewSite.getPage()
                    .findView("jalleZo.ui.views.detail");
        }

        return m_detailView;
    }
    /**
     * The view is looked up on first use and cached once found, until it is closed. While it is
     * not open, findView gives null and the lookup is repeated on the next call.
     */
    private PreferiteView getPreferiteView() {
        if (m_preferiteView == null) {
            m_preferiteView = (PreferiteView) this.m_viewSite.getPage()
                    .findView("jalleZo.ui.views.preferite");
        }
 
        return m_preferiteView;
    }
    private void createActions() {
        // Registers the print, next and previous actions for this view through ActionUtil.
        ActionUtil.registerGlobalPrintAction(this);
        ActionUtil.registerNextAction(this);
        ActionUtil.registerPreviousAction(this);

        // Built from this view's action bars. createInputArea then hands it each text field.
        this.m_textActionHandler = new TextActionHandler(this.getViewSite()
                .getActionBars());
    }

    /**
     * The search button becomes the shell's default button, so pressing Enter in a field runs the
     * search.
     */
    public void setFocus() {
        this.m_headwords.setFocus();
        this.m_viewSite.getShell().setDefaultButton(this.m_searchButton);

        // Registered on each focus, replacing the fields with the latest action objects. Until the
        // first setFocus, both are null and updateDocumentNavigationEnablement returns without
        // doing anything.
        m_nextDocumentAction = ActionUtil.registerNextDocumentAction(this);
        m_previousDocumentAction = ActionUtil
                .registerPreviousDocumentAction(this);

        this.updateDocumentNavigationEnablement();
    }

    /**
     * Adding a language that is already visible changes nothing and skips the rebuild.
     */
    public void setVisible(Language language) {
        if (!m_visibleLanguages.contains(language)) {
            m_visibleLanguages.add(language);
            System.out.println("Language " + language.getName()
                    + " now visible in IndexView");
            this.updateLanguages();
        }
    }

    public void setInvisible(Language language) {
        // remove returns false for a language that was not visible, so nothing is rebuilt.
        if (m_visibleLanguages.remove(language)) {
            System.out.println("Language " + language.getName()
                    + " now invisible in IndexView");
            this.updateLanguages();
        }
    }

    private void updateLanguages() {
        this.updateLanguages(false);
    }

    /**
     * Replaying a history entry passes true so that replay does not record itself again. Every
     * other caller records the current query and languages first.
     */
    private void updateLanguages(boolean isFromHistory) {
        if (!isFromHistory) {
            // toArray builds a new array, so later changes to m_visibleLanguages do not alter the
            // stored languages.
            History.getInstance("SearchHistory").addHistoryEntry(
                    new HistoryEntry(m_query, m_visibleLanguages
                            .toArray(new Language[m_visibleLanguages.size()])));
        }

        // Kept so a failed lookup leaves the last good provider in place, and the table stays
        // consistent with it.
        EntryProvider previousProvider = m_provider;
        IStatusLineManager statusLineManager = this.getViewSite()
                .getActionBars().getStatusLineManager();

        try {
            // Any old error is cleared before the attempt, so a successful search does not leave a
            // stale error in the status line.
            statusLineManager.setErrorMessage(null);
            m_provider = EntryProviderFactory.getInstance()
                    .getSearchEntryProvider(
                            m_visibleLanguages
                                    .toArray(new Language[m_visibleLanguages
                                            .size()]), m_query);

        } catch (SearchException e) {
            m_provider = previousProvider;
            // The exception's key selects the localized error text. The status message below then
            // reports the count of the kept provider.
            statusLineManager.setErrorMessage(Messages.getString(e.getKey()));
        }

        if (m_provider.getSize() == 0) {
            statusLineManager.setMessage(Messages
                    .getString("SearchView.noEntrysFound"));
        } else {
            // Builds the status message from two localized parts around the count. With 12 hits it
            // reads entrysFound1 + " 12 " + entrysFound2.
            statusLineManager.setMessage(Messages
                    .getString("SearchView.entrysFound1")
                    + " "
                    + m_provider.getSize()
                    + " "
                    + Messages.getString("SearchView.entrysFound2"));
        }

        // recreate result table
        if (m_resultTable != null) {
            // Every child of the result area is disposed, not just the table, because
            // createResultTable adds a fresh table to the same parent.
            Control[] children = m_resultArea.getChildren();
            for (int i = 0; i < children.length; i++) {
                children[i].dispose();
            }

            this.createResultTable(m_resultArea);
            m_resultArea.layout(true);
            m_resultArea.redraw();

            this.updateItemCountLabelText();
        }

        // update actions
        if (m_visibleLanguages.size() == 2) {
            this.getLanguage1Action().setChecked(true);
            this.getLanguage2Action().setChecked(true);
        } else if (m_visibleLanguages.size() == 1) {
            if (m_visibleLanguages.get(0).equals(LANGUAGE_1)) {
                this.getLanguage1Action().setChecked(true);
                this.getLanguage2Action().setChecked(false);
            } else if (m_visibleLanguages.get(0).equals(LANGUAGE_2)) {
                this.getLanguage1Action().setChecked(false);
                this.getLanguage2Action().setChecked(true);
            }
        }

        m_resultTable.setFocus();

        this.updateDocumentNavigationEnablement();
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasNextDocument() {
        // An empty table has no next document. With no selection, next would select row 0, so it
        // counts as available. With 5 rows, a selection at index 4 gives false and at 3 gives
        // true.
        if (m_resultTable.getItemCount() <= 0) {
            return false;
        }

        TableItem[] selection = m_resultTable.getSelection();
        TableItem currentSelection = (selection == null || selection.length == 0) ? null
                : selection[0];
        if (currentSelection == null) {
            return true;
        }
        if (m_resultTable.indexOf(currentSelection) >= m_resultTable
                .getItemCount() - 1) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasPreviousDocument() {
        // Mirrors hasNextDocument: no selection counts as available because previousDocument then
        // selects row 0. Index 0 gives false.
        if (m_resultTable.getItemCount() <= 0) {
            return false;
        }

        TableItem[] selection = m_resultTable.getSelection();
        TableItem currentSelection = (selection == null || selection.length == 0) ? null
                : selection[0];
        if (currentSelection == null) {
            return true;
        }
        if (m_resultTable.indexOf(currentSelection) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void nextDocument() {
        // With no selection the first row is chosen. At the last row the method returns early
        // without firing an event. Otherwise it moves down one row.
        TableItem[] selection = m_resultTable.getSelection();
        TableItem currentSelection = (selection == null || selection.length == 0) ? null
                : selection[0];

        m_resultTable.setFocus();
        if (currentSelection == null) {
            m_resultTable.setSelection(0);
        } else {
            if (m_resultTable.indexOf(currentSelection) == m_resultTable
                    .getItemCount() - 1) {
                return;
            }
            m_resultTable.setSelection(m_resultTable.indexOf(currentSelection) + 1);
        }

        // The programmatic setSelection fires no selection event, so one is sent by hand.
        // notifyListeners fills in the table as the event's widget, which the listener reads as
        // the source.
        m_resultTable.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * {@inheritDoc}
     */
    public void previousDocument() {
        // Same as nextDocument but moving up. No selection also picks row 0, and row 0 returns
        // early.
        TableItem[] selection = m_resultTable.getSelection();
        TableItem currentSelection = (selection == null || selection.length == 0) ? null
                : selection[0];

        m_resultTable.setFocus();
        if (currentSelection == null) {
            m_resultTable.setSelection(0);
        } else {
            if (m_resultTable.indexOf(currentSelection) <= 0) {
                return;
            }
            m_resultTable.setSelection(m_resultTable.indexOf(currentSelection) - 1);
        }

        m_resultTable.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * {@inheritDoc}
     * 
     */
    public void setHistoryEntry(HistoryEntry entry) {
        // Restores the stored query and field texts, then replaces the visible languages with a
        // fresh list. updateLanguages(true) rebuilds without recording another entry. Unlike
        // setQuery, no row is selected afterwards.
        m_query = entry.getQuery();
        this.setInputValues(m_query);
        m_visibleLanguages = new ArrayList<Language>();
        m_visibleLanguages.addAll(Arrays.asList(entry.getLanguages()));
        updateLanguages(true);
    }

    /**
     * A null query empties every field. Otherwise each field gets its option, and a missing option
     * becomes "". The headword field takes the plain key first and falls back to the accented key.
     */
    private void setInputValues(Query query) {
        if (query == null) {
            m_fullText.setText("");
            m_grammarLabels.setText("");
            m_headwords.setText("");
            m_phraseology.setText("");
            m_translations.setText("");
            m_usageLabels.setText("");

        } else {
            String value = query.getQueryOption("FULL_TEXT");
            m_fullText.setText((value == null) ? "" : value);
            value = query.getQueryOption("GRAMMAR");
            m_grammarLabels.setText((value == null) ? "" : value);
            value = query.getQueryOption("HEADWORD_ADVANCED");
            if (value == null)
                value = query.getQueryOption("HEADWORD_ADVANCED_AC");
            m_headwords.setText((value == null) ? "" : value);
            value = query.getQueryOption("PHRASEOLOGY");
            m_phraseology.setText((value == null) ? "" : value);
            value = query.getQueryOption("TRANSLATION");
            m_translations.setText((value == null) ? "" : value);
            value = query.getQueryOption("CATEGORY");
            m_usageLabels.setText((value == null) ? "" : value);
        }
    }

    /**
     * Both getters scan the toolbar lazily, on first use, because the toolbar items may not be in
     * place when the view is created.
     */
    private IAction getLanguage1Action() {
        if (m_language1Action == null) {
            this.initActions();
        }

        return m_language1Action;
    }

    private IAction getLanguage2Action() {
        if (m_language2Action == null) {
            this.initActions();
        }

        return m_language2Action;
    }

    /**
     * A plain search also selects the first hit and shows it in the detail view.
     */
    public void setQuery(Query query) {
        this.setQuery(query, true);
    }

    /**
     * m_query must be set before updateLanguages, which builds the provider and the history entry
     * from it.
     */
    public void setQuery(Query query, boolean selectFirst) {
        this.m_query = query;
        this.setInputValues(query);

        this.updateLanguages();

        if (selectFirst) {
            // On an empty table select(0) selects nothing, so the listener's length check stops at
            // once and the detail view is not touched.
            m_resultTable.select(0);

            Event event = new Event();
            // item and widget are set so the listener can read the table as the event source.
            event.item = m_resultTable;
            event.widget = m_resultTable;
            m_resultTable.notifyListeners(SWT.Selection, event);
        }
    }

    private void updateDocumentNavigationEnablement() {
        if (m_nextDocumentAction == null || m_previousDocumentAction == null) {
            // not yet initialized
            return;
        }

        // if enablement state changes then we need to update the enablement
        if (m_nextDocumentAction.isEnabled() ^ hasNextDocument()) {
            m_nextDocumentAction.setEnabled(hasNextDocument());
            m_nextDocumentButton.setEnabled(hasNextDocument());
        }
        if (m_previousDocumentAction.isEnabled() ^ hasPreviousDocument()) {
            m_previousDocumentAction.setEnabled(hasPreviousDocument());
            m_previousDocumentButton.setEnabled(hasPreviousDocument());
        }
    }

    /**
     * The part listener is removed before the page forgets the view, and the toolkit is disposed
     * before the superclass cleanup.
     */
    public void dispose() {
        m_viewSite.getPage().removePartListener(m_partListener);
        m_toolkit.dispose();
        super.dispose();
    }

    /**
     * Writes line one as the query summary, line two as the hit count, then one line of text per
     * entry in provider order. A cancelled dialog gives null and nothing is written.
     */
    public void export() {
        File selected = this.openFileDialog();

        if (selected != null) {
            final File toSave = selected;

            // perform the save
            SafeRunnable runnable = new SafeRunnable() {
                public final void run() throws IOException {
                    BufferedWriter fw = null;
                    try {
                        // FileWriter replaces the file's contents. openFileDialog has already
                        // asked before an existing file is overwritten.
                        fw = new BufferedWriter(new FileWriter(toSave));

                        int size = m_provider.getSize();
                        fw.write(Messages.getString("Export.queryString") + " "
                                + SearchView.this.buildQueryString().toString());
                        fw.newLine();
                        fw.write(Messages.getString("Export.entriesFound") + " "
                                + size);
                        fw.newLine();

                        for (int i = 0; i < size; i++) {
                            fw.write(((IndexEntry) m_provider.get(i)).getText());
                            fw.newLine();
                        }

                    } catch (IOException e) {
                        // An I/O error is shown in a dialog here rather than passed to
                        // SafeRunnable, so the user gets the export error text along with the
                        // exception message.
                        e.printStackTrace();

                        MessageDialog.openError(
                                SearchView.this.getSite().getShell(), Messages
                                        .getString("Export.error.title"),
                                Messages.getString("Export.error.message")
                                        + "\n" + e.getLocalizedMessage());
                    } finally {
                        // The writer is closed on every path, success or failure, and an error
                        // while closing is dropped.
                        if (fw != null) {
                            try {
                                fw.close();
                            } catch (IOException e) {
                                // swallow
                            }
                        }
                    }
                }
            };

            // Platform.run executes the SafeRunnable, which catches and reports any other
            // exception thrown inside.
            Platform.run(runnable);
        } // if no file was selected nothing is exported
    }

    /**
     * Opens a save dialog with a default file name and .txt or all-files filters. If the user
     * declines to overwrite an existing file, the dialog opens again. This repeats until they
     * cancel, confirm or pick a new file.
     */
    private File openFileDialog() {
        FileDialog fd = new FileDialog(this.getSite().getShell(), SWT.SAVE);

        // set default values
        fd.setText(Messages.getString("Export.save"));
        fd.setFileName(Messages.getString("Export.filename"));
        String[] filterExt = { "*.txt", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
        fd.setFilterExtensions(filterExt);

        // open file dialog
        String selected = fd.open();

        if (selected == null) {
            return null;
        }

        File file = new File(selected);
        if (file.exists()) {
            boolean replaceFile = MessageDialog.openQuestion(this.getSite()
                    .getShell(), Messages.getString("Export.overwrite.title"),
                    Messages.getString("Export.overwrite.message",
                            new Object[] { selected }));
            if (!replaceFile) {
                return this.openFileDialog();
            }
        }

        return file;
    }

    private StringBuffer buildQueryString() {
        StringBuffer result = new StringBuffer();

        // The query summary is built from the provider's own query, not from the form fields. Any
        // other provider type gives an empty summary.
        if (this.m_provider instanceof SearchEntryProvider) {
            Query query = ((SearchEntryProvider) this.m_provider).getQuery();
            Set keySet = query.getQueryKeySet();
            Iterator iter = keySet.iterator();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = query.getQueryOption(key);

                // Skips null and empty values and the ID key, and joins the rest with ", ". For
                // example, FULL_TEXT "cane" plus an empty GRAMMAR gives "<full text label> =
                // cane". The order follows the key set's iteration order.
                if (value != null && !"".equals(value) && !key.equals("ID")) {
                    if (result.length() > 0) {
                        result.append(LABEL_SEPARATOR);
                    }

                    result.append(this.translateQueryOption(key, value));
                }
            }
        }

        return result;
    }

    /**
     * Protected so a subclass can change how one option is shown. The default gives "label =
     * value".
     */
    protected String translateQueryOption(String key, String value) {
        return this.translateQueryKeyword(key) + " = " + value;
    }

    /**
     * Keys are matched by family prefix and given a localized label. Only the listed scope keys
     * get a suffix in parentheses. So HEADWORD_ADVANCED_POLY gets the poly scope suffix,
     * HEADWORD_ADVANCED_AC gets the bare headword label, and any unknown key is returned
     * unchanged.
     */
    private String translateQueryKeyword(String key) {
        String myKey = key;

        if (key.startsWith("HEADWORD_ADVANCED")) {
            myKey = Messages.getString("SearchView.headwords");
            if (key.equals("HEADWORD_ADVANCED_MONO")) {
                myKey += " (" + Messages.getString("SearchView.headwords.scope_mono") + ")";
            } else if (key.equals("HEADWORD_ADVANCED_POLY")) {
                myKey += " (" + Messages.getString("SearchView.headwords.scope_poly") + ")";
            }
        } else if (key.startsWith("FULL_TEXT")) {
            myKey = Messages.getString("SearchView.fullText");
            if (key.equals("FULL_TEXT_DEFINITIONS")) {
                myKey += " (" + Messages.getString("SearchView.fullText.scope_defi") + ")";
            } else if (key.equals("FULL_TEXT_ETIMOLOGY")) {
                myKey += " (" + Messages.getString("SearchView.fullText.scope_etym") + ")";
            } else if (key.equals("FULL_TEXT_PHRASES")) {
                myKey += " (" + Messages.getString("SearchView.fullText.scope_phra") + ")";
            } else if (key.equals("FULL_TEXT_PROVERBS")) {
                myKey += " (" + Messages.getString("SearchView.fullText.scope_prov") + ")";
            } else if (key.equals("FULL_TEXT_QUOTATIONS")) {
                myKey += " (" + Messages.getString("SearchView.fullText.scope_quot") + ")";
            }
        } else if (key.equals("INFLECTION")) {
            myKey = Messages.getString("SearchView.inflection");
        } else if (key.equals("GRAMMAR")) {
            myKey = Messages.getString("SearchView.grammarLabels");
        } else if (key.equals("CATEGORY")) {
            myKey = Messages.getString("SearchView.usageLabels");
        } else if (key.equals("PHRASEOLOGY")) {
            myKey = Messages.getString("SearchView.phraseology");
        } else if (key.equals("DATATION_FROM")) {
            // Both date keys share one base label and differ only in the from or to word.
            myKey = Messages.getString("SearchView.dateLabels") + " " + Messages.getString("SearchView.dateLabels.from");
        } else if (key.equals("DATATION_TO")) {
            myKey = Messages.getString("SearchView.dateLabels") + " " + Messages.getString("SearchView.dateLabels.to");
        }

        return myKey;
    }
}
