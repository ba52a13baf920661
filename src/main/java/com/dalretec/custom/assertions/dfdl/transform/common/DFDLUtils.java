package com.dalretec.custom.assertions.dfdl.transform.common;

/**
 * Common utils
 */
public final class DFDLUtils {

    //==============================================================================//
    // Public
    //==============================================================================//

    public static String getConfigKey(final String key){
        return DFDLConstants.KEYSTORE_PROCESSOR_CONFIG_PREFIX+key;
    }

    public static String getSchemaKey(final String key){
        return DFDLConstants.KEYSTORE_PROCESSOR_SCHEMA_PREFIX+key;
    }

    /**
     * @param key a dot-separated key
     * @return the part of the key after its last dot
     */
    public static String getProcessorNameFromKey(final String key){
        return key.substring(key.lastIndexOf(".")+1);
    }


    //==============================================================================//
    // Constructor
    //==============================================================================//
    private DFDLUtils(){}
}
