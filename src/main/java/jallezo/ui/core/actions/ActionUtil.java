/*
 * Installs a view's own handlers for the workbench's global Print, Next and Previous actions. Each
 * public method builds an action bound to the view, cast to the interface that action needs, and
 * hands it to register. register sets the action on the view site's action bars under the global
 * action id and refreshes them. The workbench then routes the menu item to that handler only while
 * the view is active. The view must implement ExportPart or DocumentNavigateable as the method
 * expects, or the cast throws ClassCastException.
 */
package jallezo.ui.core.actions;

import jallezo.ui.core.actions.navigateable.NextDocumentAction;
import jallezo.ui.core.actions.navigateable.PreviousDocumentAction;
import jallezo.ui.core.views.DocumentNavigateable;
import jallezo.ui.core.views.ExportPart;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Sets a view's handlers for the program's global File > Print and Navigate > Next / Previous
 * actions.
 */
public class ActionUtil {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ActionUtil() {
    }

    /**
     * Lets File > Print export the view while it is active.
     * 
     * @param part a view that is an ExportPart
     */
    public static void registerGlobalPrintAction(final IViewPart part) {
        // The part is captured final and cast only inside run, so a view that is not an ExportPart
        // fails when Print is chosen, not at registration.
        register(part, ActionFactory.PRINT.getId(), new Action() {
            public void run() {
                ((ExportPart) part).export();
            }
        });
    }

    /**
     * Lets Navigate > Next move the view to its next document while it is active.
     * 
     * @param part a view that is a DocumentNavigateable
     */
    public static void registerNextAction(IViewPart part) {
        // The returned action is discarded; use registerNextDocumentAction when the view must
        // enable or disable it.
        registerNextDocumentAction(part);
    }

    /**
     * Lets Navigate > Previous move the view to its previous document while it is active.
     * 
     * @param part a view that is a DocumentNavigateable
     */
    public static void registerPreviousAction(IViewPart part) {
        registerPreviousDocumentAction(part);
    }

    /**
     * Lets Navigate > Next move the view to its next document while it is active.
     * 
     * @param part a view that is a DocumentNavigateable
     * @return the action, whose enablement the view keeps
     */
    public static NextDocumentAction registerNextDocumentAction(IViewPart part) {
        // The cast happens here, at registration, so a view of the wrong type fails at once.
        NextDocumentAction action = new NextDocumentAction((DocumentNavigateable) part);
        register(part, ActionFactory.NEXT.getId(), action);
        return action;
    }

    /**
     * Lets Navigate > Previous move the view to its previous document while it is active.
     * 
     * @param part a view that is a DocumentNavigateable
     * @return the action, whose enablement the view keeps
     */
    public static PreviousDocumentAction registerPreviousDocumentAction(IViewPart part) {
        PreviousDocumentAction action = new PreviousDocumentAction(
                (DocumentNavigateable) part);
        register(part, ActionFactory.PREVIOUS.getId(), action);
        return action;
    }

    private static void register(IViewPart part, String id, IAction action) {
        IActionBars actionBars = part.getViewSite().getActionBars();
        actionBars.setGlobalActionHandler(id, action);
        // Makes the bars pick up the new handler now rather than at their next update.
        actionBars.updateActionBars();
    }
}
