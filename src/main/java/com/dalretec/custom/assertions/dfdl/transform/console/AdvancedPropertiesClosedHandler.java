/*
 * Moves the result of a closed advanced-property dialog into the parent properties dialog's list
 * model. If the dialog was confirmed and the parent accepts the property, entries with the same
 * namespace plus name, and the edited original, are removed before the new property is appended.
 */
package com.dalretec.custom.assertions.dfdl.transform.console;

import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorProperty;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.List;

/**
 * {@link WindowListener} implementation for the DFDL Processor Advanced dialog to handle dialog close events.
 */
class AdvancedPropertiesClosedHandler extends WindowAdapter {
    final Window window;
    final DFDLProcessorPropertiesDialog propertiesDialog;
    final DFDLProcessorAdvancedPropertiesDialog advancedDialog;
    /**
     * The entry being edited, or null when a new property is being added.
     */
    final DFDLProcessorProperty originalPair;

    AdvancedPropertiesClosedHandler(DFDLProcessorPropertiesDialog propertiesDialog, Window window, DFDLProcessorAdvancedPropertiesDialog advancedDialog, DFDLProcessorProperty originalPair) {
        this.propertiesDialog = propertiesDialog;
        this.window = window;
        this.advancedDialog = advancedDialog;
        this.originalPair = originalPair;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // Removing this listener first means later close events of this window no longer reach it.
        window.removeWindowListener(this);
        if (advancedDialog.isConfirmed()) {
            DFDLProcessorProperty property = advancedDialog.getData();
            // A rejected property leaves the list unchanged.
            if (!propertiesDialog.validateAdvancedProperty(property)) return;

            // Collections.list copies the elements into a new list, so removing from the model
            // inside the loop does not disturb the iteration.
            List<DFDLProcessorProperty> propertyList = Collections.list(propertiesDialog.propertyListModel.elements());
            for (DFDLProcessorProperty propertyPair: propertyList) {
                if (((propertyPair.getNamespace()+propertyPair.getName()).equals(property.getNamespace()+property.getName())))
                    propertiesDialog.propertyListModel.removeElement(propertyPair);
            }

            if (originalPair != null) {
                propertiesDialog.propertyListModel.removeElement(originalPair);
            }
            propertiesDialog.propertyListModel.addElement(property);
        }

    }
}
