package com.iqiyi.iflex.util;

import android.content.Context;
import android.content.pm.PackageParser;

import java.io.File;

/**
 * Parses a plugin APK with the platform's package parser.
 */
public class PackageParserUtils {

    /** Never null: a file that can't be parsed throws. */
    public static PackageParser.Package parsePackage(Context context, File apk, int flags) {
        // A null from the parser and a parser exception both become IllegalArgumentException, so
        // callers handle one failure type.
        try {
            PackageParser.Package pkg = new PackageParser().parsePackage(apk, flags);
            if (pkg == null) {
                throw new IllegalArgumentException("cannot parse " + apk);
            }
            return pkg;
        } catch (PackageParser.PackageParserException e) {
            throw new IllegalArgumentException("cannot parse " + apk, e);
        }
    }
}
