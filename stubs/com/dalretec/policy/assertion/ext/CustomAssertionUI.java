/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext;

import javax.swing.ImageIcon;

public interface CustomAssertionUI {
    AssertionEditor getEditor(CustomAssertion assertion);

    ImageIcon getSmallIcon();

    ImageIcon getLargeIcon();
}
