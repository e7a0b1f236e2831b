package com.selbetec.android.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are stored encrypted (AES/CBC, a fresh random IV per value) so
 * the preferences file on disk does not show them. Every value is kept as the encrypted text of
 * its string form and typed again on reading. The key is derived from the package name and the
 * device's ANDROID_ID, so the file is of no use on another device. Keys stay readable.
 */
public class ObscuredSharedPreferences implements SharedPreferences {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences delegate;
    private final SecretKeySpec secretKey;

    private ObscuredSharedPreferences(SharedPreferences delegate, SecretKeySpec secretKey) {
        this.delegate = delegate;
        this.secretKey = secretKey;
    }

    public static ObscuredSharedPreferences getPrefs(Context context, String name, int mode) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new ObscuredSharedPreferences(appContext.getSharedPreferences(name, mode), deriveKey(appContext));
    }

    private static SecretKeySpec deriveKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String secret = context.getPackageName() + "|" + (androidId == null ? "" : androidId);
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(UTF8));
            return new SecretKeySpec(key, 0, 16, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("no SHA-256", e);
        }
    }

    private String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF8));
            byte[] stored = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot encrypt preference", e);
        }
    }

    /**
     * @return the plain value, or null when the stored text is missing or cannot be decrypted
     *         (for example a file copied from another device)
     */
    private String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            if (bytes.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The decrypted value of a key, or null when absent or unreadable. A value stored as a string
     * set is no single string and also gives null.
     */
    private String read(String key) {
        Object stored = delegate.getAll().get(key);
        return stored instanceof String ? decrypt((String) stored) : null;
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : delegate.getAll().entrySet()) {
            Object stored = entry.getValue();
            if (stored instanceof String) {
                all.put(entry.getKey(), decrypt((String) stored));
            } else if (stored instanceof Set) {
                all.put(entry.getKey(), decryptSet(stored));
            }
        }
        return all;
    }

    @Override
    public String getString(String key, String defValue) {
        String value = read(key);
        return value != null ? value : defValue;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Object stored = delegate.getAll().get(key);
        return stored instanceof Set ? decryptSet(stored) : defValues;
    }

    private Set<String> decryptSet(Object stored) {
        Set<String> values = new HashSet<>();
        for (Object value : (Set<?>) stored) {
            values.add(decrypt((String) value));
        }
        return values;
    }

    @Override
    public int getInt(String key, int defValue) {
        String value = read(key);
        try {
            return value != null ? Integer.parseInt(value) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public long getLong(String key, long defValue) {
        String value = read(key);
        try {
            return value != null ? Long.parseLong(value) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public float getFloat(String key, float defValue) {
        String value = read(key);
        try {
            return value != null ? Float.parseFloat(value) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String value = read(key);
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    @Override
    public boolean contains(String key) {
        return delegate.contains(key);
    }

    @Override
    public Editor edit() {
        return new ObscuredEditor(delegate.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Encrypts each value on its way into the underlying editor. clear() wipes every stored
     * value of this file.
     */
    private class ObscuredEditor implements Editor {
        private final Editor editor;

        ObscuredEditor(Editor editor) {
            this.editor = editor;
        }

        @Override
        public Editor putString(String key, String value) {
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, encrypt(value));
            }
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            if (values == null) {
                editor.remove(key);
            } else {
                Set<String> encrypted = new HashSet<>();
                for (String value : values) {
                    encrypted.add(encrypt(value));
                }
                editor.putStringSet(key, encrypted);
            }
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            editor.putString(key, encrypt(String.valueOf(value)));
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            editor.putString(key, encrypt(String.valueOf(value)));
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            editor.putString(key, encrypt(String.valueOf(value)));
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            editor.putString(key, encrypt(String.valueOf(value)));
            return this;
        }

        @Override
        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public Editor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
