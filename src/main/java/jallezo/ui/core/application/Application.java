/*
 * The entry point that the platform starts. start creates the display, runs the workbench until it
 * closes and maps the workbench's return code to restart or normal exit. The workbench advisor
 * opens the first window in Perspective.ID, sizes it 1000 by 700 with a status line and no cool
 * bar, and titles it from Messages. It builds the window's menus with ApplicationActionBarAdvisor.
 * stop closes a running workbench from any thread.
 */
package jallezo.ui.core.application;

import jallezo.ui.core.views.Messages;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The program: the workbench with one window in the program's perspective.
 */
public class Application implements IApplication {

    /**
     * {@inheritDoc}
     */
    public Object start(IApplicationContext context) {
        Display display = PlatformUI.createDisplay();
        try {
            // Blocks until the workbench closes.
            int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
                public String getInitialWindowPerspectiveId() {
                    return Perspective.ID;
                }

                public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
                        final IWorkbenchWindowConfigurer configurer) {
                    return new WorkbenchWindowAdvisor(configurer) {
                        public void preWindowOpen() {
                            configurer.setInitialSize(new Point(1000, 700));
                            configurer.setShowStatusLine(true);
                            configurer.setShowCoolBar(false);
                            configurer.setTitle(Messages.getString("Application.title"));
                        }

                        public ActionBarAdvisor createActionBarAdvisor(
                                IActionBarConfigurer actionBarConfigurer) {
                            return new ApplicationActionBarAdvisor(actionBarConfigurer);
                        }
                    };
                }
            });
            // Only RETURN_RESTART restarts; every other return code exits normally.
            return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
        } finally {
            // In finally, so the display is freed even when the workbench throws.
            display.dispose();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void stop() {
        // There is nothing to close when the workbench never started or has already stopped.
        if (PlatformUI.isWorkbenchRunning()) {
            final Display display = PlatformUI.getWorkbench().getDisplay();
            // syncExec runs the close on the display's UI thread, which widget work requires, and
            // waits until it finishes.
            display.syncExec(new Runnable() {
                public void run() {
                    PlatformUI.getWorkbench().close();
                }
            });
        }
    }
}
