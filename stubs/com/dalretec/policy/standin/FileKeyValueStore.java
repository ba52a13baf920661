/* Stand-in for the policy gateway's key value store (the host cannot be had here): one file, values kept as Base64,
 * so that what the console saves a later gateway run reads. Saving, updating and deleting fire events to each
 * registered callback whose prefix matches the key. */
package com.dalretec.policy.standin;

import com.dalretec.policy.assertion.ext.store.KeyValueStore;
import com.dalretec.policy.assertion.ext.store.KeyValueStoreChangeEventListener;
import com.dalretec.policy.assertion.ext.store.KeyValueStoreServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileKeyValueStore implements KeyValueStore, KeyValueStoreChangeEventListener, KeyValueStoreServices {
    private final File file;
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    public FileKeyValueStore(File file) {
        this.file = file;
    }

    @Override
    public synchronized byte[] get(String key) {
        String value = load().getProperty(key);
        return value == null ? null : Base64.getDecoder().decode(value);
    }

    @Override
    public void saveOrUpdate(String key, byte[] value) {
        Operation operation;
        synchronized (this) {
            Properties entries = load();
            operation = entries.containsKey(key) ? Operation.UPDATE : Operation.INSERT;
            entries.setProperty(key, Base64.getEncoder().encodeToString(value));
            store(entries);
        }
        fire(operation, key);
    }

    @Override
    public void delete(String key) {
        synchronized (this) {
            Properties entries = load();
            if (entries.remove(key) == null) {
                return;
            }
            store(entries);
        }
        fire(Operation.DELETE, key);
    }

    @Override
    public synchronized Map<String, byte[]> findAllWithKeyPrefix(String keyPrefix) {
        Map<String, byte[]> found = new TreeMap<>();
        Properties entries = load();
        for (String key : entries.stringPropertyNames()) {
            if (key.startsWith(keyPrefix)) {
                found.put(key, Base64.getDecoder().decode(entries.getProperty(key)));
            }
        }
        return found;
    }

    @Override
    public void add(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public void remove(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public KeyValueStore getKeyValueStore() {
        return this;
    }

    @Override
    public KeyValueStoreChangeEventListener getKeyValueStoreChangeEventListener() {
        return this;
    }

    private void fire(Operation operation, String key) {
        for (Callback callback : callbacks) {
            if (key.startsWith(callback.getKeyPrefix())) {
                callback.onEvent(Collections.singletonList(new Event(operation, key)));
            }
        }
    }

    private Properties load() {
        Properties entries = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                entries.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return entries;
    }

    private void store(Properties entries) {
        try (OutputStream out = new FileOutputStream(file)) {
            entries.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
