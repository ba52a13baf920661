/*
 * Drives the processor-management dialogs end to end against a file-backed key-value store in a
 * per-test temporary directory. Each test starts from openTask, which stores an enabled "beta" and
 * a disabled "Alpha" with one external variable, shows the manager dialog and picks up its table.
 * Tests change fields and click buttons on the Swing event thread through onEdt. They then check
 * both the table and what was serialized into the store. Dialogs opened by a button are reached
 * with clickLater followed by showing, and closeAll disposes every window so no dialog outlives
 * its test.
 */
package com.dalretec.custom.assertions.dfdl.transform.console;

import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntity;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntitySerializer;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorProperty;
import com.dalretec.custom.assertions.dfdl.transform.common.DFDLUtils;
import com.dalretec.custom.assertions.dfdl.transform.common.ResourceUtil;
import com.dalretec.policy.standin.FileKeyValueStore;
import com.dalretec.policy.standin.Host;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.NAMESPACE;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.await;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.button;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.clickLater;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.external;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.find;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.onEdt;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.saveProcessor;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.schema;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.show;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.showing;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.tunable;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The "Manage DFDL Processors" task, driven through its dialogs as the console joins them. */
class ConsoleTest {
    /**
     * JUnit gives each test a fresh directory, so the store file and schema files never carry over
     * from one test to the next.
     */
    @TempDir
    Path dir;
    private FileKeyValueStore store;
    /**
     * The manager dialog built over store; table is taken from it once, and later checks read it
     * after each dialog closes to see whether it reloaded.
     */
    private JDialog manager;
    private JTable table;

    @BeforeEach
    void openTask() throws Exception {
        store = new FileKeyValueStore(dir.resolve("kvstore.properties").toFile());
        // "beta" is saved before "Alpha", so the row order checked later comes from sorting by
        // name, not from save order.
        saveProcessor(store, "beta", true);
        saveProcessor(store, "Alpha", false, external("batch", "b"));
        manager = show(Host.consoleDialog(store));
        // The predicate accepts any table, so this is the first JTable found in the manager.
        table = find(manager, JTable.class, t -> true);
    }

