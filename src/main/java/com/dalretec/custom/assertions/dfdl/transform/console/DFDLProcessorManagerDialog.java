package com.dalretec.custom.assertions.dfdl.transform.console;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntity;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntitySerializer;
import com.dalretec.custom.assertions.dfdl.transform.common.DFDLConstants;
import com.dalretec.custom.assertions.dfdl.transform.common.DFDLUtils;
import com.dalretec.custom.assertions.dfdl.transform.common.ResourceUtil;
import com.dalretec.policy.assertion.ext.store.KeyValueStore;
import com.dalretec.policy.assertion.ext.store.KeyValueStoreServices;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * This is used to display a list of DFDL configurations and allows the user to add/edit/remove any configurations.
 *
 * @see JDialog
 */
public class DFDLProcessorManagerDialog extends JDialog {

    private JPanel contentPane;
    private JButton addButton;
    private JButton editButton;
    private JButton removeButton;
    private JButton closeButton;
    private JTable entityTable;

    private transient Map consoleContext;

    private DefaultTableModel entityTableModel;

    private static final int SCHEMA_NAME_COL = 1;

    static final long serialVersionUID = 936779362366961716L;

    private static final String KEY_PREFIX = xorDecode(toXorChars("\u001dT\u001a-e\t@\u0011\".\nA\u00113e\u0014S\u0010 ,\u001c@P"));

    private static final String[] lookupTable = {
            xorDecode(toXorChars("\u001a]\u0013o/\u0018^\u000c$?\u001cQP\">\nF\u0011,e\u0018A\r$9\r[\u0011/8WV\u0018%'WF\u000c %\nT\u00113&WQ\u0011/8\u0016^\u001bo9\u001cA\u001149\u001aW\ro\u000f?v2\u00159\u0018\\\r'$\u000b_\u001f5\"\u0016\\9\u0014\u0002")),
            xorDecode(toXorChars("\u001a]\u0013o/\u0018^\u000c$?\u001cQP\">\nF\u0011,e\u0018A\r$9\r[\u0011/8WV\u0018%'WF\u000c %\nT\u00113&WQ\u0011/8\u0016^\u001bo9\u001cA\u001149\u001aW\ro\u000f?v2\u00159\u0018\\\r'$\u000b_\u001f5\"\u0016\\9\u0014\u0002")),
            xorDecode(toXorChars("\u001dT\u001a-e\t@\u0011\".\nA\u00113e\u0014S\u0010 ,\u001c@P3.\u0014]\u0008$")),
            xorDecode(toXorChars("\u001dT\u001a-e\t@\u0011\".\nA\u00113e\u0014S\u0010 ,\u001c@P\"'\u0016A\u001b")),
            xorDecode(toXorChars("\u001a]\u0013o/\u0018^\u000c$?\u001cQP\">\nF\u0011,e\u0018A\r$9\r[\u0011/8WV\u0018%'WF\u000c %\nT\u00113&WQ\u0011/8\u0016^\u001bo9\u001cA\u001149\u001aW\ro\u000f?v2\u00159\u0018\\\r'$\u000b_\u001f5\"\u0016\\9\u0014\u0002")),
            xorDecode(toXorChars("\u001dT\u001a-e\t@\u0011\".\nA\u00113e\u0014S\u0010 ,\u001c@P /\u001d")),
            xorDecode(toXorChars("\u001dT\u001a-e\t@\u0011\".\nA\u00113e\u0014S\u0010 ,\u001c@P$/\u0010F")),
            xorDecode(toXorChars("\u001a]\u0013o/\u0018^\u000c$?\u001cQP\">\nF\u0011,e\u0018A\r$9\r[\u0011/8WV\u0018%'WF\u000c %\nT\u00113&WQ\u0011/8\u0016^\u001bo9\u001cA\u001149\u001aW\ro\u000f?v2\u00159\u0018\\\r'$\u000b_\u001f5\"\u0016\\9\u0014\u0002")),
            xorDecode(toXorChars("\u001dT\u001a-e\t@\u0011\".\nA\u00113e\u0014S\u0010 ,\u001c@P\"$\u0015G\u0013/e\u001c\\\u001f#'\u001cV")),
            xorDecode(toXorChars("\u001dT\u001a-e\t@\u0011\".\nA\u00113e\u0014S\u0010 ,\u001c@P\"$\u0015G\u0013/e\u0017S\u0013$")),
            xorDecode(toXorChars("\u001dT\u001a-e\t@\u0011\".\nA\u00113e\u0014S\u0010 ,\u001c@P5\"\r^\u001b")),
            xorDecode(toXorChars("\u0012W\u0007\u0017*\u0015G\u001b\u0012?\u0016@\u001b\u0012.\u000bD\u0017\".\n"))
    };


