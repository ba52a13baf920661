/*
 * Assertion editor for DFDLTransformationAssertion. edit fills the processor box from the
 * processor config keys in the key-value store, loads the assertion's current values into the
 * fields and shows the modal dialog. Because the dialog is modal, edit blocks until it closes, so
 * listeners must be added before edit is called. OK requires a processor, a source and an output,
 * writes the fields into the same assertion object and calls onEditAccepted on each listener.
 * Cancel, closing the window or Escape call onEditCancelled instead. Both paths dispose the
 * dialog.
 */
package com.dalretec.custom.assertions.dfdl.transform.console;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.dalretec.custom.assertions.dfdl.transform.DFDLTransformationAssertion;
import com.dalretec.custom.assertions.dfdl.transform.common.DFDLConstants;
import com.dalretec.custom.assertions.dfdl.transform.common.DFDLUtils;
import com.dalretec.policy.assertion.ext.AssertionEditor;
import com.dalretec.policy.assertion.ext.store.KeyValueStoreServices;

import java.awt.Frame;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import static com.dalretec.custom.assertions.dfdl.transform.console.DFDLProcessorPropertiesDialog.cell;
import static com.dalretec.custom.assertions.dfdl.transform.console.DFDLProcessorPropertiesDialog.text;

/**
 * The properties dialog of the DFDL Transformation assertion.
 */
public class DFDLTransformationPropertiesDialog extends JDialog implements AssertionEditor {
    static final long serialVersionUID = -1719574010573232941L;

    private JPanel contentPane;
    JComboBox<String> processorComboBox;
    JComboBox<DFDLTransformationAssertion.Operation> operationComboBox;
    JTextField sourceField;
    JTextField outputField;
    JComboBox<String> contentTypeComboBox;
    JLabel errorLabel;
    JButton okButton;
    JButton cancelButton;

    private final transient DFDLTransformationAssertion assertion;
    private final transient Map consoleContext;
    /**
     * Notified in the order they were added, once per dialog, by either onOk or onCancel.
     */
    private final transient List<EditListener> editListeners = new ArrayList<>();

    public DFDLTransformationPropertiesDialog(DFDLTransformationAssertion assertion, Map consoleContext) {
        super((Frame) null, text("transformation.title"), true);
        this.assertion = assertion;
        this.consoleContext = consoleContext;

        $$$setupUI$$$();
        setContentPane(contentPane);
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(e -> onOk());
        cancelButton.addActionListener(e -> onCancel());

        DFDLProcessorPropertiesDialog.cancelOnCloseOrEscape(this, contentPane, this::onCancel);
    }

    @Override
    public void addEditListener(EditListener listener) {
        editListeners.add(listener);
    }

    @Override
    public void edit() {
        KeyValueStoreServices services = (KeyValueStoreServices) consoleContext.get(KeyValueStoreServices.CONSOLE_CONTEXT_KEY);
        // The TreeSet sorts the config keys, so processors are listed in key order. Each key is
        // reduced to the processor name that the assertion stores.
        for (String key : new TreeSet<>(services.getKeyValueStore().findAllWithKeyPrefix(DFDLConstants.KEYSTORE_PROCESSOR_CONFIG_PREFIX).keySet())) {
            processorComboBox.addItem(DFDLUtils.getProcessorNameFromKey(key));
        }
        // The first name added becomes the selection on its own. A name that is not among the
        // stored processors leaves that selection in place, because this combo box is not
        // editable.
        processorComboBox.setSelectedItem(assertion.getProcessorName());
        operationComboBox.setSelectedItem(assertion.getOperation());
        sourceField.setText(assertion.getSourceVar());
        outputField.setText(assertion.getOutputVar());
        // The content-type box is editable, so a custom type saved earlier shows in its text field
        // even though it is not one of the presets.
        contentTypeComboBox.setSelectedItem(assertion.getOutputContentType());
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    private void onOk() {
        String processor = (String) processorComboBox.getSelectedItem();
        // With no stored processors the selection is null. Blank source or output names are
        // rejected as well, while the content type is not checked.
        if (processor == null || sourceField.getText().trim().isEmpty() || outputField.getText().trim().isEmpty()) {
            errorLabel.setText(text("transformation.error.missing"));
            pack();
            return;
        }
        // Fields are written only after the check passes, so a rejected OK leaves the assertion
        // unchanged.
        assertion.setProcessorName(processor);
        assertion.setOperation((DFDLTransformationAssertion.Operation) operationComboBox.getSelectedItem());
        assertion.setSourceVar(sourceField.getText().trim());
        assertion.setOutputVar(outputField.getText().trim());
        // The editor's text is read rather than the selected item, so a typed type is taken even
        // if it was never confirmed with Enter; for example, typing " text/csv " saves "text/csv".
        assertion.setOutputContentType(String.valueOf(contentTypeComboBox.getEditor().getItem()).trim());
        // Listeners run before dispose, while the dialog they are given is still open.
        editListeners.forEach(listener -> listener.onEditAccepted(this, assertion));
        dispose();
    }

    private void onCancel() {
        editListeners.forEach(listener -> listener.onEditCancelled(this, assertion));
        dispose();
    }

    /**
     * Builds the layout in the way of the GUI designer's generated code.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        // Seven rows of label and field. Row 5 holds the error label and row 6 the button panel,
        // both spanning the two columns.
        contentPane.setLayout(new GridLayoutManager(7, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        contentPane.add(new JLabel(text("transformation.processor")), cell(0, 0, 1, GridConstraints.FILL_NONE, false));
        processorComboBox = new JComboBox<>();
        contentPane.add(processorComboBox, cell(0, 1, 1, GridConstraints.FILL_HORIZONTAL, true));
        contentPane.add(new JLabel(text("transformation.operation")), cell(1, 0, 1, GridConstraints.FILL_NONE, false));
        // Built from values(), so the box's items are the enum constants themselves and
        // getSelectedItem can be cast back to Operation.
        operationComboBox = new JComboBox<>(DFDLTransformationAssertion.Operation.values());
        contentPane.add(operationComboBox, cell(1, 1, 1, GridConstraints.FILL_HORIZONTAL, true));
        contentPane.add(new JLabel(text("transformation.source")), cell(2, 0, 1, GridConstraints.FILL_NONE, false));
        sourceField = new JTextField(25);
        contentPane.add(sourceField, cell(2, 1, 1, GridConstraints.FILL_HORIZONTAL, true));
        contentPane.add(new JLabel(text("transformation.output")), cell(3, 0, 1, GridConstraints.FILL_NONE, false));
        outputField = new JTextField(25);
        contentPane.add(outputField, cell(3, 1, 1, GridConstraints.FILL_HORIZONTAL, true));
        contentPane.add(new JLabel(text("transformation.contentType")), cell(4, 0, 1, GridConstraints.FILL_NONE, false));
        contentTypeComboBox = new JComboBox<>();
        for (DFDLTransformationAssertion.OutputContentType type : DFDLTransformationAssertion.OutputContentType.values()) {
            contentTypeComboBox.addItem(type.getType());
        }
        contentTypeComboBox.setEditable(true);
        contentPane.add(contentTypeComboBox, cell(4, 1, 1, GridConstraints.FILL_HORIZONTAL, true));
        errorLabel = new JLabel();
        contentPane.add(errorLabel, cell(5, 0, 2, GridConstraints.FILL_HORIZONTAL, false));
        contentPane.add(DFDLProcessorPropertiesDialog.buttonPanel(okButton = new JButton(text("button.ok")), cancelButton = new JButton(text("button.cancel"))),
                cell(6, 0, 2, GridConstraints.FILL_BOTH, false));
    }
}
