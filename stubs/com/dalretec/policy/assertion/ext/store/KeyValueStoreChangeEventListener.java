/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext.store;

import java.util.List;

public interface KeyValueStoreChangeEventListener {
    void add(Callback callback);

    void remove(Callback callback);

    enum Operation { INSERT, UPDATE, DELETE }

    interface Callback {
        String getKeyPrefix();

        void onEvent(List<Event> events);
    }

    final class Event {
        private final Operation operation;
        private final String key;

        public Event(Operation operation, String key) {
            this.operation = operation;
            this.key = key;
        }

        public Operation getOperation() {
            return operation;
        }

        public String getKey() {
            return key;
        }
    }
}
