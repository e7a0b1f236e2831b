/*
 * Supplies the software token for error reports through one static method on a class that cannot
 * be instantiated. The method declares the checked crypto and encoding exceptions that callers
 * must handle.
 */
package com.selbetec.android.services.reporting;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * The software token that identifies this app to the error-report API.
 */
class SoftwareToken {

    private SoftwareToken() {}

    /**
     * Hidden code: the real method decrypts a token that ships with the product, and this project
     * does not have that token or its key. So it always refuses, and error reporting stops here.
     */
    static String getToken() throws InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, UnsupportedEncodingException {
        // Thrown on every call, so no token is ever returned and callers always go through their
        // InvalidKeyException handling.
        throw new InvalidKeyException("no software token key in this build");
    }
}
