/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext.action;

import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

public interface CustomTaskActionUI {
    String getName();

    String getDescription();

    ImageIcon getIcon();

    JDialog getDialog(Frame owner);
}
