package com.dalretec.custom.assertions.dfdl.transform.console;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * {@link WindowListener} implementation that allows to close {@link JDialog}s via X button.
 */
class ManagerDialogCloseAdapter extends WindowAdapter {
    final DFDLProcessorManagerDialog dialog;

    ManagerDialogCloseAdapter(DFDLProcessorManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.onCancel();
    }
}
