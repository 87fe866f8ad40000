/*
 * Writes a zip of a file or folder tree. The recursive zip method adds one entry per file and one
 * trailing-slash entry per folder, and names every entry from the source's own name downward.
 */
package com.elvano.uapm.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** Zips the folder (or file) at srcPath into zipPath; entries are named from the folder's name down. */
    public static void ZipFolder(String srcPath, String zipPath) throws Exception {
        File src = new File(srcPath);
        // try-with-resources closes the stream, which writes the zip's directory. An exception
        // partway through propagates and leaves a partial file at zipPath.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            zip(src, src.getName(), out);
        }
    }

    private static void zip(File file, String name, ZipOutputStream out) throws Exception {
        File[] children = file.listFiles();
        // A null listing marks a plain file. Its whole contents are read into memory and written
        // as one entry.
        if (children == null) {
            out.putNextEntry(new ZipEntry(name));
            out.write(Files.readAllBytes(file.toPath()));
            out.closeEntry();
            return;
        }
        // For example, a folder logs holding a.txt yields the entries "logs/" and "logs/a.txt".
        out.putNextEntry(new ZipEntry(name + "/"));
        out.closeEntry();
        for (File child : children) {
            zip(child, name + "/" + child.getName(), out);
        }
    }
}
