/*
 * Reads and writes a whole text file as one string using the platform default charset.
 * IOExceptions are logged instead of thrown, and each stream is closed through closeQuietly, which
 * HardwareUtil also uses for its readers.
 */
package org.velreren.video.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * read write file
 */
public class FileUtil {
	
	/**
	 * readLine strips line terminators and lines are joined with no separator, so a file holding
	 * "a", newline, "b" reads back as "ab". A missing file gives "", and a read error returns
	 * whatever was read before it.
	 */
	public static String getFileContent(File file) {
        if (!file.exists()) {
            return "";
        }

        StringBuilder fileContent = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = "";
            while ((line = reader.readLine()) != null) {
                fileContent.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }

        return fileContent.toString();
    }
	
	/**
	 * Creates any missing parent directories, then replaces the file's contents, because
	 * FileWriter opened without append truncates.
	 */
	public static void writeToFile(File file, String text) {
        File parentDir = file.getParentFile();
        if (!parentDir.exists()) {
        	parentDir.mkdirs();
        }
        
        BufferedWriter writer = null;
        try {
            if (!file.exists()) {
            	file.createNewFile();
            }
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }
	
	/**
	 * Accepts null; close failures are logged, not rethrown.
	 */
	public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
