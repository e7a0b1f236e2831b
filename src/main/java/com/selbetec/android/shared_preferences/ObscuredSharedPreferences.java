/*
 * Wraps a named SharedPreferences file. Editor encrypts each value before handing it to the
 * wrapped editor, and read decodes, splits and decrypts it again for the typed getters. The key is
 * derived once per getPrefs call and shared by every encrypt and decrypt of that instance. Ints
 * pass through their decimal string form, so getInt can read anything putInt stored.
 */
package com.selbetec.android.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferences whose values are stored encrypted (AES/CBC, a fresh random IV per value) so the
 * preferences file on disk does not show them. Every value is kept as the encrypted text of its
 * string form and typed again on reading. The key is derived from the package name and the
 * device's ANDROID_ID, so the file is of no use on another device. Keys stay readable.
 */
public class ObscuredSharedPreferences {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * This is AES's block size; the IV occupies exactly this many leading bytes of every stored
     * value.
     */
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences delegate;
    private final SecretKeySpec secretKey;

    private ObscuredSharedPreferences(SharedPreferences delegate, SecretKeySpec secretKey) {
        this.delegate = delegate;
        this.secretKey = secretKey;
    }

    public static ObscuredSharedPreferences getPrefs(Context context, String name, int mode) {
        return new ObscuredSharedPreferences(context.getSharedPreferences(name, mode), deriveKey(context));
    }

    private static SecretKeySpec deriveKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String secret = context.getPackageName() + "|" + androidId;
        try {
            // The string "package name|ANDROID_ID" is hashed to 32 bytes, and only the first 16
            // are used, giving an AES-128 key.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(UTF8));
            return new SecretKeySpec(key, 0, 16, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("no SHA-256", e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            // PKCS5 padding rounds up to a whole block: a 2-byte value such as "42" encrypts to 16
            // bytes, and a 16-byte value to 32.
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF8));
            // The stored bytes are the IV followed by the ciphertext; read relies on this exact
            // layout.
            byte[] stored = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            // For "42" that is 16 + 16 = 32 bytes, which NO_WRAP encodes as 44 Base64 characters
            // with no line breaks.
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot encrypt preference", e);
        }
    }

    /**
     * @return the plain value, or null when there is none or it cannot be decrypted (for example
     *         a file copied from another device)
     */
    private String read(String key) {
        String stored = delegate.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first IV_LENGTH bytes are taken as the IV, and only the bytes after them are
            // decrypted.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public String getString(String key, String defValue) {
        String value = read(key);
        return value != null ? value : defValue;
    }

    public int getInt(String key, int defValue) {
        String value = read(key);
        return value != null ? Integer.parseInt(value) : defValue;
    }

    public Editor edit() {
        return new Editor(delegate.edit());
    }

    /**
     * Encrypts each value on its way into the underlying editor.
     */
    public class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * A null value removes the key, as SharedPreferences does.
         */
        public Editor putString(String key, String value) {
            if (value == null) {
                editor.remove(key);
            } else {
                // Each put draws a new IV, so storing the same value twice gives different stored
                // text.
                editor.putString(key, encrypt(value));
            }
            return this;
        }

        public Editor putInt(String key, int value) {
            editor.putString(key, encrypt(String.valueOf(value)));
            return this;
        }

        /**
         * Removes every key of the wrapped file, encrypted or not, when committed.
         */
        public Editor clear() {
            editor.clear();
            return this;
        }

        /**
         * Writes synchronously and returns whether the write succeeded; this Editor offers no
         * apply.
         */
        public boolean commit() {
            return editor.commit();
        }
    }
}
