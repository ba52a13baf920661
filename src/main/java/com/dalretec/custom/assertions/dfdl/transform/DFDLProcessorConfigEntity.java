package com.dalretec.custom.assertions.dfdl.transform;

import com.dalretec.custom.assertions.dfdl.transform.console.DFDLProcessorPropertiesDialog;
import com.dalretec.policy.assertion.ext.entity.CustomEntityDescriptor;
import com.dalretec.policy.assertion.ext.entity.CustomReferenceEntities;
import com.dalretec.policy.assertion.ext.entity.CustomReferenceEntitiesSupport;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import javax.swing.JDialog;

@SuppressWarnings("ALL")
public class DFDLProcessorConfigEntity implements CustomReferenceEntities, CustomEntityDescriptor, Serializable {
    private static final String ENTITY_TYPE = xorDecode(toXorChars("r;Pbtf/[mne.[|"));
    private static final long serialVersionUID = -684979447075467710L;

    private String entityName;
    private boolean enabled;
    private String schema;
    private List<DFDLProcessorProperty> advancedProperties;

    private CustomReferenceEntitiesSupport entitiesSupport = new CustomReferenceEntitiesSupport();

    public DFDLProcessorConfigEntity() {
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public List<DFDLProcessorProperty> getAdvancedProperties() {
        return advancedProperties;
    }

    public void setAdvancedProperties(List<DFDLProcessorProperty> advancedProperties) {
        this.advancedProperties = advancedProperties;
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityName, enabled, schema, advancedProperties);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DFDLProcessorConfigEntity)) return false;

        final DFDLProcessorConfigEntity entity = (DFDLProcessorConfigEntity) other;
        return Objects.equals(entityName, entity.entityName)
                && enabled == entity.enabled
                && Objects.equals(schema, entity.schema)
                && Objects.equals(advancedProperties, entity.advancedProperties);
    }

    @Override
    public <R> R getProperty(String propertyName, Class<R> resultClass) {
        if (propertyName == null) {
            throw new IllegalArgumentException(obfuscatedStrings[4]);
        }
        if (resultClass == null) {
            throw new IllegalArgumentException(obfuscatedStrings[5]);
        }
        if (resultClass.equals(String.class)) {
            return (R)getStringProperty(propertyName);
        }
        return null;
    }

    private String getStringProperty(String propertyName) {
        if (propertyName.equals(obfuscatedStrings[7])) {
            return entityName;
        }
        if (propertyName.equals(obfuscatedStrings[8])) {
            return obfuscatedStrings[6];
        }
        return null;
    }


    @Override
    public <R> R getUiObject(String method, Class<R> type) {
        if (method == null) {
            throw new IllegalArgumentException(obfuscatedStrings[2]);
        }
        if (type == null) {
            throw new IllegalArgumentException(obfuscatedStrings[3]);
        }

        if (method.equals(obfuscatedStrings[0]) && JDialog.class.isAssignableFrom(type)) {
            return type.cast(new DFDLProcessorPropertiesDialog(null, null, true));
        }

        if (method.equals(obfuscatedStrings[1]) && JDialog.class.isAssignableFrom(type)) {
            return type.cast(new DFDLProcessorPropertiesDialog());
        }

        return null;
    }

    @Override
    public CustomReferenceEntitiesSupport getReferenceEntitiesSupport() {
        return entitiesSupport;
    }

    //<editor-fold desc="String obfuscation">
    private static final String[] obfuscatedStrings = {xorDecode(toXorChars("U\u000fqO_S9}OGY\u001a")),
                                                       xorDecode(toXorChars("S\u0019}Zo_\u001cxAL")),
                                                       xorDecode(toXorChars("b\u0015q\u000e~\u007f]yK_^\u0012p\u000eEW\u0010q\u000eFC\u000e`\u000eEY\t4LN\u0016\u0013aBG")),
                                                       xorDecode(toXorChars("b\u0015q\u000e~\u007f]{LAS\u001e`\u000e_O\rq\u000eFC\u000e`\u000eEY\t4LN\u0016\u0013aBG")),
                                                       xorDecode(toXorChars("b\u0015q\u000e[D\u0012dKYB\u00044@J[\u00184C^E\t4@DB]vK\u000bX\u0008xB")),
                                                       xorDecode(toXorChars("b\u0015q\u000eYS\u000eaB_\u0016\u001exOXE]y[XB]zA_\u0016\u001fq\u000eEC\u0011x")),
                                                       xorDecode(toXorChars("r;Pb\u000bf\u000f{MNE\u000e{\\")),
                                                       xorDecode(toXorChars("X\u001cyK")),
                                                       xorDecode(toXorChars("B\u0004dK"))};
    static private char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length < 2) {
            result[0] = (char)(result[0] ^ (char)43);
        }
        return result;
    }

    // XORs each character with a five-entry key that repeats by position
    static private String xorDecode(char[] chars) {
        char[] xorchars = chars;
        for (int idx=0; idx<xorchars.length; idx++) {
            int key;
            switch (idx % 5) {
                case 0: key = 54; break;
                case 1: key = 125; break;
                case 2: key = 20; break;
                case 3: key = 46; break;
                default: key = 43; break;
            }
            xorchars[idx] = (char)(xorchars[idx] ^ key);
        }
        return new String(xorchars).intern();
    }
    //</editor-fold>
}
