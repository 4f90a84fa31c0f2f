/*
 * Integration tests that start the built program in an embedded Equinox framework with the test
 * classes added to its bundle list, then forward each JUnit test by name to a driver class loaded
 * through the program's bundle. startProgram copies config.ini into launch properties, overrides
 * storage areas and class loading, starts the framework, finds the driver, runs the application on
 * its own thread and blocks until the window appears. Every test reaches the driver reflectively
 * through call, which rethrows the driver's own exception. stopProgram closes the window, waits
 * for the program thread and shuts the framework down.
 */
package jalleZo.ui.views;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Boots the built program (target/app) once in Equinox, with target/test-classes as a fragment of
 * its bundle, and runs each test as a method of SearchViewDriver inside it, on the UI thread.
 */
public class WorkbenchIT {

    /**
     * SearchViewDriver, loaded through the program's bundle.
     */
    private static Class<?> s_driver;

    /**
     * The thread that runs the program.
     */
    private static Thread s_program;

    /**
     * Starts the program and waits for its window.
     */
    @BeforeClass
    public static void startProgram() throws Throwable {
        File app = new File("target/app").getAbsoluteFile();
        Properties ini = new Properties();
        try (Reader reader = new FileReader(new File(app, "configuration/config.ini"))) {
            ini.load(reader);
        }
        Map<String, String> props = new HashMap<String, String>();
        for (String key : ini.stringPropertyNames()) {
            props.put(key, ini.getProperty(key));
        }
        // Appends target/test-classes to the bundle list from config.ini so it is installed beside
        // the program's own bundles.
        props.put("osgi.bundles", ini.getProperty("osgi.bundles") + ",reference:file:"
                + new File("target/test-classes").getAbsolutePath());
        props.put("osgi.syspath", new File(app, "plugins").getPath());
        // Configuration and workspace go under target/it, and osgi.clean discards cached framework
        // state, so each run starts fresh instead of reusing the program's own directories.
        props.put("osgi.configuration.area", new File("target/it/configuration").getAbsolutePath());
        props.put("osgi.instance.area", new File("target/it/workspace").getAbsolutePath());
        props.put("osgi.clean", "true");
        props.put("eclipse.consoleLog", "true");
        // the driver asserts with this JUnit
        props.put("osgi.parentClassloader", "app");
        // JUnit and Hamcrest load from the parent application loader, so the driver throws the
        // same assertion classes this runner catches.
        props.put("osgi.compatibility.bootdelegation", "false");
        props.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,org.hamcrest");
        EclipseStarter.setInitialProperties(props);
        // startup only launches the framework; the application itself starts later in
        // EclipseStarter.run.
        BundleContext context = EclipseStarter.startup(new String[] { "-clearPersistedState" }, null);
        for (Bundle bundle : context.getBundles()) {
            // If no bundle has this name, s_driver stays null and the first call fails with
            // NullPointerException.
            if ("jalleZo.ui".equals(bundle.getSymbolicName())) {
                s_driver = bundle.loadClass("jalleZo.ui.views.SearchViewDriver");
            }
        }
        s_program = new Thread(new Runnable() {
            public void run() {
                try {
                    // run blocks until the application exits, hence its own thread; a failure here
                    // is only printed, so waitForWindow is what reports it.
                    EclipseStarter.run(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "program");
        s_program.start();
        call("waitForWindow");
    }

    /**
     * Closes the program.
     */
    @AfterClass
    public static void stopProgram() throws Throwable {
        call("close");
        // The wait is capped at 60 seconds; shutdown follows even if the program thread is still
        // alive.
        s_program.join(60000);
        EclipseStarter.shutdown();
    }

    /**
     * Every argument must be a String, since all parameter types are String.class: call("run",
     * "search") finds run(String), and no arguments finds a no-argument method. invoke on null
     * needs static methods.
     */
    private static void call(String method, Object... arguments) throws Throwable {
        try {
            Class<?>[] types = new Class<?>[arguments.length];
            Arrays.fill(types, String.class);
            s_driver.getMethod(method, types).invoke(null, arguments);
        } catch (InvocationTargetException e) {
            // Unwrapping lets a driver assertion failure surface as the test's own failure.
            throw e.getCause();
        }
    }

    private static void drive(String test) throws Throwable {
        // The string names the driver scenario; each test below passes its own method name.
        call("run", test);
    }

    @Test
    public void start() throws Throwable {
        drive("start");
    }

    @Test
    public void search() throws Throwable {
        drive("search");
    }

    @Test
    public void accentToggle() throws Throwable {
        drive("accentToggle");
    }

    @Test
    public void malformedFieldKeepsResult() throws Throwable {
        drive("malformedFieldKeepsResult");
    }

    @Test
    public void quickInsert() throws Throwable {
        drive("quickInsert");
    }

    @Test
    public void grammarLabelsDialog() throws Throwable {
        drive("grammarLabelsDialog");
    }

    @Test
    public void clear() throws Throwable {
        drive("clear");
    }

    @Test
    public void navigation() throws Throwable {
        drive("navigation");
    }

    @Test
    public void languageFilter() throws Throwable {
        drive("languageFilter");
    }

    @Test
    public void favourites() throws Throwable {
        drive("favourites");
    }

    @Test
    public void export() throws Throwable {
        drive("export");
    }

    @Test
    public void history() throws Throwable {
        drive("history");
    }

    @Test
    public void leavingClearsError() throws Throwable {
        drive("leavingClearsError");
    }

    @Test
    public void copyPaste() throws Throwable {
        drive("copyPaste");
    }

    @Test
    public void operatorRules() throws Throwable {
        drive("operatorRules");
    }
}
