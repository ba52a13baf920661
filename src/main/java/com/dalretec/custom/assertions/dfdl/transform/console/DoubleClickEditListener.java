package com.dalretec.custom.assertions.dfdl.transform.console;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * {@link java.awt.event.MouseListener} implementation that edits the double-clicked row of the manager's table.
 */
class DoubleClickEditListener extends MouseAdapter {
    final DFDLProcessorManagerDialog dialog;

    DoubleClickEditListener(DFDLProcessorManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            dialog.doEdit();
        }
    }
}
