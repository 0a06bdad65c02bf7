/*
 * Computes MD5 hex strings for a file, in uppercase, and for a string, in lowercase, so results
 * from the two methods differ in case for the same bytes. On failure the file method returns
 * whatever hex was appended so far, and the string method returns an empty string.
 */
package com.belritor.lyt.chat.manager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * 获取该文件的MD5（大写十六进制）
     *
     * @param filePath 文件地址
     * @return 文件的MD5，出错时返回已生成的部分（通常为空串）
     */
    public static String getFileMd5(String filePath) {
        FileInputStream fileInputStream = null;
        StringBuilder hexString = new StringBuilder();
        MessageDigest md5Digest;
        // filePath must not be null; the File is built outside the try, so a null path is not
        // caught here.
        File file = new File(filePath);
        try {
            fileInputStream = new FileInputStream(file);
            //获取一个md5加密器 (对象）
            md5Digest = MessageDigest.getInstance("md5");

            byte[] buffer = new byte[10240];
            // The first read happens before the loop and each pass reads again at its end, so a
            // read of -1 stops the loop before update is called.
            int len = fileInputStream.read(buffer);

            while (len != -1) {
                md5Digest.update(buffer, 0, len);
                len = fileInputStream.read(buffer);
            }

            byte[] bytes = md5Digest.digest();

            for (byte b : bytes) {

                String s = Integer.toHexString(b & 0xff);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                // Each byte becomes two uppercase digits: 0x0a gives "0A".
                hexString.append(s.toUpperCase());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs on success and on failure alike, so the stream is closed whenever it was
            // opened.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return String.valueOf(hexString);
    }

    public static String md5Hex(String message) {
        String res = "";
        try {
            // message must not be null; its bytes come from the platform default charset.
            byte[] b = MessageDigest.getInstance("md5").digest(message.getBytes());
            for (byte temp : b) {
                String byteString = Integer.toHexString(0xFF & temp);
                if (byteString.length() == 1) {
                    res += "0" + byteString;
                } else {
                    res += byteString;
                }

            }
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return res;
    }
}
