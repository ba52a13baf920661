/*
 * Declares one check that takes schema and data bytes and returns strings.
 */
package com.dalretec.custom.assertions.dfdl.transform;

public interface DFDLProcessorCustomExtensionInterface {
    String[] validateSchema(byte[] schema, byte[] data);
}
