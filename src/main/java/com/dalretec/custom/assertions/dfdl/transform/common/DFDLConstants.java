package com.dalretec.custom.assertions.dfdl.transform.common;

import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntity;

/**
 * Common Constants
 */
public final class DFDLConstants {
    public static final String KEYSTORE_PROCESSOR_PREFIX = DFDLProcessorConfigEntity.class.getName();
    public static final String KEYSTORE_PROCESSOR_CONFIG_PREFIX =
            KEYSTORE_PROCESSOR_PREFIX+xorDecode(xorChars("i>nX\u0004.:/"));
    public static final String KEYSTORE_PROCESSOR_SCHEMA_PREFIX =
            KEYSTORE_PROCESSOR_PREFIX+xorDecode(xorChars("i.b^\u0007*</"));

    /**
     * Maximum configuration value for DFDL parser file size
     */
    public static final int MAX_PARSER_FILE_SIZE = 16;

    /**
     * Converted {@link DFDLConstants#MAX_PARSER_FILE_SIZE} into bytes
     */
    public static final int MAX_PARSER_FILE_SIZE_BYTES = MAX_PARSER_FILE_SIZE * 1024 * 1024;

    public static final String GATEWAY_PREFIX = xorDecode(xorChars(" <uS\u0015&$/"));
    public static final String PROCESSOR_POOL_SIZE_PROPERTY = xorDecode(xorChars("#;eZL7/nU\u00074.nDL72nZL44{S"));

    /**
     * Default processor pool size
     */
    public static final int PROCESSOR_POOL_SIZE_DEFAULT = 100;

    public static final String PROCESSOR_POOL_ITEM_IDLE_TIMEOUT_PROPERTY =
            xorDecode(xorChars("#;eZL7/nU\u00074.nDL72nZL.)d[L.9mSL34lS\r2)"));

    /**
     * Default idle timeout of a pooled processor
     */
    public static final int PROCESSOR_POOL_ITEM_IDLE_TIMEOUT_DEFAULT = 300000;

    
    //==============================================================================//
    // Constructor
    //==============================================================================//

    private DFDLConstants(){}


    //==============================================================================//
    // Private
    //==============================================================================//
    private static char[] xorChars(final String str) {
        final char[] chars = str.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x62);
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++){
            chars[i] = (char)(chars[i] ^ (i%5 == 0 ? 0x47 : (i%5 == 1 ? 0x5d : (i%5 == 2 ? 0x01 : (i%5 == 3 ? 0x36 : 0x62)))));
        }
        return new String(chars).intern();
    }
}
