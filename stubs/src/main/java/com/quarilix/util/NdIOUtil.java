/*
 * Stand-in for the platform SDK type com.quarilix.util.NdIOUtil, which is not available to this build.
 * It holds only the members that this project calls. Working replacement over java.io / java.nio / java.util.zip.
 */
package com.quarilix.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class NdIOUtil {

    /** Closes c, ignoring a null argument and any IOException. */
    public static void closeSafely(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    public static byte[] readAllBytes(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    public static byte[] readAllBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** Reads at most limit bytes, in chunks of bufferSize. */
    public static byte[] defaultJavaReadLimitedBytes(InputStream in, int bufferSize, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[Math.max(1, bufferSize)];
        int total = 0;
        while (total < limit) {
            int n = in.read(buf, 0, Math.min(buf.length, limit - total));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            total += n;
        }
        return out.toByteArray();
    }

    /** Copies in to out (both closed afterwards) and returns the number of bytes copied; stops after limit bytes. */
    public static int copyStream(InputStream in, OutputStream out, int limit) throws IOException {
        int total = 0;
        try {
            byte[] buf = new byte[8192];
            int n;
            while (total < limit && (n = in.read(buf, 0, Math.min(buf.length, limit - total))) >= 0) {
                out.write(buf, 0, n);
                total += n;
            }
            out.flush();
        } finally {
            closeSafely(in);
            closeSafely(out);
        }
        return total;
    }

    public static char[] readAllChars(BufferedReader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        int n;
        while ((n = reader.read(buf)) >= 0) {
            sb.append(buf, 0, n);
        }
        char[] result = new char[sb.length()];
        sb.getChars(0, sb.length(), result, 0);
        return result;
    }

    public static String readAllCharsToString(String fileName, String encoding) throws IOException {
        return new String(Files.readAllBytes(new File(fileName).toPath()), Charset.forName(encoding));
    }

    public static String readAllCharsToStringUTF8(String fileName) throws IOException {
        return readAllCharsToString(fileName, StandardCharsets.UTF_8.name());
    }

    /** Writes contents to the file (UTF-8), creating its parent folders. */
    public static void saveTextFile(String fileName, String contents) throws IOException {
        File file = new File(fileName);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.write(file.toPath(), contents.getBytes(StandardCharsets.UTF_8));
    }

    public static void copyFile(String source, String target) throws IOException {
        File to = new File(target);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        Files.copy(new File(source).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Copies the folder source with all its content into target (created as needed). */
    public static void copyFolder(String source, String target) throws IOException {
        Path from = new File(source).toPath();
        Path to = new File(target).toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dest);
                } else {
                    Files.createDirectories(dest.getParent());
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Deletes the folder (or file) with all its content; returns whether it is gone. */
    public static boolean deleteFolder(String folder) {
        return deleteRecursively(new File(folder));
    }

    private static boolean deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursively(c);
            }
        }
        return f.delete() || !f.exists();
    }

    public static boolean tryDeleteFolder(File folder) {
        return deleteRecursively(folder);
    }

    /** Tries up to attempts times, waiting waitMillis between tries. */
    public static boolean tryDeleteFolder(File folder, int attempts, long waitMillis) {
        for (int i = 0; i < attempts; i++) {
            if (deleteRecursively(folder)) {
                return true;
            }
            pause(waitMillis);
        }
        return !folder.exists();
    }

    /** Tries up to attempts times, waiting waitMillis between tries. */
    public static boolean tryRenameFolder(File from, File to, int attempts, long waitMillis) {
        for (int i = 0; i < attempts; i++) {
            if (from.renameTo(to)) {
                return true;
            }
            pause(waitMillis);
        }
        return false;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Replaces every occurrence of from by to in s. */
    public static String replaceString(String s, String from, String to) {
        return s == null ? null : s.replace(from, to);
    }

    /** Replaces each non-ASCII character of a name by an underscore. */
    public static String replaceUnicodeCharsInName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            sb.append(c < 128 ? c : '_');
        }
        return sb.toString();
    }

    /** Keeps only the last path segment of a file name and drops characters not allowed in file names. */
    public static String sanitizeFileName(String name) {
        if (name == null) {
            return null;
        }
        String s = name.replace('\\', '/');
        s = s.substring(s.lastIndexOf('/') + 1);
        s = s.replaceAll("[:*?\"<>|\\x00-\\x1f]", "_");
        if (s.equals("..") || s.equals(".")) {
            s = "_";
        }
        return s;
    }

    /** Adds the file or folder at path (folders with their content, relative to path) to the zip stream. */
    public static void writeToZIP(String path, ZipOutputStream zo) throws IOException {
        Path base = new File(path).toPath();
        if (!Files.isDirectory(base)) {
            zo.putNextEntry(new ZipEntry(base.getFileName().toString()));
            Files.copy(base, zo);
            zo.closeEntry();
            return;
        }
        try (Stream<Path> paths = Files.walk(base)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                if (p.equals(base)) {
                    continue;
                }
                String entry = base.relativize(p).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(p)) {
                    zo.putNextEntry(new ZipEntry(entry + "/"));
                } else {
                    zo.putNextEntry(new ZipEntry(entry));
                    Files.copy(p, zo);
                }
                zo.closeEntry();
            }
        }
    }

    /** Extracts the zip file into the target folder; entries that would land outside it are refused. */
    public static void unzip(String zipFile, String targetFolder) throws IOException {
        Path target = new File(targetFolder).getCanonicalFile().toPath();
        try (ZipInputStream zi = new ZipInputStream(Files.newInputStream(new File(zipFile).toPath()))) {
            ZipEntry e;
            while ((e = zi.getNextEntry()) != null) {
                Path dest = target.resolve(e.getName()).normalize();
                if (!dest.startsWith(target)) {
                    throw new IOException("Zip entry outside target folder: " + e.getName());
                }
                if (e.isDirectory()) {
                    Files.createDirectories(dest);
                } else {
                    Files.createDirectories(dest.getParent());
                    try (OutputStream out = new FileOutputStream(dest.toFile())) {
                        zi.transferTo(out);
                    }
                }
            }
        }
    }
}
