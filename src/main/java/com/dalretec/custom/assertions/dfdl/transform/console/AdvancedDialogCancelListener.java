package com.dalretec.custom.assertions.dfdl.transform.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * {@link ActionListener} implementation to respond to "Cancel" button on the {@link javax.swing.JDialog}.
 */
class AdvancedDialogCancelListener implements ActionListener {
    final DFDLProcessorAdvancedPropertiesDialog dialog;

    AdvancedDialogCancelListener(DFDLProcessorAdvancedPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.onCancel();
    }
}
