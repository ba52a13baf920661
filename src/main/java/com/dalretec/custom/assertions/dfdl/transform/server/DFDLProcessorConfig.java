package com.dalretec.custom.assertions.dfdl.transform.server;

import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes the configuration for creating a new instance of DFDL Processor {@link DFDLProcessor}.
 *
 */
public final class DFDLProcessorConfig {
    private final List<DFDLProcessorProperty> properties = new ArrayList<>();
    private final byte[] precompiledSchema;

    // Convenience methods
    public static DFDLProcessorProperty newExternalProperty(String key, String namespace, String value) {
        return new DFDLProcessorProperty(DFDLProcessorProperty.EXTERNAL_PROPERTY, key, namespace, value);
    }

    public static DFDLProcessorProperty newTunableProperty(String key, String value) {
        return new DFDLProcessorProperty(DFDLProcessorProperty.TUNABLE_PROPERTY, key, null, value);
    }

    /**
     * @param precompiledSchema the precompiled DFDL Schema as a vector of bytes.
     */
    public DFDLProcessorConfig(byte[] precompiledSchema) {
        this.precompiledSchema = precompiledSchema;
    }

    /**
     * Add one more {@link DFDLProcessorProperty} instance to the internal configuration.
     * @param property {@link DFDLProcessorProperty} to add.
     */
    public void addProperty(DFDLProcessorProperty property) {
        properties.add(property);
    }

    /**
     * @return properties.
     */
    public List<DFDLProcessorProperty> getProperties() {
        return Collections.unmodifiableList(properties);
    }

    /**
     * @return bytes comprising the compiled schema.
     */
    public byte[] getPrecompiledSchema() {
        return precompiledSchema;
    }
}