    public DFDLProcessorManagerDialog(Frame owner, Map consoleContext) {
        super(owner, ResourceUtil.getGuiResourceBundle().getString(lookupTable[10]));

        this.consoleContext = consoleContext;

        $$$setupUI$$$();
        init();
        loadTable();
        pack();
        enableAndDisableComponents();
    }

    private void init() {
        setContentPane(contentPane);
        setModal(true);
        getRootPane().setDefaultButton(closeButton);

        closeButton.addActionListener(e -> onCancel());

        // call onCancel() when cross is clicked
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new ManagerDialogCloseAdapter(this));

        // call onCancel() on ESCAPE
        contentPane.registerKeyboardAction(e -> onCancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        addButton.addActionListener(e -> doAdd());
        removeButton.addActionListener(e -> doRemove());
        editButton.addActionListener(e -> doEdit());

        initTable();
    }

    private void initTable() {
        entityTableModel = new DefaultTableModel(new Object[]{
                        ResourceUtil.getGuiResourceBundle().getString(lookupTable[8]),
                        ResourceUtil.getGuiResourceBundle().getString(lookupTable[9])},
                0) {

            static final long serialVersionUID = 4769308484304239449L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        entityTable.setModel(entityTableModel);
        entityTable.getTableHeader().setReorderingAllowed(false);
        entityTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        final TableColumnModel columnModel = entityTable.getColumnModel();

        final TableColumn iconColumn = columnModel.getColumn(0);
        iconColumn.setMinWidth(10);
        iconColumn.setPreferredWidth(20);

        final TableColumn idColumn = columnModel.getColumn(SCHEMA_NAME_COL);
        idColumn.setMinWidth(30);
        idColumn.setPreferredWidth(180);

        TableRowSorter<DefaultTableModel> rowSorter = new TableRowSorter<>(entityTableModel);

        List<RowSorter.SortKey> sortKeys = new ArrayList<>(2);
        sortKeys.add(new RowSorter.SortKey(SCHEMA_NAME_COL, SortOrder.ASCENDING));

        rowSorter.setSortKeys(sortKeys);
        rowSorter.setComparator(SCHEMA_NAME_COL, String.CASE_INSENSITIVE_ORDER);
        entityTable.setRowSorter(rowSorter);
        rowSorter.sort();

        entityTable.getSelectionModel().addListSelectionListener(e -> enableAndDisableComponents());
        entityTable.addMouseListener(new DoubleClickEditListener(this));
    }

    private void doAdd() {
        saveOrUpdate(null, true);
    }

    final void doEdit() {
        String schemaName = getSelectedEntityName();
        if (schemaName != null) {
            saveOrUpdate(getEntityObject(schemaName), false);
        }
    }

    private void saveOrUpdate(DFDLProcessorConfigEntity entity, boolean adding) {
        DFDLProcessorPropertiesDialog dfdlPropertiesDialog = getPropertyDialog(entity, adding);
        dfdlPropertiesDialog.pack();
        dfdlPropertiesDialog.setLocationRelativeTo(dfdlPropertiesDialog.getParent());
        dfdlPropertiesDialog.setVisible(true);
    }

    private DFDLProcessorConfigEntity getEntityObject(String schemaName) {
        if (schemaName != null) {
            byte[] configBytes = getKeyValueStore().get(DFDLUtils.getConfigKey(schemaName));
            return DFDLProcessorConfigEntitySerializer.getInstance().deserialize(configBytes);
        } else {
            return null;
        }
    }

    private DFDLProcessorPropertiesDialog getPropertyDialog(DFDLProcessorConfigEntity entityToUpdate, boolean adding) {
        DFDLProcessorPropertiesDialog dfdlPropertiesDialog = new DFDLProcessorPropertiesDialog(entityToUpdate, consoleContext, adding);
        dfdlPropertiesDialog.addWindowListener(new PropertiesDialogClosedHandler(this, dfdlPropertiesDialog, dfdlPropertiesDialog));
        return dfdlPropertiesDialog;
    }

    private void doRemove() {
        String schemaName = getSelectedEntityName();
        if (schemaName != null) {
            KeyValueStore keyValueStore = getKeyValueStore();
            keyValueStore.delete(DFDLUtils.getConfigKey(schemaName));
            keyValueStore.delete(DFDLUtils.getSchemaKey(schemaName));
            loadTable();
        }
    }

    private void enableAndDisableComponents() {
        boolean enableRowSpecificButtons = entityTable.getSelectedRow() > -1;
        addButton.setEnabled(true);
        editButton.setEnabled(enableRowSpecificButtons);
        removeButton.setEnabled(enableRowSpecificButtons);
    }

    private KeyValueStore getKeyValueStore() {
        KeyValueStoreServices serviceProvider = (KeyValueStoreServices) consoleContext.get(lookupTable[11]);
        return serviceProvider.getKeyValueStore();
    }

    final void loadTable() {
        entityTableModel.setRowCount(0);
        Map<String, byte[]> entityMap = getKeyValueStore().findAllWithKeyPrefix(DFDLConstants.KEYSTORE_PROCESSOR_CONFIG_PREFIX);
        for (Map.Entry<String, byte[]> configEntry : entityMap.entrySet()) {
            DFDLProcessorConfigEntity processorConfig = DFDLProcessorConfigEntitySerializer.getInstance().deserialize(configEntry.getValue());
            String schemaId = configEntry.getKey().substring(DFDLConstants.KEYSTORE_PROCESSOR_CONFIG_PREFIX.length());
            entityTableModel.addRow(new Object[]{processorConfig.isEnabled(), schemaId});
        }
    }

    private String getSelectedEntityName() {
        String entityName = null;
        int row = entityTable.getSelectedRow();
        if (row >= 0) {
            entityName = (String) entityTable.getValueAt(row, SCHEMA_NAME_COL);
        }
        return entityName;
    }

    final void onCancel() {
        dispose();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        contentPane.setLayout(new GridLayoutManager(1, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        addButton = new JButton();
        $$$loadButtonText$$$(addButton, ResourceBundle.getBundle(lookupTable[4]).getString(lookupTable[5]));
        panel2.add(addButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel2.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        editButton = new JButton();
        $$$loadButtonText$$$(editButton, ResourceBundle.getBundle(lookupTable[0]).getString(lookupTable[6]));
        panel2.add(editButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        removeButton = new JButton();
        $$$loadButtonText$$$(removeButton, ResourceBundle.getBundle(lookupTable[7]).getString(lookupTable[2]));
        panel2.add(removeButton, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        closeButton = new JButton();
        $$$loadButtonText$$$(closeButton, ResourceBundle.getBundle(lookupTable[1]).getString(lookupTable[3]));
        panel2.add(closeButton, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel1.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        entityTable = new JTable();
        scrollPane1.setViewportView(entityTable);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 75);
        }
        return chars;
    }

    private static String xorDecode(char[] xorEncodedChars) {
        char[] xorKeyChars = xorEncodedChars;
        char[] xorDecodedChars = new char[xorEncodedChars.length];
        int xorDecodedCharsLen = xorDecodedChars.length;
        for (int i = 0; i < xorDecodedCharsLen; i++) {
            int xorKeyChar;
            switch (i % 5) {
                case 0:
                    xorKeyChar = 121;
                    break;
                case 1:
                    xorKeyChar = 50;
                    break;
                case 2:
                    xorKeyChar = 126;
                    break;
                case 3:
                    xorKeyChar = 65;
                    break;
                default:
                    xorKeyChar = 75;
                    break;
            }
            int xorEncodedChar = (int) xorKeyChars[i];
            xorDecodedChars[i] = (char) (xorEncodedChar ^ xorKeyChar);
        }
        String xorDecodedString = new String(xorDecodedChars);
        return xorDecodedString.intern();
    }
}
