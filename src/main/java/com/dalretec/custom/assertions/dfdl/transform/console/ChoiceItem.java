package com.dalretec.custom.assertions.dfdl.transform.console;

/**
 * A single selectable item; its label is what {@link #toString()} shows.
 */
class ChoiceItem {
    private final String key;   // The choice id key
    private final String label; // The choice label
    private final boolean enabled;  // Whether the item will be able to be selected

    private ChoiceItem(String key, String label, boolean enabled) {
        this.key = key;
        this.label = label;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return label;
    }
}
