/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext;

public interface AssertionEditor {
    /** Shows the editor modally. */
    void edit();

    void addEditListener(EditListener listener);

    /** How the host learns whether the edit was accepted or cancelled. */
    interface EditListener {
        void onEditAccepted(Object source, Object bean);

        void onEditCancelled(Object source, Object bean);
    }
}
