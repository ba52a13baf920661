/*
 * Guava cache loader that, on each cache miss, passes the missing key and the factory's own
 * key-value store to the factory's loadProcessor.
 */
package com.dalretec.custom.assertions.dfdl.transform.server;

import com.google.common.cache.CacheLoader;

class ProcessorCacheLoader extends CacheLoader<String, DFDLProcessor> {

    final DFDLProcessorFactory processorFactory;

    ProcessorCacheLoader(DFDLProcessorFactory processorFactory) {
        this.processorFactory = processorFactory;
    }

    @Override
    public DFDLProcessor load(String key) {
        // The store field is read on every load, not copied at construction.
        return processorFactory.loadProcessor(key, processorFactory.keyValueStore);
    }
}
