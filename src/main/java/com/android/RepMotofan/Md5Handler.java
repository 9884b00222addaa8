/*
 * Computes a file's MD5 by feeding it to MessageDigest in 1024-byte chunks, then prints the
 * 16-byte digest as 32 zero-padded lower-case hex digits.
 */
package com.android.RepMotofan;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/** A file's MD5 as md5sum prints it: 32 lower-case hex digits */
public class Md5Handler {
    public String md5Calc(File file) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int readed;
            while ((readed = in.read(buffer)) != -1) {
                md.update(buffer, 0, readed);
            }
            in.close();
            // Signum 1 reads the digest as non-negative, and %032x puts back the leading zeros
            // that BigInteger drops.
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            // Any failure, such as a missing file, yields the empty string instead of an
            // exception.
            return "";
        }
    }
}
