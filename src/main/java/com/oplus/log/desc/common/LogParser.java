/*
 * Recovers plain log text from a buffer of framed, encrypted, gzip-compressed parts. parse reads
 * the whole input into memory, then scans it for a 0x01 marker followed by a four-byte big-endian
 * length. The bytes after that are decrypted with one Cipher built from the given key, IV and
 * transformation, gunzipped, and written to the output. That Cipher is shared by all parts, and
 * neither stream is closed here.
 */
package com.oplus.log.desc.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LogParser {
    private static final String ALGORITHM = "AES";
    private static final String ALGORITHM_TYPE = "AES/CBC/NoPadding";

    /**
     * Key and IV become bytes through the platform charset, so their byte lengths must suit AES
     * and the transformation (a 16-byte IV for CBC); otherwise init throws and the method returns
     * having written nothing.
     */
    public static void parse(InputStream inputStream, OutputStream outputStream, String key, String sIv, String algorithmType) {
        // 初始化key
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), ALGORITHM);
        // 初始化Cipher
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(algorithmType);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(sIv.getBytes()));
        } catch (Exception e) {
            System.out.println("init Cipher error " + e);
            return;
        }

        // 读取全部文件内容, 读取结束后再分段解密
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        byte[] fileContent;
        try {
            while ((len = inputStream.read(buffer)) >= 0) {
                byteArrayOutputStream.write(buffer, 0, len);
                byteArrayOutputStream.flush();
            }
            byteArrayOutputStream.close();
            fileContent = byteArrayOutputStream.toByteArray();
            int curPos = 0;
            // 解析数据
            while (true) {
                if (curPos >= fileContent.length) {
                    break;
                }
                // 每一part头部0x01表示存储了Data
                if (fileContent[curPos] == 1 && curPos + 4 < fileContent.length) {
                    // +1 四字节存储char的length
                    int charLen = ((fileContent[++curPos] & 0xFF) << 24)
                        | ((fileContent[++curPos] & 0xFF) << 16)
                        | ((fileContent[++curPos] & 0xFF) << 8)
                        | (fileContent[++curPos] & 0xFF);
                    // 有效数据长度判断
                    if (charLen <= 0) {
                        // A zero or negative length skips past the length bytes, and scanning
                        // resumes at the byte after them.
                        curPos++;
                        continue;
                    }
                    // 找到当前part数据结尾
                    int curEnd = curPos + charLen;
                    // 结尾后的下一字节, 用来判断是否还有part
                    int next = curEnd + 1;
                    int lastFlag = 0;
                    // Example: a marker at 0 with charLen 16 puts the data at 5..20, so curEnd is
                    // 20 and next is 21; a 21-byte file makes this the last part (flag 0), a 0 at
                    // 21 gives flag 1, and a 0x01 at 21 gives flag 2.
                    if (fileContent.length - curPos - 1 == charLen) {
                        lastFlag = 0;
                    } else if (fileContent.length - curPos - 1 > charLen && fileContent[next] == 0) {
                        lastFlag = 1;
                    } else if (fileContent.length - curPos - 1 > charLen && 1 == fileContent[next]) {
                        lastFlag = 2;
                    } else {
                        // The data would run past the end, or is followed by a byte other than 0
                        // or 1, so this 0x01 is not treated as a marker and scanning resumes at
                        // the byte after it.
                        curPos -= 4;
                        curPos++;
                        continue;
                    }
                    byte[] range = new byte[charLen];
                    curPos++;
                    // 取出当前part数据
                    System.arraycopy(fileContent, curPos, range, 0, charLen);
                    // 解密Data
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    InflaterInputStream iis = null;
                    CipherInputStream cis = null;
                    try {
                        baos.reset();
                        // Reading to the end finishes the cipher, which returns it to its
                        // initialized state so the next part decrypts with the same key and IV.
                        cis = new CipherInputStream(new ByteArrayInputStream(range), cipher);
                        iis = new GZIPInputStream(cis);
                        while ((len = iis.read(buffer)) >= 0) {
                            baos.write(buffer, 0, len);
                        }
                    } catch (Exception e) {
                        // A decrypt or gunzip failure is only printed; whatever was decoded before
                        // it is still written.
                        e.printStackTrace();
                    }
                    // 解密完成, 输出byte[]
                    byte[] myDecArr = baos.toByteArray();
                    baos.reset();
                    outputStream.write(myDecArr);
                    // Closing the gzip stream also closes the cipher stream beneath it, so one
                    // close covers both.
                    if (iis != null) {
                        iis.close();
                    } else if (cis != null) {
                        cis.close();
                    }
                    // 跳转到下一个part
                    if (lastFlag == 1) {
                        // Flag 1 lands on the 0 separator, so the increment below steps past it.
                        curPos = next;
                    } else {
                        // Other flags land on the last data byte, so the increment below reaches
                        // the next marker or the end.
                        curPos = curEnd;
                    }
                }
                // Any byte that is not a usable marker advances the scan by one.
                curPos++;
            }
        } catch (IOException e) {
            System.out.println("流处理出错" + e);
        }
    }

}
