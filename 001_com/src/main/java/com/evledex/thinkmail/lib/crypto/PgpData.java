package com.evledex.thinkmail.lib.crypto;

/** The decrypted text of an encrypted message, once it is decrypted; the app decrypts none itself. */
public class PgpData {

    private String mDecryptedData;

    public String getDecryptedData() {
        return mDecryptedData;
    }
}
