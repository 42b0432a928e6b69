/*
 * Provides static helpers for zlib decompression, from a stream or from a byte array, and for an
 * MD5 digest of a file. Each method handles its own errors by printing them. On failure it returns
 * null, or in inflate the unchanged input, instead of throwing.
 */
package com.wellebex.message;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public abstract class ZlibUtils {
    /**
     * Frees the Inflater's native resources in finally but leaves the caller's stream open;
     * returns null on a read error.
     */
    public static byte[] inflateStream(InputStream in) {
        Inflater inf = new Inflater();
        InflaterInputStream dis = new InflaterInputStream(in, inf);
        int readLen = 1024;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(
                readLen);
        try {
            byte[] buf = new byte[readLen];
            // each read asks for at most as many bytes as the previous read returned
            while ((readLen = dis.read(buf, 0, readLen)) > 0) {
                baos.write(buf, 0, readLen);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            inf.end();
        }
        return baos.toByteArray();
    }
    
    /**
     * Reads the file in 1 KB chunks and returns the 16-byte MD5 digest, or null if the file cannot
     * be opened or read.
     */
    public static byte[] md5OfFile(String file) {
        byte[] digest = null;
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] dataBytes = new byte[1024];
            MessageDigest md = MessageDigest.getInstance("MD5");
            int bytesRead = 0;
            while ((bytesRead = fis.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, bytesRead);
            }
            digest = md.digest();
        } catch (FileNotFoundException e) {
            System.out.println(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e.getMessage());
        } catch (IOException e) {
            System.out.println(e.getMessage());
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }
        return digest;
    }
    
    public static byte[] inflate(byte[] unzipBytes) {
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(unzipBytes);
        ByteArrayOutputStream o = new ByteArrayOutputStream(
                unzipBytes.length);
        // Falls back to the input, so a failed inflate hands back the compressed bytes as they
        // were.
        byte[] ret = unzipBytes;
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                // Zero output while the inflater wants more input or a dictionary means the data
                // ended early. Without this check the loop would keep calling inflate forever.
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("Unexpected end of ZLIB input stream");
                }
                o.write(buf, 0, i);
            }
            ret = o.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after the try block because every Exception is caught, freeing native resources on
        // both the success and failure paths.
        decompresser.end();
        return ret;
    }
}
