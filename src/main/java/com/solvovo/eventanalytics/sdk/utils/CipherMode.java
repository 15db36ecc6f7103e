/*
 * Chooses the encryption or decryption branch inside AesCipher's shared crypt routine.
 */
package com.solvovo.eventanalytics.sdk.utils;

enum CipherMode
{
    ENCRYPT, DECRYPT
}
