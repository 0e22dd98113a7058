/*
 * Byte-level helpers: hex encoding in both directions, writing a byte array to a file, reading a
 * file or an HTTP URL back into an array, finding a byte pattern inside an array, and formatting a
 * byte count as B/KB/MB/GB text. The file and network methods catch and print their exceptions, so
 * a failure shows up as a null result or a missing write rather than a throw. readInputStream is
 * the exception: getFileFromNetByUrl uses it, and it lets its exceptions out.
 */
package com.elvelia.bottle.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class ByteUtil {

    /**
     * 把字节数组转化为字符串
     *
     * @param src 要转化的数组
     * @return 转化后的字符串
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // A null or empty array returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            //将每个字节与0xFF进行与运算，然后转化为16进制字符串
            int v = src[i] & 0xFF;
            // The 0xFF mask turns a negative byte into 0 to 255 before conversion, so (byte) -1
            // becomes "ff" rather than "ffffffff". The output digits are lowercase.
            String hv = Integer.toHexString(v);
            //此处的if判断十分有必要。试想：如果数组是{1,2,3,4,5,6}，如果是0xFF与的话，
            //如果没有if判断，则转化为：1,2,3,4,5,6  ！=  010203040506
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 将16进制的字符串转化为byte数组
     *
     * @param hexString 要转换的字节数组的16进制字符串
     * @return 转化后的字节数组
     */

    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase input match the uppercase digit table in charToByte.
        hexString = hexString.toUpperCase();
        // Two characters make one byte. With an odd length the last character is ignored, so "ABC"
        // gives a single byte.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The high digit is shifted four bits and OR'd with the low digit, so "1F" gives 1 <<
            // 4 | 15 = 31.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }

        return d;
    }

    /**
     * char转成十六进制
     */
    private static byte charToByte(char c) {
        // A digit's position in the table is its value, 0 to 15.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * byte数组转成文件到指定路径
     * @param bytes byte数组
     * @param filePath 文件下载路径
     */
    public static void byteTofile(byte[] bytes, String filePath){
        // Arrays shorter than three bytes and an empty path are skipped without writing anything.
        if (bytes.length < 3 || filePath.equals("")) return;

        try {
            File dir = new File(filePath);
            // FileOutputStream replaces any existing content. close runs in finally even if write
            // fails, and any error is only printed.
            FileOutputStream fos2 = new FileOutputStream(dir);

            try {
                fos2.write(bytes);
            } finally {
                fos2.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void byteTofile(byte[] bytes, File filePath){
        try {
            // Unlike the String overload, this one writes arrays of any length.
            FileOutputStream fos2 = new FileOutputStream(filePath);
            try {
                fos2.write(bytes);
            } finally {
                fos2.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文件 转化成byte数组
     * @param filePath 文件路径
     */
    public static byte[] fileTobyte(String filePath){
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(new File(filePath));
            try {
                // Reads in 1024-byte chunks until read returns -1, so the whole file ends up in
                // memory.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int n;
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                buffer = bos.toByteArray();
                bos.close();
            } finally {
                fis.close();
            }
            return buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing file or a read error leaves buffer null, so null is the failure result.
        return buffer;
    }

    /**
     * 远程图片 --> byte[]
     */
    public static byte[] getFileFromNetByUrl(String picUrl){
        try {
            URL url = new URL(picUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            try {
                // A 5-second connect timeout is set. A non-success HTTP status makes
                // getInputStream throw, which lands in the catch and returns null.
                httpURLConnection.setRequestMethod("GET");
                // 设置超时间为5秒
                httpURLConnection.setConnectTimeout(5 * 1000);
                // 得到输入流
                InputStream inputStream = httpURLConnection.getInputStream();
                return readInputStream(inputStream);
            } finally {
                // The return value is computed before finally runs, so disconnect happens after
                // readInputStream has drained and closed the stream.
                httpURLConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 远程图片 --> byte[], 得到流后转成byte[]
     */
    public static byte[] readInputStream(InputStream inputStream) throws Exception {
        // The given stream is closed after end of stream is reached, so callers must not reuse it.
        // Exceptions propagate to the caller.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        inputStream.close();

        return bos.toByteArray();
    }

        /**
         * 在某一字节数组中获取指定的byte数组的index位置，如果没有找到返回 -1
         * @param data 需要查找的字节数组
         * @param search 要匹配的字节数组
         * @param start 开始查找的位置
         */
        public static int getByteIndexOf(byte[] data, byte[] search,int start){
            // Searches from start to the end of data.
            return getByteIndexOf(data,search,start,data.length);
        }


        public static int getByteIndexOf(byte[] data, byte[] search,int start,int end) {
            // Null or empty data or pattern returns -1.
            if (data == null || search == null || data.length == 0 || search.length == 0){
                return -1;
            }
            int j;
            // end is clamped to data.length, so a too-large end is accepted.
            if(end>data.length){
                end = data.length;
            }
            for(int i=start; i<end; i++) {
                if(data[i] == search[0]) {
                    // If the pattern starting here would run past end, no later start fits either,
                    // so -1 is returned at once. With data {1,2,3,2,3} and pattern {2,3}, start 0
                    // gives 1 and start 2 gives 3.
                    if(search.length+i>end){
                        return -1;
                    }
                    for(j=1; j<search.length; j++) {
                        if(data[i+j] != search[j])
                            break;
                    }
                    // j reaches search.length only when no byte broke the inner loop.
                    if(j == search.length) {
                        return i;
                    }
                }
            }

            return -1;

        }

    /**
     * 格式化Byte[]
     */
    public static String getNetFileSizeDescription(long size) {
        StringBuffer bytes = new StringBuffer();
        // The pattern prints two decimals, so 1536 bytes gives 1.5 and "1.50KB". The decimal
        // separator follows the default locale.
        DecimalFormat format = new DecimalFormat("###.00");
        if (size >= 1024 * 1024 * 1024) {
            double i = (size / (1024.0 * 1024.0 * 1024.0));
            bytes.append(format.format(i)).append("GB");
        } else if (size >= 1024 * 1024) {
            double i = (size / (1024.0 * 1024.0));
            bytes.append(format.format(i)).append("MB");
        } else if (size >= 1024) {
            double i = (size / (1024.0));
            bytes.append(format.format(i)).append("KB");
        } else if (size < 1024) {
            // Zero and negative sizes both print "0B".
            if (size <= 0) {
                bytes.append("0B");
            } else {
                bytes.append((int) size).append("B");
            }
        }
        return bytes.toString();
    }

}
