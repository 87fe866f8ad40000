/*
 * File helpers: append UTF-8 text to a file, read a whole file back as UTF-8, and delete a file
 * tree depth-first.
 */
package com.elvano.uapm.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class YZFileUtils {

    /** Adds the text to the end of the file; parent folders are made. */
    public static void write(String content, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The true flag opens the file for appending, so repeated writes accumulate. Failures are
        // logged and swallowed and never reach the caller.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            // String.valueOf turns a null content into the text "null".
            out.write(String.valueOf(content).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            BCoreLog.e("write " + file + " failed: " + e.getMessage());
        }
    }

    public static String readFileContent(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFolder(String path) {
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, which ends the recursion. Children
        // are removed first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child.getAbsolutePath());
            }
        }
        // The result of delete is not checked, so a file that cannot be removed is left in place
        // without any signal.
        file.delete();
    }
}
