/*
 * Builds the window's menu bar from standard workbench actions in two passes, which the workbench
 * calls in order. makeActions creates and registers every action and keeps them in three arrays.
 * fillMenuBar then turns each array into a File, Edit or Navigate menu with a label looked up in
 * Messages. The actions run the handlers that the active view sets for their ids, as ActionUtil
 * and TextActionHandler do.
 */
package jallezo.ui.core.application;

import jallezo.ui.core.views.Messages;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The menu bar: File, Edit and Navigate, with the global actions that the views set handlers for.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    /**
     * The File menu's actions.
     */
    private IWorkbenchAction[] m_fileActions;

    /**
     * The Edit menu's actions.
     */
    private IWorkbenchAction[] m_editActions;

    /**
     * The Navigate menu's actions.
     */
    private IWorkbenchAction[] m_navigateActions;

    /**
     * @param configurer the window's action bar configurer
     */
    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    /**
     * {@inheritDoc}
     */
    protected void makeActions(IWorkbenchWindow window) {
        // The order within each array is the order of the menu items.
        m_fileActions = makeActions(window, new ActionFactory[] { ActionFactory.PRINT,
                ActionFactory.QUIT });
        m_editActions = makeActions(window, new ActionFactory[] { ActionFactory.CUT,
                ActionFactory.COPY, ActionFactory.PASTE, ActionFactory.DELETE,
                ActionFactory.SELECT_ALL });
        m_navigateActions = makeActions(window, new ActionFactory[] { ActionFactory.NEXT,
                ActionFactory.PREVIOUS });
    }

    private IWorkbenchAction[] makeActions(IWorkbenchWindow window, ActionFactory[] factories) {
        IWorkbenchAction[] actions = new IWorkbenchAction[factories.length];
        for (int i = 0; i < factories.length; i++) {
            // register hands the action to the advisor, which disposes of it with the window and
            // activates its key binding.
            actions[i] = factories[i].create(window);
            register(actions[i]);
        }
        return actions;
    }

    /**
     * {@inheritDoc}
     */
    protected void fillMenuBar(IMenuManager menuBar) {
        // The arrays are filled by makeActions, which the workbench calls before fillMenuBar.
        menuBar.add(createMenu("Menu.file", IWorkbenchActionConstants.M_FILE, m_fileActions));
        menuBar.add(createMenu("Menu.edit", IWorkbenchActionConstants.M_EDIT, m_editActions));
        menuBar.add(createMenu("Menu.navigate", IWorkbenchActionConstants.M_NAVIGATE,
                m_navigateActions));
    }

    private MenuManager createMenu(String key, String id, IWorkbenchAction[] actions) {
        // The standard menu id lets other contributions find the menu; the label comes from
        // Messages, e.g. key "Menu.file" for File.
        MenuManager menu = new MenuManager(Messages.getString(key), id);
        for (int i = 0; i < actions.length; i++) {
            menu.add(actions[i]);
        }
        return menu;
    }
}
