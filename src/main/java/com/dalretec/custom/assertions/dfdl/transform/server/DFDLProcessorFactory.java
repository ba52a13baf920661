package com.dalretec.custom.assertions.dfdl.transform.server;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalNotification;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntitySerializer;
import com.dalretec.custom.assertions.dfdl.transform.common.DFDLConstants;
import com.dalretec.custom.assertions.dfdl.transform.common.DFDLUtils;
import com.dalretec.custom.assertions.dfdl.transform.exceptions.DFDLInitializationException;
import com.dalretec.custom.assertions.dfdl.transform.exceptions.DFDLRuntimeException;
import com.dalretec.policy.assertion.ext.message.CustomPolicyContext;
import com.dalretec.policy.assertion.ext.store.KeyValueStore;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Provides cached, properly configured and initialized {@link DFDLProcessor} instances.
 *
 */
public class DFDLProcessorFactory {
    private final static Logger logger = Logger.getLogger(DFDLProcessorFactory.class.getName());
    private static final DFDLProcessorFactory instance = new DFDLProcessorFactory();
    private LoadingCache<String, DFDLProcessor> cache;
    KeyValueStore keyValueStore;
    private volatile int maxSize;
    private volatile int expireAfterAccessMillis;
    private static final String[] messages = new String[]{xorToString(xorChars("W$_\u001eLc\u0010t1\t`\u0011t Lp\u0003x:\t3\u0011o3\u0018`X;")),
            xorToString(xorChars("W\u0010t\"\u001cz\u000c|r\r\u007f\u000e;1\rp\n~6LW$_\u001eLc\u0010t1\t`\u0011t \u001f")),
            xorToString(xorChars("W$_\u001eLc\u0010t1\t`\u0011t La\u0007v=\u001av\u0006;4\u001e|\u000f;&\u0004vBx3\u000f{\u0007!r")),
            xorToString(xorChars("W$_\u001eLc\u0010t1\t`\u0011t Lp\u0003x:\t3\u0010~0\u0019z\u000eo")),
            xorToString(xorChars("W$_\u001eLc\u0010t1\t`\u0011t Lz\u0011;?\u0005`\u0011r<\u000b3\rir\u0008z\u0011z0\u0000v\u0006")),
            xorToString(xorChars("t\u0003o7\u001br\u001b56\nw\u000e5\"\u001e|\u0001~!\u001f|\u00105\"\u0003|\u000e5;\u0018v\u000f5;\u0008\u007f\u00075&\u0005~\u0007t'\u0018")),
            xorToString(xorChars("t\u0003o7\u001br\u001b56\nw\u000e5\"\u001e|\u0001~!\u001f|\u00105\"\u0003|\u000e5!\u0005i\u0007"))
    };

    private DFDLProcessorFactory() {
    }

    /**
     * @param keyValueStore the {@link KeyValueStore} from which processor configurations and schemas are loaded.
     */
    public void setKeyValueStore(KeyValueStore keyValueStore) {
        this.keyValueStore = keyValueStore;
    }

    /**
     * In the case of changes in the maximum number of entities allowed in the cache or the cache entry
     * life span - rebuild the cache object with the new parameters.
     * @param maxSize new maximum number of concurrently kept processors in the cache.
     * @param expireAfterAccessMillis the duration of inactivity that the cache entry will persist in the cache.
     */
    private synchronized void reconfigure(int maxSize, int expireAfterAccessMillis) {
        if (this.maxSize != maxSize || this.expireAfterAccessMillis != expireAfterAccessMillis) {
            cleanUp(); // drop the processors cached so far
            logger.log(Level.INFO, messages[3]);
            cache = CacheBuilder.newBuilder()
                    .maximumSize(maxSize)
                    .expireAfterAccess(expireAfterAccessMillis, TimeUnit.MILLISECONDS)
                    .removalListener((RemovalNotification<String, DFDLProcessor> removalNotification) -> {
                        DFDLProcessor p = removalNotification.getValue();
                        if (p != null) {
                            logger.info(() -> messages[2] + removalNotification.getKey());
                        }
                    }).build(new ProcessorCacheLoader(this));
            // cache changes successful
            this.maxSize = maxSize;
            this.expireAfterAccessMillis = expireAfterAccessMillis;
        }
    }


    public static DFDLProcessorFactory getInstance() {
        return instance;
    }

    private void applyConfig(CustomPolicyContext customPolicyContext) {
        String maxSizeSetting = (String) customPolicyContext.getVariable(messages[6]);
        int maxSize = (StringUtils.isBlank(maxSizeSetting) || !NumberUtils.isNumber(maxSizeSetting) || NumberUtils.toInt(maxSizeSetting) <= 0)
                ? DFDLConstants.PROCESSOR_POOL_SIZE_DEFAULT : NumberUtils.toInt(maxSizeSetting);

        String expireSetting = (String) customPolicyContext.getVariable(messages[5]);
        int expireAfterAccess = (StringUtils.isBlank(expireSetting) || !NumberUtils.isNumber(expireSetting) || NumberUtils.toInt(expireSetting) <= 0)
                ? DFDLConstants.PROCESSOR_POOL_ITEM_IDLE_TIMEOUT_DEFAULT : NumberUtils.toInt(expireSetting);
        if (this.maxSize != maxSize || this.expireAfterAccessMillis != expireAfterAccess) {
            reconfigure(maxSize, expireAfterAccess);
        }
    }

    public DFDLProcessor get(String processorName, CustomPolicyContext customPolicyContext) {
        // Load new configuration properties if possible
        applyConfig(customPolicyContext);
        logger.fine(() -> messages[0] + cache.stats());
        return cache.getUnchecked(processorName);
    }

    DFDLProcessor loadProcessor(String processorName, KeyValueStore keyValueStore) {
        try {
            byte[] configBytes = keyValueStore.get(DFDLUtils.getConfigKey(processorName));
            byte[] schemaBytes = keyValueStore.get(DFDLUtils.getSchemaKey(processorName));
            if (configBytes == null || schemaBytes == null || !DFDLProcessorConfigEntitySerializer.getInstance()
                    .deserialize(configBytes).isEnabled())
                throw new DFDLRuntimeException(messages[4]);
            return DFDLProcessorLoader.load(configBytes, schemaBytes);
        } catch (DFDLInitializationException ex) {
            throw new DFDLRuntimeException(ex);
        }
    }

    /**
     * @param key associated key to invalidate from the cache.
     */
    public void invalidate(String key) {
        if (cache != null) {
            cache.invalidate(key);
        }
    }


    public void cleanUp() {
        if (cache != null) {
            logger.info(messages[1]);
            cache.invalidateAll();
            cleanCache();
        }
    }

    private void cleanCache() {
        cache.cleanUp();
    }

    private static char[] xorChars(final String s) {
        final char[] cA = s.toCharArray();
        if (cA.length < 2) cA[0]^=108;  // short strings get an extra xor on the first char
        return cA;
    }

    private static String xorToString(final char[] cA) {
        for (int i = 0, cAl = cA.length; i < cAl; i++) {
            final int L = i % 5;
            cA[i] ^= (L == 0)?0x13
                :(L==1)?0x62
                :(L==2)?0x1B
                :(L==3)?0x52
                :108;
        }
        return new String(cA).intern();
    }
}
