/*
 * Maps each store change operation's ordinal to a fixed code: insert 1, update 2, delete 3, any
 * other 0.
 */
package com.dalretec.custom.assertions.dfdl.transform;

import com.dalretec.policy.assertion.ext.store.KeyValueStoreChangeEventListener;

class OperationOrdinalMap {
    static final int[] operationOrdinals = new int[KeyValueStoreChangeEventListener.Operation.values().length];

    static {
        // Catching NoSuchFieldError leaves a slot absent from the runtime enum at 0 instead of
        // failing class initialization.
        try {
            operationOrdinals[KeyValueStoreChangeEventListener.Operation.INSERT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            operationOrdinals[KeyValueStoreChangeEventListener.Operation.UPDATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            operationOrdinals[KeyValueStoreChangeEventListener.Operation.DELETE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
