/*
 * Lays out the program's only perspective around the hidden editor area. The search view sits to
 * its left and the detail view above it. The favourites and history views sit side by side below
 * the detail view.
 */
package jallezo.ui.core.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The program's perspective: the search view on the left, the detail view on the right, the
 * favourites and the history below it.
 */
public class Perspective implements IPerspectiveFactory {

    /**
     * The perspective's id.
     */
    public static final String ID = "jalleZo.ui.perspective";

    /**
     * {@inheritDoc}
     */
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        // Hidden, so the views fill the window; the editor area still anchors the first two
        // placements.
        layout.setEditorAreaVisible(false);
        // A ratio splits the reference part's space and gives that share to the left or top side;
        // e.g. 0.45 gives the search view 45 percent of the width.
        layout.addView("jalleZo.ui.views.search", IPageLayout.LEFT, 0.45f, editorArea);
        layout.addView("jalleZo.ui.views.detail", IPageLayout.TOP, 0.6f, editorArea);
        // Placed relative to the detail view, so it must come after that view is added.
        layout.addView("jalleZo.ui.views.preferite", IPageLayout.BOTTOM, 0.6f,
                "jalleZo.ui.views.detail");
        layout.addView("jalleZo.ui.views.history", IPageLayout.RIGHT, 0.5f,
                "jalleZo.ui.views.preferite");
    }
}