    @AfterEach
    void closeAll() throws Exception {
        // Window.getWindows also lists hidden and owned dialogs, so dialogs left open by a failed
        // assertion are disposed as well.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /**
     * Queues the click on the named manager button, then waits for the properties dialog that it
     * opens.
     */
    private DFDLProcessorPropertiesDialog open(String button) throws Exception {
        clickLater(button(manager, button));
        return showing(DFDLProcessorPropertiesDialog.class);
    }

    private DFDLProcessorConfigEntity stored(String name) {
        // Reads the entity back through the same config key and serializer the dialogs use, so
        // checks see exactly what was saved.
        return DFDLProcessorConfigEntitySerializer.getInstance().deserialize(store.get(DFDLUtils.getConfigKey(name)));
    }

    private File schemaFile() throws Exception {
        // Writes the sample schema bytes to a real file so that setSchemaFile can read them as a
        // user's pick would.
        return Files.write(dir.resolve("records.bin"), schema()).toFile();
    }

    private static String text(String key) {
        // Expected texts come from the GUI bundle, so the checks follow the shown wording rather
        // than literal strings.
        return ResourceUtil.getGuiResourceBundle().getString(key);
    }

    @Test
    void taskShowsStoredProcessorsSortedByName() {
        DFDLProcessorTaskActionUI task = new DFDLProcessorTaskActionUI();
        assertEquals(text("dfdl.processor.task.name"), task.getName());
        assertNotNull(task.getIcon());
        assertEquals(text("dfdl.processor.manager.title"), manager.getTitle());
        assertEquals(2, table.getRowCount());
        // Column 1 holds the name and column 0 the enabled flag; "Alpha" was saved disabled, so
        // row 0 shows false.
        assertEquals("Alpha", table.getValueAt(0, 1));
        assertEquals(false, table.getValueAt(0, 0));
        assertEquals("beta", table.getValueAt(1, 1));
    }

    @Test
    void addSavesTheValidatedProcessorAndReloadsTheTable() throws Exception {
        DFDLProcessorPropertiesDialog dialog = open("Add");
        onEdt(() -> {
            dialog.nameField.setText("gamma");
            // A file that does not exist is picked first; the real file picked next must replace
            // it before OK is pressed.
            dialog.setSchemaFile(new File("absent"));
        });
        File schema = schemaFile();
        onEdt(() -> dialog.setSchemaFile(schema));
        onEdt(dialog.okButton::doClick);
        // The dialog is disposed only when OK accepts the input, so this wait shows the save went
        // through.
        await(() -> !dialog.isDisplayable());
        onEdt(() -> assertEquals(3, table.getRowCount()));
        // The enabled box was never touched, so a new processor is enabled by default; the schema
        // is stored byte for byte under its own key.
        assertTrue(stored("gamma").isEnabled());
        assertArrayEquals(schema(), store.get(DFDLUtils.getSchemaKey("gamma")));
    }

    @Test
    void okRefusesBadNamesMissingOversizeOrInvalidSchemas() throws Exception {
        DFDLProcessorPropertiesDialog dialog = open("Add");
        // The cases run in order on one dialog: empty name, a name with a dot, the name of the
        // existing "beta", then a valid name while no schema is chosen yet.
        String[][] cases = {{"", "processor.error.name.missing"}, {"a.b", "processor.error.name.dot"},
                {"beta", "processor.error.name.taken"}, {"gamma", "processor.error.schema.missing"}};
        for (String[] c : cases) {
            onEdt(() -> {
                dialog.nameField.setText(c[0]);
                dialog.okButton.doClick();
            });
            assertEquals(text(c[1]), dialog.errorLabel.getText());
        }
        try (RandomAccessFile oversize = new RandomAccessFile(dir.resolve("big.bin").toFile(), "rw")) {
            // 16 * 1024 * 1024 + 1 is 16,777,217 bytes, one byte over 16 MiB; setLength makes the
            // file that size without writing its content.
            oversize.setLength(16 * 1024 * 1024 + 1);
        }
        onEdt(() -> dialog.setSchemaFile(dir.resolve("big.bin").toFile()));
        // The size error appears as soon as the file is picked, before OK is pressed.
        assertEquals(text("processor.error.schema.size"), dialog.errorLabel.getText());

        File notASchema = Files.write(dir.resolve("bad.bin"), new byte[]{1, 2, 3}).toFile();
        onEdt(() -> {
            dialog.setSchemaFile(notASchema);
            dialog.okButton.doClick();
        });
        // Three bytes are no schema, so OK shows some error other than the size error.
        assertNotEquals(text("processor.error.schema.size"), dialog.errorLabel.getText());
        assertFalse(dialog.errorLabel.getText().isEmpty());
        // The dialog stays open, and nothing is stored under "gamma".
        assertTrue(dialog.isShowing());
        assertNull(store.get(DFDLUtils.getConfigKey("gamma")));
    }

    @Test
    void doubleClickEditsTheRowAndKeepsTheStoredSchema() throws Exception {
        onEdt(() -> table.setRowSelectionInterval(1, 1));
        // A synthetic click with click count 2 at (5, 5), queued so the test thread can go on to
        // wait for the edit dialog it opens.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(
                new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false)));
        DFDLProcessorPropertiesDialog dialog = showing(DFDLProcessorPropertiesDialog.class);
        assertEquals("beta", dialog.nameField.getText());
        // The name is shown but cannot be edited, so an edit keeps the processor under the same
        // key.
        assertFalse(dialog.nameField.isEditable());
        onEdt(() -> {
            dialog.enabledCheckBox.setSelected(false);
            dialog.okButton.doClick();
        });
        await(() -> !dialog.isDisplayable());
        onEdt(() -> assertEquals(false, table.getValueAt(1, 0)));
        // No file was picked in the edit, yet the stored schema is unchanged.
        assertArrayEquals(schema(), store.get(DFDLUtils.getSchemaKey("beta")));
    }

    @Test
    void advancedPropertiesAreAddedReplacedCheckedAndRemoved() throws Exception {
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        DFDLProcessorPropertiesDialog dialog = open("Edit");
        // Each entry is namespace, name, value. The first has "Alpha"'s variable name "batch" and
        // so replaces b with c; the second has a blank name; the third is a tunable.
        String[][] entries = {{NAMESPACE, "batch", "c"}, {"", " ", "x"}, {"", "maxOccursBounds", "9"}};
        for (String[] entry : entries) {
            clickLater(dialog.addPropertyButton);
            DFDLProcessorAdvancedPropertiesDialog advanced = showing(DFDLProcessorAdvancedPropertiesDialog.class);
            onEdt(() -> {
                // An empty namespace selects index 1, the tunable type; otherwise index 0, the
                // external variable.
                advanced.typeComboBox.setSelectedIndex(entry[0].isEmpty() ? 1 : 0);
                advanced.namespaceField.setText(entry[0]);
                advanced.nameField.setText(entry[1]);
                advanced.valueField.setText(entry[2]);
                advanced.okButton.doClick();
            });
            // All three advanced dialogs close, including the blank-name one; its error is shown
            // on the properties dialog instead.
            await(() -> !advanced.isDisplayable());
        }
        // The blank-name error stays on the label even after the valid third entry.
        assertEquals(text("property.error.name.missing"), dialog.errorLabel.getText());
        clickLater(dialog.addPropertyButton);
        DFDLProcessorAdvancedPropertiesDialog cancelled = showing(DFDLProcessorAdvancedPropertiesDialog.class);
        onEdt(() -> {
            cancelled.nameField.setText("dropped");
            cancelled.cancelButton.doClick();
        });
        await(() -> !cancelled.isDisplayable());
        // Exactly two entries remain: "batch" once with the new value c, and the tunable. The
        // blank-name entry and the cancelled "dropped" entry were never added.
        onEdt(() -> assertEquals(Arrays.asList(external("batch", "c"), tunable("maxOccursBounds", "9")),
                Collections.list(dialog.propertyListModel.elements())));

        onEdt(() -> {
            // Index 0 is the external variable, so only the tunable reaches the store.
            dialog.propertyList.setSelectedIndex(0);
            dialog.removePropertyButton.doClick();
            dialog.okButton.doClick();
        });
        await(() -> !dialog.isDisplayable());
        assertEquals(Collections.singletonList(tunable("maxOccursBounds", "9")), stored("Alpha").getAdvancedProperties());
    }

    @Test
    void removeDeletesTheProcessorAndCloseClosesTheTask() throws Exception {
        onEdt(() -> {
            // Selection and click share one event-thread task, so Remove acts on "beta".
            table.setRowSelectionInterval(1, 1);
            button(manager, "Remove").doClick();
        });
        assertEquals(1, table.getRowCount());
        assertNull(store.get(DFDLUtils.getConfigKey("beta")));
        // Removal deletes both the config key and the schema key.
        assertNull(store.get(DFDLUtils.getSchemaKey("beta")));
        onEdt(() -> button(manager, "Close").doClick());
        assertFalse(manager.isDisplayable());
    }

    @Test
    void entityGivesItsPropertiesDialogForEitherUiName() throws Exception {
        // An entity with no name set still gives the properties dialog under either UI name; any
        // other requested class, here JPanel, gives null.
        DFDLProcessorConfigEntity entity = new DFDLProcessorConfigEntity();
        for (String uiName : new String[]{"createDialog", "editDialog"}) {
            JDialog dialog = show(entity.getUiObject(uiName, JDialog.class));
            assertTrue(dialog instanceof DFDLProcessorPropertiesDialog);
            onEdt(((DFDLProcessorPropertiesDialog) dialog).cancelButton::doClick);
            assertFalse(dialog.isDisplayable());
        }
        assertNull(entity.getUiObject("createDialog", JPanel.class));
    }
}
