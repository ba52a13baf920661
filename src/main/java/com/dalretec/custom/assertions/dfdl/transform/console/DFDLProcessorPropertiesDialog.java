/*
 * Modal editor for one stored DFDL processor. The constructor copies the entity's name, enabled
 * flag, schema file name and advanced properties into the fields and the list model; the name is
 * editable only when adding. Browse reads a chosen schema file into memory, and the property
 * buttons open DFDLProcessorAdvancedPropertiesDialog. On OK the inputs are checked, the entity is
 * updated and serialized, and the gateway validates the schema with those settings through the
 * custom extension interface; only then are the config and the schema written to the key-value
 * store under the processor's two keys. The static helpers for resource text, grid cells, button
 * rows and cancel-on-close are shared with the other console dialogs.
 */
package com.dalretec.custom.assertions.dfdl.transform.console;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntity;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntitySerializer;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorCustomExtensionInterface;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorProperty;
import com.dalretec.custom.assertions.dfdl.transform.common.DFDLConstants;
import com.dalretec.custom.assertions.dfdl.transform.common.DFDLUtils;
import com.dalretec.custom.assertions.dfdl.transform.common.ResourceUtil;
import com.dalretec.policy.assertion.ext.cei.CustomExtensionInterfaceFinder;
import com.dalretec.policy.assertion.ext.store.KeyValueStore;
import com.dalretec.policy.assertion.ext.store.KeyValueStoreServices;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Adds or edits one DFDL processor: its name, enabled flag, precompiled schema and advanced properties.
 * On OK the gateway checks that the schema loads with these settings before they are saved.
 */
public class DFDLProcessorPropertiesDialog extends JDialog {
    static final long serialVersionUID = -3027429471720315218L;

    private JPanel contentPane;
    JTextField nameField;
    JCheckBox enabledCheckBox;
    JTextField schemaField;
    JButton browseButton;
    JList<DFDLProcessorProperty> propertyList;
    JButton addPropertyButton;
    JButton editPropertyButton;
    JButton removePropertyButton;
    JLabel errorLabel;
    JButton okButton;
    JButton cancelButton;

    /**
     * Working copy of the advanced properties. Edits to the list change only this model, and the
     * entity's list is replaced by a copy of it on OK.
     */
    final DefaultListModel<DFDLProcessorProperty> propertyListModel = new DefaultListModel<>();

    /**
     * Supplies the KeyValueStoreServices and the CustomExtensionInterfaceFinder under their
     * CONSOLE_CONTEXT_KEY entries; only onOk reads it.
     */
    private transient Map consoleContext;
    private final DFDLProcessorConfigEntity entity;
    /**
     * True for a new processor. In that case the name is editable, the enabled box starts checked,
     * the name must be unused in the store, and a schema file must be chosen in this dialog.
     */
    private final boolean adding;
    /**
     * Bytes of the schema file chosen with Browse. It stays null until a file is chosen; when
     * editing, onOk then falls back to the stored schema.
     */
    private byte[] schemaBytes;
    private boolean confirmed;

    public DFDLProcessorPropertiesDialog() {
        this(null, null, false);
    }

    public DFDLProcessorPropertiesDialog(DFDLProcessorConfigEntity entity, Map consoleContext, boolean adding) {
        super((Frame) null, text("processor.properties.title"), true);
        // A null entity is replaced by an empty one, so the fields and onOk always have an object
        // to read and update.
        this.entity = entity == null ? new DFDLProcessorConfigEntity() : entity;
        this.consoleContext = consoleContext;
        this.adding = adding;

        $$$setupUI$$$();
        init();
        nameField.setText(this.entity.getEntityName());
        nameField.setEditable(adding);
        // A new processor starts enabled; an edited one shows its stored flag.
        enabledCheckBox.setSelected(adding || this.entity.isEnabled());
        // Only the schema file name is shown here; the bytes live in schemaBytes or in the store.
        schemaField.setText(this.entity.getSchema());
        if (this.entity.getAdvancedProperties() != null) {
            this.entity.getAdvancedProperties().forEach(propertyListModel::addElement);
        }
    }

