/*
 * Handles the properties dialog closing: it detaches itself from the watched window, closes the
 * properties dialog, and reloads the manager's table only when that dialog was confirmed.
 */
package com.dalretec.custom.assertions.dfdl.transform.console;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * {@link WindowListener} implementation for the DFDL Processor Properties dialog to handle dialog close events.
 */
class PropertiesDialogClosedHandler extends WindowAdapter {
    final Window window;
    final DFDLProcessorPropertiesDialog propertiesDialog;
    final DFDLProcessorManagerDialog manager;

    PropertiesDialogClosedHandler(DFDLProcessorManagerDialog manager, Window window, DFDLProcessorPropertiesDialog propertiesDialog) {
        this.manager = manager;
        this.window = window;
        this.propertiesDialog = propertiesDialog;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // Later close events of this window no longer reach this handler.
        window.removeWindowListener(this);
        propertiesDialog.close();
        if (propertiesDialog.isConfirmed()) {
            // A cancelled dialog leaves the table as it was.
            manager.loadTable();
        }
    }
}
