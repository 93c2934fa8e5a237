/*
 * Encrypts and decrypts data with symmetric ciphers whose keys are fixed strings held in this
 * class. Whole files go through AES in fileProcessor, which reads the full input into memory and
 * writes the transformed bytes to the output file. Strings go through Blowfish in stringProcessor,
 * which uses ISO-8859-1 so each byte maps to one character and back. The quick-connection and SSH
 * password wrappers add a Base64 layer so the ciphertext can be stored as text: they encrypt then
 * encode, or decode then decrypt. The mode argument is a Cipher mode constant and picks the
 * direction throughout.
 */
package id.mimelio.sshtunnelmaker.utils;

import android.util.Base64;

import id.mimelio.sshtunnelmaker.SSHTMConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Crypton implements SSHTMConstants {

    /**
     * ISO-8859-1 maps every byte value 0 to 255 to exactly one char and back again. Arbitrary
     * ciphertext bytes therefore survive a String round trip unchanged: byte 0xE9 becomes 'é' and
     * encodes back to 0xE9.
     */
    private static final Charset CHARSET_ISO_8859_1 = Charset.forName("ISO-8859-1");

    /**
     * Builds the AES key from the key string's bytes in the platform default charset, then runs
     * the whole file through one doFinal call. Every crypto or I/O exception is rethrown wrapped
     * in a RuntimeException, so callers get an unchecked failure and no output.
     */
    private static void fileProcessor(int mode, String key, File inputFile, File outputFile) {
        try {
            SecretKeySpec sks = new SecretKeySpec((key).getBytes(), "AES");
            // The transformation names only the algorithm, so mode and padding come from the
            // provider's defaults, and decryption must run under the same defaults as encryption.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, sks);
            FileInputStream fis = new FileInputStream(inputFile);
            // The buffer is sized from File.length() cast to int, so it only fits files shorter
            // than 2^31 bytes.
            byte[] inputBytes = new byte[(int) inputFile.length()];
            fis.read(inputBytes);
            byte[] outputBytes = cipher.doFinal(inputBytes);
            FileOutputStream fos = new FileOutputStream(outputFile);
            fos.write(outputBytes);
            fis.close();
            fos.close();
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException
                | BadPaddingException | IllegalBlockSizeException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * File-level AES using this class's config key. Utils uses it to decrypt imported
     * configuration files into a temporary plaintext file.
     */
    public static void sshConfigProcessor(int mode, File inputFile, File outputFile) {
        fileProcessor(mode, "[~`%{-/YHq5Rt3pem]%]GMT)", inputFile, outputFile);
    }

    /**
     * Converts the key and payload to bytes with ISO-8859-1 and runs them through
     * Blowfish/ECB/PKCS5Padding. If a cipher exception occurs, for example bad padding when
     * decrypting with the wrong key, it is swallowed and the initial "" is returned. On
     * encryption, PKCS5 pads the output to the next multiple of 8 bytes: a 5-byte payload gives 8
     * bytes, and an 8-byte payload gives 16.
     */
    public static String stringProcessor(int mode, String key, String payload) {
        String outputData = "";
        try {
            SecretKeySpec sks = new SecretKeySpec(
                    key.getBytes(CHARSET_ISO_8859_1), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(mode, sks);
            byte[] result = cipher.doFinal(payload.getBytes(CHARSET_ISO_8859_1));
            outputData = new String(result, CHARSET_ISO_8859_1);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException |
                BadPaddingException | IllegalBlockSizeException ignored) {}
        return outputData;
    }

    /**
     * Encryption converts the Blowfish result to bytes with the default charset and then encodes
     * it as Base64. Decryption reverses those steps in the opposite order. Any mode other than
     * encrypt or decrypt returns "".
     */
    public static String quickConnProcessor(int mode, String payload) {
        switch (mode) {
            case Cipher.ENCRYPT_MODE:
                // Base64.DEFAULT inserts line breaks into long output, and Base64.decode on the
                // decrypt path accepts them.
                return Base64.encodeToString(stringProcessor(
                        mode, "5%Rsp^!RBtcxLLAxKNLGsS4t", payload).getBytes(), Base64.DEFAULT);
            case Cipher.DECRYPT_MODE:
                payload =  new String(Base64.decode(payload, Base64.DEFAULT));
                return stringProcessor(mode, "5%Rsp^!RBtcxLLAxKNLGsS4t", payload);
        }
        return "";
    }

    /**
     * Same encode and decode layering as quickConnProcessor, but with the password key. Here an
     * unknown mode returns null rather than "".
     */
    public static String sshPassProcessor(int mode, String payload) {
        switch (mode) {
            case Cipher.ENCRYPT_MODE:
                // Encrypt, then encode to BASE64
                payload = stringProcessor(mode, "9=J+b#+8Xa6eKjgP%+!aXt#K", payload);
                // Base64.encode returns bytes, which are wrapped in a String. The result matches
                // what encodeToString would give.
                return new String(Base64.encode(payload.getBytes(), Base64.DEFAULT));
            case Cipher.DECRYPT_MODE:
                // Decode from BASE64, then decrypt
                payload = new String(Base64.decode(payload, Base64.DEFAULT));
                return stringProcessor(mode, "9=J+b#+8Xa6eKjgP%+!aXt#K", payload);
            default:
                return null;
        }
    }
}
