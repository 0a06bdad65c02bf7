/*
 * Computes MD5 digests and renders them as lowercase hexadecimal, for strings, byte arrays and
 * files; each digest method returns a 32-character result for the 16-byte digest. Each public
 * method gets its own MessageDigest, so no state is shared between calls. getMD5String(String)
 * delegates to the byte-array overload, which uses bufferToHex, while getFileMD5 uses
 * bytesToHexString and getMD5 formats the bytes itself. Null input gives null rather than an
 * exception.
 */
package com.belritor.lyt.chat.manager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LYTMd5Utils {
    // 用来将字节转换成 16 进制表示的字符
    static private final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private LYTMd5Utils() {
    }

    /**
     * 把一个字节转成两位十六进制字符追加到md5Sb
     */
    private static void appendHexPair(byte bt, StringBuilder md5Sb) {
        // Masking with 0xf0 before the shift keeps sign extension out. For byte -1 the int is
        // 0xFFFFFFFF, the mask leaves 0xf0, and shifting gives 15, so c0 is 'f' rather than an
        // out-of-range index.
        char c0 = hexDigits[(bt & 0xf0) >> 4];        //取字节中高 4 位的数字转换
        char c1 = hexDigits[bt & 0xf];                //取字节中低 4 位的数字转换
        md5Sb.append(c0).append(c1);
    }

    private static String bufferToHex(byte bytes[]) {
        // Sized to exactly two characters per byte, 32 for an MD5 digest, so the builder never
        // grows.
        StringBuilder md5Sb = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            appendHexPair(bytes[i], md5Sb);
        }
        return md5Sb.toString();
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        // Returns null, not an empty string, for a null or zero-length array.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into 0–255 before formatting.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Integer.toHexString drops leading zeros, so a value under 16 gets a "0" prefix: 10
            // gives "a", then "0a".
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();
    }

    public static String getFileMD5(File file) {
        // Only an existing regular file is hashed; a directory or a missing path returns null.
        if (null == file || !file.isFile() || !file.exists()) {
            return null;
        }
        String md5String = null;
        byte[] buf = new byte[1024];
        int len;
        MessageDigest digest = null;
        FileInputStream in = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks, so memory use does not grow with the file size; only the
            // len bytes actually read are fed to the digest.
            while ((len = in.read(buf, 0, 1024)) != -1) {
                digest.update(buf, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            return md5String;
        }
        // Reached only after the whole file was read, so the digest covers every byte.
        md5String = bytesToHexString(digest.digest());
        return md5String;
    }

    public static String getMD5(String val) {
        if (null == val) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.err.println(LYTMd5Utils.class.getName() + "初始化失败, MessageDigest不支持Md5Utils");
            e.printStackTrace();
        }
        if (null == md5) return null;
        // String.getBytes uses the platform default charset, so for non-ASCII text the digest
        // depends on that charset.
        byte[] m = md5.digest(val.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : m) {
            // %02x formats a Byte as unsigned and zero-padded: -1 gives "ff", and 5 gives "05".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * @param in string
     * @return md5 signature.
     */
    public static String getMD5String(String in) {

        // Gives the same lowercase result as getMD5 for the same string, since both hash its
        // getBytes().
        return null == in ? null : getMD5String(in.getBytes());
    }


    /**
     * @param bytes byte array.
     * @return md5 signature.
     */
    public static String getMD5String(byte[] bytes) {
        String md5 = null;
        if (null != bytes) {
            MessageDigest md5Digest = null;
            try {
                md5Digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                System.err.println(LYTMd5Utils.class.getName() + "初始化失败, MessageDigest不支持Md5Utils");
                e.printStackTrace();
            }
            // Stays null when MD5 could not be obtained, so null is returned.
            if (null != md5Digest) {
                md5Digest.update(bytes);
                md5 = bufferToHex(md5Digest.digest()); //转换并返回
            }
        }
        return md5;
    }
}
