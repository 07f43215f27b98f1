package com.iqiyi.game.bingo.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * File helpers of the crash reporter.
 */
public class FileUtils {

    /** Copies the file at path into the stream; the caller keeps the stream open. */
    public static void writeFileWithOutputStream(FileOutputStream fos, String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // A missing or unreadable file only prints a stack trace. The caller is not told, and
            // bytes already written stay in the stream.
            e.printStackTrace();
        }
    }
}
