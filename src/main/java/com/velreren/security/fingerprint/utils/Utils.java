/*
 * Reads a text file into a list of its lines using the platform default charset, and closes
 * streams quietly. readFileLines lets a missing or unreadable file throw IOException, while close
 * accepts null and ignores close errors.
 */
package com.velreren.security.fingerprint.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the device facts.
 */
class Utils {

    static List<String> readFileLines(String path) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
