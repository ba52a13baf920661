/*
 * Fixtures shared by the tests. schema compiles the sample DFDL schema once per JVM and caches the
 * bytes. saveProcessor writes a serialized entity and that schema under the two keys DFDLUtils
 * derives from the name, the same pair the processor dialog stores on OK. The other helpers build
 * properties, poll for a condition and drive Swing from the test thread: show and showing wait for
 * a window, onEdt waits for the event thread while clickLater does not, and button and find search
 * a component tree.
 */
package com.dalretec.custom.assertions.dfdl.transform;

import com.dalretec.custom.assertions.dfdl.transform.common.DFDLUtils;
import com.dalretec.policy.assertion.ext.store.KeyValueStore;
import com.dalretec.policy.standin.Host;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Shared test fixtures: the precompiled sample schema, stored processors, and driving Swing dialogs. */
public final class TestSupport {
    public static final String NAMESPACE = "urn:dfdl:sample";
    private static byte[] schema;

    private TestSupport() {
    }

    /**
     * Synchronized so that concurrent first calls compile the schema only once.
     */
    public static synchronized byte[] schema() throws Exception {
        if (schema == null) {
            File out = File.createTempFile("records", ".bin");
            Host.saveParser(new File("sample/records.dfdl.xsd"), out);
            schema = Files.readAllBytes(out.toPath());
        }
        return schema;
    }

    public static DFDLProcessorConfigEntity entity(String name, boolean enabled, DFDLProcessorProperty... properties) {
        DFDLProcessorConfigEntity entity = new DFDLProcessorConfigEntity();
        entity.setEntityName(name);
        entity.setEnabled(enabled);
        // Arrays.asList wraps the varargs array in a fixed-size list; with no properties the list
        // is empty.
        entity.setAdvancedProperties(Arrays.asList(properties));
        return entity;
    }

    public static void saveProcessor(KeyValueStore store, String name, boolean enabled, DFDLProcessorProperty... properties) throws Exception {
        store.saveOrUpdate(DFDLUtils.getConfigKey(name), DFDLProcessorConfigEntitySerializer.getInstance().serialize(entity(name, enabled, properties)));
        store.saveOrUpdate(DFDLUtils.getSchemaKey(name), schema());
    }

    public static DFDLProcessorProperty external(String name, String value) {
        return new DFDLProcessorProperty(DFDLProcessorProperty.EXTERNAL_PROPERTY, name, NAMESPACE, value);
    }

    public static DFDLProcessorProperty tunable(String name, String value) {
        // A tunable has no namespace, the same shape the advanced-property dialog builds for one.
        return new DFDLProcessorProperty(DFDLProcessorProperty.TUNABLE_PROPERTY, name, null, value);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms intervals, about 10 seconds, then checks once more before
        // failing.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits until a dialog of the type shows. */
    public static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        // A one-element array lets the lambda hand out its result. If several windows match, the
        // last one in getWindows order is kept.
        Window[] found = new Window[1];
        await(() -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    found[0] = window;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    public static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /** Clicks without waiting, for a button that opens a modal dialog. */
    public static void clickLater(AbstractButton button) {
        // invokeLater returns at once, whereas invokeAndWait would wait until the modal dialog
        // that the click opens is closed.
        SwingUtilities.invokeLater(button::doClick);
    }

    public static AbstractButton button(Container container, String text) {
        return find(container, AbstractButton.class, button -> text.equals(button.getText()));
    }

    /**
     * Depth-first: each child is tested before its own children, and the first match is returned,
     * or null if none matches.
     */
    public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            T found = component instanceof Container ? find((Container) component, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shows a modal dialog without waiting for it to close. */
    public static <T extends Window> T show(T dialog) throws InterruptedException {
        // setVisible on a modal dialog blocks until the dialog closes, so it runs later on the
        // event thread while this thread polls isShowing.
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        await(dialog::isShowing);
        return dialog;
    }
}
