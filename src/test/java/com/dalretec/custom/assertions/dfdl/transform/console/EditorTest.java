/*
 * Runs the assertion editor through Host.editor on a worker thread while the test thread drives
 * its properties dialog. It then reads back the policy file the editor wrote and runs that policy
 * through Host.Gateway. The store holds one enabled processor, "records", and the future returned
 * by edit completes with whether the edit was accepted.
 */
package com.dalretec.custom.assertions.dfdl.transform.console;

import com.dalretec.custom.assertions.dfdl.transform.DFDLTransformationAssertion;
import com.dalretec.custom.assertions.dfdl.transform.DFDLTransformationAssertionUI;
import com.dalretec.policy.assertion.ext.CustomAssertionStatus;
import com.dalretec.policy.standin.FileKeyValueStore;
import com.dalretec.policy.standin.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.onEdt;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.saveProcessor;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The assertion's properties dialog, shown by the host stand-in's editor, and the policy it writes. */
class EditorTest {
    @TempDir
    Path dir;
    private FileKeyValueStore store;
    private File policy;

    @BeforeEach
    void setUp() throws Exception {
        store = new FileKeyValueStore(dir.resolve("kvstore.properties").toFile());
        saveProcessor(store, "records", true);
        // Only a path: the file does not exist until an accepted edit writes it, and the cancel
        // test relies on that.
        policy = dir.resolve("parse.policy").toFile();
    }

    private CompletableFuture<Boolean> edit() {
        // The editor call runs off the test thread, so the test can find and drive the dialog
        // while the call is still open.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return Host.editor(policy, Host.consoleContext(store));
            } catch (Exception e) {
                // A Supplier cannot throw checked exceptions; wrapped here, they surface from
                // get() as an ExecutionException.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void acceptedSettingsAreWrittenToThePolicyThatTheGatewayRuns() throws Exception {
        CompletableFuture<Boolean> accepted = edit();
        DFDLTransformationPropertiesDialog dialog = showing(DFDLTransformationPropertiesDialog.class);
        onEdt(() -> {
            dialog.processorComboBox.setSelectedItem("records");
            // A blank source name is refused: OK leaves the dialog showing.
            dialog.sourceField.setText(" ");
            dialog.okButton.doClick();
        });
        assertTrue(dialog.isShowing());
        onEdt(() -> {
            dialog.sourceField.setText("request");
            dialog.outputField.setText("infoset");
            // The combo holds type strings, so JSON is selected by its type, not by the enum
            // value.
            dialog.contentTypeComboBox.setSelectedItem(DFDLTransformationAssertion.OutputContentType.JSON.getType());
            dialog.okButton.doClick();
        });
        // get() waits for the editor to return; true means the edit was accepted.
        assertTrue(accepted.get());

        DFDLTransformationAssertion assertion = (DFDLTransformationAssertion) Host.readPolicy(policy);
        assertEquals("records", assertion.getProcessorName());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Host.Gateway gateway = new Host.Gateway(store)) {
            // The policy read back from the file runs on a new gateway over the same store and
            // passes plain text with status NONE.
            assertEquals(CustomAssertionStatus.NONE, gateway.run(assertion, "alice,10\n".getBytes(StandardCharsets.UTF_8), "text/plain", new PrintStream(out, true, "UTF-8")));
        }
        // The output message takes the name typed into outputField and the JSON type; printed
        // output doubles as the failure message.
        assertTrue(out.toString("UTF-8").contains("message infoset (application/json):"), out.toString("UTF-8"));
    }

    @Test
    void uiGivesTheEditorForThisAssertionOnlyAndBothIcons() {
        DFDLTransformationAssertionUI ui = new DFDLTransformationAssertionUI();
        // The lambda is a CustomAssertion whose getName gives "other", so the UI refuses an
        // assertion that is not its own.
        assertThrows(IllegalArgumentException.class, () -> ui.getEditor(() -> "other"));
        assertNotNull(ui.getSmallIcon());
        assertNotNull(ui.getLargeIcon());
    }

    @Test
    void cancelLeavesTheAssertionAsItWas() throws Exception {
        CompletableFuture<Boolean> accepted = edit();
        DFDLTransformationPropertiesDialog dialog = showing(DFDLTransformationPropertiesDialog.class);
        onEdt(() -> {
            dialog.processorComboBox.setSelectedItem("records");
            dialog.cancelButton.doClick();
        });
        assertFalse(accepted.get());
        // Cancelling returns false and leaves the policy file unwritten.
        assertFalse(policy.exists());
    }
}