    private void init() {
        setContentPane(contentPane);
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(e -> onOk());
        cancelButton.addActionListener(e -> onCancel());

        // call onCancel() when cross is clicked or on ESCAPE
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new PropertiesDialogCloseAdapter(this));
        contentPane.registerKeyboardAction(e -> onCancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        browseButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                setSchemaFile(chooser.getSelectedFile());
            }
        });
        addPropertyButton.addActionListener(e -> editProperty(null));
        editPropertyButton.addActionListener(e -> {
            if (propertyList.getSelectedValue() != null) {
                editProperty(propertyList.getSelectedValue());
            }
        });
        // With nothing selected the value is null, which matches no element, so nothing is
        // removed.
        removePropertyButton.addActionListener(e -> propertyListModel.removeElement(propertyList.getSelectedValue()));

        propertyList.setModel(propertyListModel);
        propertyList.setCellRenderer(new DefaultListCellRenderer() {
            static final long serialVersionUID = 2300466152311474962L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
                // Each row shows the resource text for the type, then the property's getFQName
                // result and its value, in the form "type: name = value".
                DFDLProcessorProperty property = (DFDLProcessorProperty) value;
                String type = text(property.getType() == DFDLProcessorProperty.EXTERNAL_PROPERTY ? "property.type.external" : "property.type.tunable");
                return super.getListCellRendererComponent(list, type + ": " + property.getFQName() + " = " + property.getValue(), index, selected, focused);
            }
        });
    }

    void setSchemaFile(File file) {
        // The size limit is checked before reading, so an oversized file is never loaded, and the
        // previous schema and field text stay as they were.
        if (!check(file.length() <= DFDLConstants.MAX_PARSER_FILE_SIZE_BYTES, text("processor.error.schema.size"))) {
            return;
        }
        try {
            schemaBytes = Files.readAllBytes(file.toPath());
            schemaField.setText(file.getName());
        } catch (IOException e) {
            check(false, e.toString());
        }
    }

    private void editProperty(DFDLProcessorProperty original) {
        DFDLProcessorAdvancedPropertiesDialog dialog = new DFDLProcessorAdvancedPropertiesDialog(this, original);
        // The dialog is modal, so setVisible blocks until it closes. The handler has to be
        // attached before that call so that it sees the closing.
        dialog.addWindowListener(new AdvancedPropertiesClosedHandler(this, dialog, dialog, original));
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Returns false and shows the error when the name is null or blank.
     */
    boolean validateAdvancedProperty(DFDLProcessorProperty property) {
        return check(property.getName() != null && !property.getName().trim().isEmpty(), text("property.error.name.missing"));
    }

    private void onOk() {
        String name = nameField.getText().trim();
        // The store is fetched before the checks because the taken-name check reads it.
        KeyValueStore store = ((KeyValueStoreServices) consoleContext.get(KeyValueStoreServices.CONSOLE_CONTEXT_KEY)).getKeyValueStore();
        // The checks short-circuit, so only the first failing one shows its message. The
        // taken-name check runs only when adding, because an edited processor keeps its own key.
        if (!check(!name.isEmpty(), text("processor.error.name.missing"))
                || !check(name.indexOf('.') < 0, text("processor.error.name.dot"))
                || !check(!adding || store.get(DFDLUtils.getConfigKey(name)) == null, text("processor.error.name.taken"))) {
            return;
        }
        // A newly chosen file wins. When editing with no new file, the schema stored under this
        // name is used. When adding with no file, the schema stays null and the next check stops.
        byte[] schema = (schemaBytes == null && !adding) ? store.get(DFDLUtils.getSchemaKey(name)) : schemaBytes;
        if (!check(schema != null, text("processor.error.schema.missing"))) {
            return;
        }
        // The entity is updated before the gateway check, so when that check fails it already
        // holds the entered values even though nothing has been stored.
        entity.setEntityName(name);
        entity.setEnabled(enabledCheckBox.isSelected());
        entity.setSchema(schemaField.getText());
        entity.setAdvancedProperties(Collections.list(propertyListModel.elements()));
        byte[] data = DFDLProcessorConfigEntitySerializer.getInstance().serialize(entity);

        CustomExtensionInterfaceFinder finder = (CustomExtensionInterfaceFinder) consoleContext.get(CustomExtensionInterfaceFinder.CONSOLE_CONTEXT_KEY);
        // The gateway loads the schema with the serialized settings. An empty array means the
        // schema loaded; otherwise the messages are joined with "; " into the error label.
        String[] errors = finder.getExtensionInterface(DFDLProcessorCustomExtensionInterface.class).validateSchema(schema, data);
        if (!check(errors.length == 0, String.join("; ", errors))) {
            return;
        }
        // Both entries are written only after every check has passed: config first, then schema,
        // under the two keys derived from the same name.
        store.saveOrUpdate(DFDLUtils.getConfigKey(name), data);
        store.saveOrUpdate(DFDLUtils.getSchemaKey(name), schema);
        // Set before close, so a caller that reads isConfirmed after the dialog is disposed sees
        // true.
        confirmed = true;
        close();
    }

    // Shows the error when the condition fails
    private boolean check(boolean condition, String error) {
        // The label keeps only the latest error, and pack resizes the dialog so a longer message
        // is not cut off. A later success leaves the old text in place.
        if (!condition) {
            errorLabel.setText(error);
            pack();
        }
        return condition;
    }

    boolean isConfirmed() {
        return confirmed;
    }

    final void close() {
        dispose();
    }

    final void onCancel() {
        confirmed = false;
        close();
    }

    /**
     * Calls onCancel when the window's cross is clicked or on ESCAPE.
     */
    static void cancelOnCloseOrEscape(JDialog dialog, JComponent contentPane, Runnable onCancel) {
        // Without DO_NOTHING_ON_CLOSE the window would also hide itself; here only onCancel
        // decides. Escape works while focus is anywhere inside the content pane.
        dialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancel.run();
            }
        });
        contentPane.registerKeyboardAction(e -> onCancel.run(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Every label and message of the console dialogs is looked up here by key in the GUI resource
     * bundle.
     */
    static String text(String key) {
        return ResourceUtil.getGuiResourceBundle().getString(key);
    }

    static GridConstraints cell(int row, int column, int columnSpan, int fill, boolean grow) {
        // Row span is always 1 and the anchor is west. Horizontally a cell can always shrink and
        // grow, and grow adds WANT_GROW. Vertically a cell is fixed unless grow is set, in which
        // case it takes the same policy. For example, the property list, placed with grow true and
        // FILL_BOTH, takes spare width and height, while a text field placed with grow false keeps
        // its preferred height.
        int policy = GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | (grow ? GridConstraints.SIZEPOLICY_WANT_GROW : 0);
        return new GridConstraints(row, column, 1, columnSpan, GridConstraints.ANCHOR_WEST, fill, policy, grow ? policy : GridConstraints.SIZEPOLICY_FIXED, null, null, null);
    }

    /**
     * Builds the layout in the way of the GUI designer's generated code.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        // Seven rows by three columns: labels, fields, and a third column for Browse and the
        // property buttons. The property list spans two columns in row 4, and the error label and
        // the button row span all three.
        contentPane.setLayout(new GridLayoutManager(7, 3, new Insets(10, 10, 10, 10), -1, -1, false, false));
        contentPane.add(new JLabel(text("processor.properties.name")), cell(0, 0, 1, GridConstraints.FILL_NONE, false));
        nameField = new JTextField(20);
        contentPane.add(nameField, cell(0, 1, 2, GridConstraints.FILL_HORIZONTAL, false));
        enabledCheckBox = new JCheckBox(text("processor.properties.enabled"));
        contentPane.add(enabledCheckBox, cell(1, 1, 2, GridConstraints.FILL_NONE, false));
        contentPane.add(new JLabel(text("processor.properties.schema")), cell(2, 0, 1, GridConstraints.FILL_NONE, false));
        schemaField = new JTextField(20);
        schemaField.setEditable(false);
        contentPane.add(schemaField, cell(2, 1, 1, GridConstraints.FILL_HORIZONTAL, false));
        browseButton = new JButton(text("processor.properties.browse"));
        contentPane.add(browseButton, cell(2, 2, 1, GridConstraints.FILL_HORIZONTAL, false));
        contentPane.add(new JLabel(text("processor.properties.advanced")), cell(3, 0, 3, GridConstraints.FILL_NONE, false));
        propertyList = new JList<>();
        final JScrollPane scrollPane1 = new JScrollPane(propertyList);
        contentPane.add(scrollPane1, cell(4, 0, 2, GridConstraints.FILL_BOTH, true));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(panel1, cell(4, 2, 1, GridConstraints.FILL_BOTH, false));
        addPropertyButton = new JButton(text("button.add"));
        panel1.add(addPropertyButton, cell(0, 0, 1, GridConstraints.FILL_HORIZONTAL, false));
        editPropertyButton = new JButton(text("button.edit"));
        panel1.add(editPropertyButton, cell(1, 0, 1, GridConstraints.FILL_HORIZONTAL, false));
        removePropertyButton = new JButton(text("button.remove"));
        panel1.add(removePropertyButton, cell(2, 0, 1, GridConstraints.FILL_HORIZONTAL, false));
        // The growing spacer in the last row takes the spare height, which keeps the three buttons
        // at the top beside the list.
        panel1.add(new Spacer(), cell(3, 0, 1, GridConstraints.FILL_VERTICAL, true));
        errorLabel = new JLabel();
        contentPane.add(errorLabel, cell(5, 0, 3, GridConstraints.FILL_HORIZONTAL, false));
        contentPane.add(buttonPanel(okButton = new JButton(text("button.ok")), cancelButton = new JButton(text("button.cancel"))),
                cell(6, 0, 3, GridConstraints.FILL_BOTH, false));
    }

    /**
     * @return a row of a spacer followed by the two buttons.
     * @noinspection ALL
     */
    static JPanel buttonPanel(JButton okButton, JButton cancelButton) {
        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // The spacer in column 0 wants to grow and takes the spare width, pushing OK and Cancel to
        // the right.
        panel.add(new Spacer(), cell(0, 0, 1, GridConstraints.FILL_HORIZONTAL, true));
        panel.add(okButton, cell(0, 1, 1, GridConstraints.FILL_HORIZONTAL, false));
        panel.add(cancelButton, cell(0, 2, 1, GridConstraints.FILL_HORIZONTAL, false));
        return panel;
    }
}
