package com.dalretec.custom.assertions.dfdl.transform.server;

import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorCustomExtensionInterface;
import com.dalretec.custom.assertions.dfdl.transform.exceptions.DFDLInitializationException;

/**
 * Gateway side of {@link DFDLProcessorCustomExtensionInterface}: lets the console check that a precompiled
 * schema loads with a processor's settings before it is saved.
 */
public class DFDLProcessorBindingHelper implements DFDLProcessorCustomExtensionInterface {

    /**
     * @param schema the precompiled DFDL schema.
     * @param data   the serialized {@link com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntity}.
     * @return the error messages; none when the processor loads.
     */
    @Override
    public String[] validateSchema(byte[] schema, byte[] data) {
        try {
            DFDLProcessorLoader.load(data, schema);
            return new String[0];
        } catch (DFDLInitializationException e) {
            return new String[]{e.getMessage()};
        }
    }
}
