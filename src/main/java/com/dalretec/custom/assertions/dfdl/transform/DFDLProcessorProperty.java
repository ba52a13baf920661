/*
 * Holds one serializable processor property as a type code, name, optional namespace and value,
 * with equality over all four fields. getFQName joins namespace and name through a format pattern
 * that the two static helpers decode once at class load, and falls back to the bare name when no
 * namespace is set.
 */
package com.dalretec.custom.assertions.dfdl.transform;

import java.io.Serializable;
import java.util.Objects;

public class DFDLProcessorProperty implements Serializable {
    /**
     * Changing this value stops Java serialization from reading entities stored earlier that hold
     * these properties.
     */
    private static final long serialVersionUID = -684979447075467710L;

    /**
     * Neither the constructor nor setType limits this to the constants below; the no-argument
     * constructor leaves it 0.
     */
    private int type;
    private String name;
    private String namespace;
    private String value;

    public static final int EXTERNAL_PROPERTY   = 1;
    public static final int TUNABLE_PROPERTY    = 2;

    /**
     * Receives namespace, then name, as its format arguments.
     */
    private static final String fqNameFormat = xorDecode(toXorChars("`=\rL\\h"));

    public DFDLProcessorProperty() {
    }

    public DFDLProcessorProperty(int type, String name, String namespace, String value) {
        this.type = type;
        this.name = name;
        this.namespace = namespace;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getFQName() {
        // A null namespace yields the bare name; an empty namespace still goes through the format.
        return (namespace != null)? String.format(fqNameFormat, namespace, name): name;
    }

    public String getValue() {
        return value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DFDLProcessorProperty)) return false;

        final DFDLProcessorProperty prop = (DFDLProcessorProperty)o;

        // A property with the same name but a different value is unequal; two null fields count as
        // equal.
        return getType() == prop.getType()
                && Objects.equals(getName(), prop.getName())
                && Objects.equals(getNamespace(), prop.getNamespace())
                && Objects.equals(getValue(), prop.getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), getName(), getNamespace(), getValue());
    }

    //<editor-fold desc="String obfuscation">
    static private char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length < 2) {
            // Only strings shorter than two characters get this extra XOR; the six-character
            // format literal skips it.
            result[0] = (char)(result[0] ^ (char)121);
        }
        return result;
    }

    // XORs each character with a five-entry key that repeats by position
    static private String xorDecode(char[] chars) {
        char[] xorchars = chars;
        for (int idx=0; idx<xorchars.length; idx++) {
            int key;
            // The key cycles by position: indexes 0 and 5 both use 27, and index 1 uses 24.
            switch (idx % 5) {
                case 0: key = 27; break;
                case 1: key = 24; break;
                case 2: key = 126; break;
                case 3: key = 49; break;
                default: key = 121; break;
            }
            // Writes into the fresh array from toCharArray, so the source literal is untouched.
            xorchars[idx] = (char)(xorchars[idx] ^ key);
        }
        return new String(xorchars).intern();
    }
    //</editor-fold>
}
