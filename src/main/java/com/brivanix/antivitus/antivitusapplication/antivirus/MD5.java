/*
 * Computes MD5 digests as 32-character lowercase hex, either for a string's UTF-8 bytes or for a
 * file's contents. The three file variants differ in how they read and fail: md5(File) memory-maps
 * the file and throws IOException, while getFileMD5 streams 1 KiB chunks and returns "" for a
 * non-file or null on error. getFileMd53 streams 1 MiB chunks, returns "" on every failure and
 * formats through BigInteger instead of toHexString.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus;

import com.brivanix.antivitus.antivitusapplication.antivirus.utils.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用于md5文件，或字符串
 */
public final class MD5 {

    private static MessageDigest messageDigest;

    private MD5() {
    }

    /**
     * byte数组转String
     */
    private final static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Each byte becomes two hex digits, high nibble first. The mask is needed because >>
     * sign-extends negative bytes: for example -1 (0xFF) gives (-1 >> 4) = -1, which is masked to
     * 15, so the result is "ff". A null array gives "".
     */
    public static String toHexString(byte[] b) {
        if (b == null) {
            return "";
        }

        final StringBuilder stringBuilder = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            stringBuilder.append(hexDigits[(b[i] >> 4) & 0x0f]);
            stringBuilder.append(hexDigits[b[i] & 0x0f]);
        }
        return stringBuilder.toString();
    }

    /**
     * 检测文件MD5
     */
    public static String md5(File file) throws IOException {
        MessageDigest digest = null;
        FileInputStream in = null;
        FileChannel ch = null;
        byte[] md5byte;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            ch = in.getChannel();
            // The whole file is mapped read-only as one region of file.length() bytes and passed
            // to the digest at once; an empty file maps zero bytes and yields the MD5 of no input.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY,
                    0, file.length());
            digest.update(byteBuffer);
            // md5
            md5byte = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } finally {
            if (digest != null) {
                digest.reset();
            }
            // Stream and channel are closed even when mapping or hashing throws, and that
            // IOException still reaches the caller.
            IOUtil.closeQuietly(in);
            IOUtil.closeQuietly(ch);
        }
        return toHexString(md5byte);
    }

    /**
     * 替换文件md5方法
     *
     * @param file
     * @return
     */
    public static String getFileMD5(File file) {
        // Directories and missing paths return "" while read errors return null, so callers must
        // handle both; a null file throws NullPointerException here, outside the try.
        if (!file.isFile()) {
            return "";
        }

        MessageDigest digest;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            IOUtil.closeQuietly(in);
            return null;
        }
        return toHexString(digest.digest());
    }

    /*
     * 获取文件的MD5值
     */
    public static String getFileMd53(File file) {
        MessageDigest digest = null;
        RandomAccessFile in = null;

        try {
            digest = MessageDigest.getInstance("MD5");
            if (file == null) {
                return "";
            } else if (file.exists()) {
                in = new RandomAccessFile(file, "r");
                byte[] buffer = new byte[1024 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
                // BigInteger with signum 1 reads the digest as a non-negative number, but its hex
                // form drops leading zeros, so it is padded back to 32 characters; a digest
                // starting with byte 0x0a prints as 31 digits and gets one '0' inserted.
                StringBuilder temString = new StringBuilder(new BigInteger(1,
                        digest.digest()).toString(16));
                while (temString.length() < 32) {
                    temString.insert(0, "0");
                }
                return temString.toString();
            }
            return "";
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return "";
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return "";
        } catch (IOException e1) {
            e1.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 给string md5
     */
    public static String md5(String s) {
        byte[] bytes = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null s throws NullPointerException, and both checked exceptions are rethrown
            // unchecked.
            bytes = digest.digest(s.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        return toHexString(bytes);
    }
}
