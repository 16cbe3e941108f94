/*
 * One ACache exists per absolute folder path and is kept in sInstances for the life of the
 * process. Each key maps to a file named by the key's hashCode, holding raw bytes: UTF-8 text,
 * text behind a deadline header, or a Java-serialized object. Readers tell these apart by their
 * first bytes, and expired text is deleted when it is read. Reads, writes and removals lock the
 * instance, so each one runs whole.
 */
package com.altavio.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A key-value cache on disk, one file per key under one folder. A string may be given a lifetime
 * in seconds, after which it reads as absent.
 */
public class ACache {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String DEADLINE = "ACACHE-DEADLINE:";
    private static final Map<String, ACache> sInstances = new HashMap<>();
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static ACache get(Context context) {
        return get(new File(context.getCacheDir(), "ACache"));
    }

    /**
     * Synchronized on the class, so two threads asking for the same path get the same instance.
     */
    public static synchronized ACache get(File dir) {
        ACache cache = sInstances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            sInstances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public void put(String key, String value) {
        // A null value deletes the key instead of writing.
        write(key, value == null ? null : value.getBytes(UTF8));
    }

    public void put(String key, String value, int saveTimeSeconds) {
        // The deadline is an absolute time in milliseconds, and the long multiplication keeps
        // large lifetimes from overflowing int. put(k, "v", 60) at time 1000000 stores
        // "ACACHE-DEADLINE:1060000", a newline, then "v".
        put(key, value == null ? null : DEADLINE + (System.currentTimeMillis() + saveTimeSeconds * 1000L) + "\n" + value);
    }

    public void put(String key, Serializable value) {
        if (value == null) {
            write(key, null);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            // I/O failures surface as unchecked exceptions rather than as a silent miss.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null for a missing or expired key; a stored object reads as its text.
     */
    public String getAsString(String key) {
        byte[] bytes = read(key);
        if (bytes == null) return null;
        // UTF-8 text never starts with byte 0xAC, so only serialized objects pass this test.
        if (isObject(bytes)) {
            Object value = toObject(bytes);
            return value == null ? null : String.valueOf(value);
        }
        String text = new String(bytes, UTF8);
        if (text.startsWith(DEADLINE)) {
            int end = text.indexOf('\n');
            // Expiry is strict: with deadline 1060000, a read at 1060000 still returns the value,
            // while one at 1060001 deletes the file and returns null.
            if (System.currentTimeMillis() > Long.parseLong(text.substring(DEADLINE.length(), end))) {
                remove(key);
                return null;
            }
            return text.substring(end + 1);
        }
        return text;
    }

    public Object getAsObject(String key) {
        byte[] bytes = read(key);
        // Text entries and unreadable objects both read as null.
        return bytes != null && isObject(bytes) ? toObject(bytes) : null;
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    public synchronized void clear() {
        File[] files = mDir.listFiles();
        if (files == null) return;
        for (File f : files) f.delete();
    }

    private File file(String key) {
        // The file name depends only on the key's hashCode, so the same key always reaches the
        // same file.
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    private synchronized void write(String key, byte[] bytes) {
        if (bytes == null) {
            remove(key);
            return;
        }
        // Recreates the folder in case it was deleted after construction.
        mDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) return null;
        try (FileInputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            // An unreadable file counts as missing.
            return null;
        }
    }

    private static boolean isObject(byte[] bytes) {
        // These two bytes open every ObjectOutputStream stream.
        return bytes.length > 1 && bytes[0] == (byte) 0xAC && bytes[1] == (byte) 0xED;
    }

    private static Object toObject(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (Exception e) {
            // Any failure, such as an unknown class, reads as null.
            return null;
        }
    }
}
