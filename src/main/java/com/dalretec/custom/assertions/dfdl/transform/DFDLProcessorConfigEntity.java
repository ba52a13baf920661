package com.dalretec.custom.assertions.dfdl.transform;

import com.dalretec.custom.assertions.dfdl.transform.console.DFDLProcessorPropertiesDialog;
import com.dalretec.policy.assertion.ext.entity.CustomEntityDescriptor;
import com.dalretec.policy.assertion.ext.entity.CustomReferenceEntities;
import com.dalretec.policy.assertion.ext.entity.CustomReferenceEntitiesSupport;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;

@SuppressWarnings("ALL")
public class DFDLProcessorConfigEntity implements CustomReferenceEntities, CustomEntityDescriptor, Serializable {
    private static final String ENTITY_TYPE = xorDecode(toXorChars(""));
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

        if (method.equals(obfuscatedStrings[0]) && JPanel.class.isAssignableFrom(type)) {
            return type.cast(new DFDLProcessorPropertiesDialog(null, null, true));
        }

        if (method.equals(obfuscatedStrings[1]) && JPanel.class.isAssignableFrom(type)) {
            return type.cast(new DFDLProcessorPropertiesDialog());
        }

        return null;
    }

    @Override
    public CustomReferenceEntitiesSupport getReferenceEntitiesSupport() {
        return entitiesSupport;
    }

    //<editor-fold desc="String obfuscation">
    private static final String[] obfuscatedStrings = {xorDecode(toXorChars("")),
                                                       xorDecode(toXorChars("")),
                                                       xorDecode(toXorChars("")),
                                                       xorDecode(toXorChars("")),
                                                       xorDecode(toXorChars("")),
                                                       xorDecode(toXorChars("")),
                                                       xorDecode(toXorChars("")),
                                                       xorDecode(toXorChars("")),
                                                       xorDecode(toXorChars(""))};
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
