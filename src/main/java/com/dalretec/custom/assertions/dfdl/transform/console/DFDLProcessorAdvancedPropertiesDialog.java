/*
 * Modal dialog for one advanced processor property: its kind (external variable or tunable),
 * namespace, name and value. The constructor builds the layout and wires OK, Cancel, window close
 * and Escape. It then copies an existing property into the fields, or leaves them empty when given
 * null. OK sets confirmed before disposing, while closing the window or pressing Escape runs
 * onCancel, which clears it. Afterwards isConfirmed tells which way the dialog ended, and getData
 * builds a new property from the fields.
 */
package com.dalretec.custom.assertions.dfdl.transform.console;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorProperty;

import java.awt.Dialog;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import static com.dalretec.custom.assertions.dfdl.transform.console.DFDLProcessorPropertiesDialog.cell;
import static com.dalretec.custom.assertions.dfdl.transform.console.DFDLProcessorPropertiesDialog.text;

/**
 * Adds or edits one advanced property of a DFDL processor: an external variable or a Daffodil tunable.
 */
class DFDLProcessorAdvancedPropertiesDialog extends JDialog {
    static final long serialVersionUID = 5818002316797651402L;

    private JPanel contentPane;
    JComboBox<String> typeComboBox;
    JTextField namespaceField;
    JTextField nameField;
    JTextField valueField;
    JButton okButton;
    JButton cancelButton;

    private boolean confirmed;

    DFDLProcessorAdvancedPropertiesDialog(Dialog owner, DFDLProcessorProperty property) {
        super(owner, text("property.title"), true);

        $$$setupUI$$$();
        setContentPane(contentPane);
        getRootPane().setDefaultButton(okButton);
        // Index 0 is the external-variable entry, so only that kind keeps the namespace field
        // enabled. The listener is added before the fields are filled so that selecting a tunable
        // below also disables the field.
        typeComboBox.addActionListener(e -> namespaceField.setEnabled(typeComboBox.getSelectedIndex() == 0));
        okButton.addActionListener(e -> {
            confirmed = true;
            dispose();
        });
        cancelButton.addActionListener(new AdvancedDialogCancelListener(this));

        DFDLProcessorPropertiesDialog.cancelOnCloseOrEscape(this, contentPane, this::onCancel);

        // Null means a new property: the fields stay empty and the type stays at index 0, the
        // external variable.
        if (property != null) {
            // Any type other than EXTERNAL_PROPERTY is shown as a tunable, at index 1.
            typeComboBox.setSelectedIndex(property.getType() == DFDLProcessorProperty.EXTERNAL_PROPERTY ? 0 : 1);
            namespaceField.setText(property.getNamespace());
            nameField.setText(property.getName());
            valueField.setText(property.getValue());
        }
    }

    boolean isConfirmed() {
        return confirmed;
    }

    final void onCancel() {
        confirmed = false;
        dispose();
    }

    /**
     * @return the property as entered; an external variable without a namespace, or a tunable, has none.
     */
    DFDLProcessorProperty getData() {
        // The name and namespace are trimmed, but the value is kept exactly as typed. The
        // namespace is dropped for a tunable even if the disabled field still holds text, and a
        // blank one becomes null: "  " trims to "" and yields no namespace.
        boolean external = typeComboBox.getSelectedIndex() == 0;
        String namespace = namespaceField.getText().trim();
        return new DFDLProcessorProperty(external ? DFDLProcessorProperty.EXTERNAL_PROPERTY : DFDLProcessorProperty.TUNABLE_PROPERTY,
                nameField.getText().trim(), external && !namespace.isEmpty() ? namespace : null, valueField.getText());
    }

    /**
     * Builds the layout in the way of the GUI designer's generated code.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        // Five rows with a label column and a field column; the last row spans both columns for
        // the OK and Cancel buttons.
        contentPane.setLayout(new GridLayoutManager(5, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        contentPane.add(new JLabel(text("property.type")), cell(0, 0, 1, GridConstraints.FILL_NONE, false));
        // The order of these two entries fixes the indexes 0 (external) and 1 (tunable) that the
        // constructor, the type listener and getData rely on.
        typeComboBox = new JComboBox<>(new String[]{text("property.type.external"), text("property.type.tunable")});
        contentPane.add(typeComboBox, cell(0, 1, 1, GridConstraints.FILL_HORIZONTAL, false));
        contentPane.add(new JLabel(text("property.namespace")), cell(1, 0, 1, GridConstraints.FILL_NONE, false));
        namespaceField = new JTextField(25);
        contentPane.add(namespaceField, cell(1, 1, 1, GridConstraints.FILL_HORIZONTAL, true));
        contentPane.add(new JLabel(text("property.name")), cell(2, 0, 1, GridConstraints.FILL_NONE, false));
        nameField = new JTextField(25);
        contentPane.add(nameField, cell(2, 1, 1, GridConstraints.FILL_HORIZONTAL, true));
        contentPane.add(new JLabel(text("property.value")), cell(3, 0, 1, GridConstraints.FILL_NONE, false));
        valueField = new JTextField(25);
        contentPane.add(valueField, cell(3, 1, 1, GridConstraints.FILL_HORIZONTAL, true));
        contentPane.add(DFDLProcessorPropertiesDialog.buttonPanel(okButton = new JButton(text("button.ok")), cancelButton = new JButton(text("button.cancel"))),
                cell(4, 0, 2, GridConstraints.FILL_BOTH, false));
    }
}
