package com.dalretec.custom.assertions.dfdl.transform;

import com.dalretec.custom.assertions.dfdl.transform.common.DFDLConstants;
import com.dalretec.custom.assertions.dfdl.transform.common.DFDLUtils;
import com.dalretec.custom.assertions.dfdl.transform.server.DFDLProcessorFactory;
import com.dalretec.policy.assertion.ext.store.KeyValueStoreChangeEventListener;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("ALL")
public class DFDLProcessorKeyValueStoreChangeListener implements KeyValueStoreChangeEventListener.Callback {
    private static final DFDLProcessorKeyValueStoreChangeListener instance = new DFDLProcessorKeyValueStoreChangeListener();
    private static final Logger logger = Logger.getLogger(DFDLProcessorKeyValueStoreChangeListener.class.getName());
    private static final String unknownOpMessage = xorDecode(toXorChars("q!fd!S!-a+]o{k\"Q*-y:K=h*!T*\u007fk:M c*5\u00142-l!Vofo7\u00044<w"));

    public static DFDLProcessorKeyValueStoreChangeListener getInstance() {
        return instance;
    }

    @Override
    public String getKeyPrefix() {
        return DFDLConstants.KEYSTORE_PROCESSOR_PREFIX;
    }

    @Override
    public void onEvent(List<KeyValueStoreChangeEventListener.Event> events) {
        for (KeyValueStoreChangeEventListener.Event event : events) {
            switch (event.getOperation()) {
                case UPDATE:
                case INSERT:
                case DELETE:
                    DFDLProcessorFactory.getInstance().invalidate(DFDLUtils.getProcessorNameFromKey(event.getKey()));
                    break;
                default:
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.log(Level.SEVERE, unknownOpMessage, new Object[] {event.getOperation(), event.getKey()});
                    }
            }
        }
    }

    //<editor-fold desc="String obfuscation">
    static private char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length < 2) {
            result[0] = (char)(result[0] ^ (char)78);
        }
        return result;
    }

    // XORs each character with a five-entry key that repeats by position
    static private String xorDecode(char[] chars) {
        char[] xorchars = chars;
        for (int idx=0; idx<xorchars.length; idx++) {
            int key;
            switch (idx % 5) {
                case 0: key = 36; break;
                case 1: key = 79; break;
                case 2: key = 13; break;
                case 3: key = 10; break;
                default: key = 78; break;
            }
            xorchars[idx] = (char)(xorchars[idx] ^ key);
        }
        return new String(xorchars).intern();
    }
    //</editor-fold>
}
