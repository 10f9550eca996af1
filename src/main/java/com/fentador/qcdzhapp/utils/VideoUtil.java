/*
 * Walks an MP4-style file atom by atom and logs each atom's four-character type and declared size.
 * It reports through the callback: success with the same file once reading runs off the end, or
 * failure on an empty file or any other read error.
 */
package com.fentador.qcdzhapp.utils;

import com.fentador.qcdzhapp.callback.MessageCallback;

import java.io.EOFException;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoUtil {

    /**
     * 逐个读取视频文件的原子，打印类型和长度
     * 使用RandomAccessFile系统自带api
     *
     * @param file 视频文件 例：mp4
     *
     */
    public void changeFileMoov(File file, MessageCallback<File, String> callback) {
        if (file == null || file.length() <= 0) {
            callback.fail("视频文件为空");
            return;
        }
        try (RandomAccessFile rafFrom = new RandomAccessFile(file, "r")) {
            LogUtil.e("文件总长：" + file.length());
            Map<String, byte[]> mpegMap = new LinkedHashMap<>();
            // 循环读到文件末尾时以异常结束
            while (true) {
                // Each atom header is a 4-byte big-endian size followed by a 4-byte type. readInt
                // throws EOFException once no full size is left, which ends the loop.
                int atomSize = rafFrom.readInt();
                byte[] b = new byte[4];
                rafFrom.read(b);
                String type = new String(b);    //原子名称
                LogUtil.e("type："+type);
                LogUtil.e("内容长度："+atomSize);
                // The size includes the 8 header bytes, so skipping size minus 8 lands on the next
                // header; for example, size 32 skips 24 bytes.
                rafFrom.skipBytes(atomSize - 8);
            }
        } catch (EOFException e) {
            // The end of the file ends the loop: every atom was read.
            callback.success(file);
        } catch (Exception e) {
            e.printStackTrace();
            callback.fail("文件读取出错");
            LogUtil.e("老哥  你是怎么了");
        }
    }
}
