package com.iqiyi.game.bingo.crashreporter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the first process block of an Android traces dump: its pid ("----- pid N at ..."), its
 * command line ("Cmd line: X") and the state and stack of its "main" thread.
 */
public class TracesParser {

    /**
     * Matched on the trimmed line, e.g. "----- pid 1234 at <time> -----" gives pid 1234.
     */
    private static final Pattern PID = Pattern.compile("^----- pid (\\d+) at .*-----$");
    /**
     * Group 1 is the word after "tid=1 ", e.g. "Blocked" from "\"main\" prio=5 tid=1 Blocked".
     */
    private static final Pattern MAIN = Pattern.compile("^\"main\" .*tid=1 (\\S+).*$");

    /** null when the file can't be read or holds no process block with a command line. */
    public static TracesItem parse(String path) {
        TracesItem item = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            StringBuilder stack = null;
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m;
                if (item == null) {
                    if ((m = PID.matcher(line.trim())).matches()) {
                        item = new TracesItem();
                        // A pid too large for an int throws, and the whole parse returns null.
                        item.setPid(Integer.valueOf(m.group(1)));
                    }
                } else if (line.startsWith("----- end")) {
                    // Only the first process block is read.
                    break;
                } else if (line.startsWith("Cmd line: ")) {
                    item.setApp(line.substring(10).trim());
                } else if (stack == null && (m = MAIN.matcher(line)).matches()) {
                    item.setState(m.group(1));
                    stack = new StringBuilder(line).append('\n');
                } else if (stack != null && item.getStack() == null) {
                    // The stack ends at the first blank line.
                    if (line.trim().isEmpty()) {
                        item.setStack(stack.toString());
                    } else {
                        stack.append(line).append('\n');
                    }
                }
            }
            // A file that ends mid-stack keeps what was read so far.
            if (item != null && stack != null && item.getStack() == null) {
                item.setStack(stack.toString());
            }
        } catch (Exception e) {
            return null;
        }
        // A block with a pid but no Cmd line is dropped.
        return item == null || item.getApp() == null ? null : item;
    }
}
