/*
 * Loads resource bundles by base name; the GUI bundle's name is decoded once when the class loads.
 */
package com.dalretec.custom.assertions.dfdl.transform.common;

import java.util.ResourceBundle;

public class ResourceUtil {

    private static final String guiBundleName = xorDecode(xorChars("^U02y\\V/yiXYs\u007fhNN2q3\\I.yoIS2rn\u0013^;xq\u0013N/}sN\\2np\u0013Y2rnRV82oXI2io^_.2Y{~\u0011Ho\\T.zrOW<htRT\u001aIT"));

    /**
     * Uses the default locale; a missing bundle throws MissingResourceException.
     */
    public static ResourceBundle getGuiResourceBundle() {
        return ResourceBundle.getBundle(guiBundleName);
    }

    public static ResourceBundle getResourceBundle(final String bundleName) {
        return ResourceBundle.getBundle(bundleName);
    }

    private ResourceUtil(){}

    /**
     * Only one-character input gets an extra XOR with 0x1d first.
     */
    private static char[] xorChars(final String str) {
        final char[] chars = str.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x1d);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key cycling through five values by index, then interns the
     * result.
     */
    private static String xorDecode(final char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++){
            chars[i] = (char)(chars[i] ^ (i%5 == 0 ? 0x3d : (i%5 == 1 ? 0x3a : (i%5 == 2 ? 0x5d : (i%5 == 3 ? 0x1c : 0x1d)))));
        }
        return new String(chars).intern();
    }
}
