package com.quarilix.rmaserver.search;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths, locations and text helpers of the search index.
 *
 * Sub-instances stored separately (SSS) of the instance "/dir/Name" are kept in the folder
 * "/dir/__Items for__Name"; paths are workspace-relative and use "/".
 */
public class NdSearchUtils {

    public static final String SSS_FOLDER_PREFIX = "__Items for__";
    public static final String INDEX_FOLDER = ".searchindex";

    public static NdLogger getConsoleLogger(String name) {
        return NdLog4JConsoleFactory.getLogger(name);
    }

    public static String convertTraceToStr(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The folder of the session's file-based workspace.
     */
    public static String getWorkSpacePath(NdRmaSession session) {
        return normalizePath(session.getRepository().getRepositoryStorageLocation());
    }

    /**
     * The index is kept in a folder of the workspace whose dotted name keeps it out of the
     * files that are indexed.
     */
    public static String getIndexLocation(NdRmaSession session) {
        return getWorkSpacePath(session) + "/" + INDEX_FOLDER;
    }

    public static String getIndexType(NdRmaSession session) {
        return NdSearchFactory.DISK_INDEX;
    }

    /**
     * Uses "/" as separator, without a trailing one; null stays null.
     */
    public static String normalizePath(String path) {
        if (path == null)
            return null;
        String result = path.replace('\\', '/');
        // Repeated because one pass turns "///" into "//". Example: "a\b//c/" becomes "a/b/c".
        while (result.contains("//"))
            result = result.replace("//", "/");
        // A lone "/" is kept so the root does not become empty.
        if (result.length() > 1 && result.endsWith("/"))
            result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Whether the path is that of a sub-instance stored separately.
     */
    public static boolean isSSS(String path) {
        // The folder itself and anything below it count.
        return path != null && normalizePath(path).contains("/" + SSS_FOLDER_PREFIX);
    }

    /**
     * The path of the instance owning the sub-instance at the given path.
     */
    public static String getParentInstancePath(String path) {
        // The path must not be null. Example: "/dir/__Items for__Name/sub/x" gives "/dir/Name".
        String norm = normalizePath(path);
        int start = norm.indexOf("/" + SSS_FOLDER_PREFIX);
        // A path outside any such folder comes back only normalized.
        if (start < 0)
            return norm;
        int end = norm.indexOf('/', start + 1);
        String name = norm.substring(start + 1 + SSS_FOLDER_PREFIX.length(), end < 0 ? norm.length() : end);
        return norm.substring(0, start) + "/" + name;
    }

    /**
     * The workspace-relative folder holding the sub-instances of the instance at the given path
     * (relative or inside the workspace), or null when it has none.
     */
    public static String getSSSDirectory(String filePath, String workspacePath) {
        String path = normalizePath(filePath);
        String workspace = normalizePath(workspacePath);
        // A sub-instance has no folder of sub-instances of its own.
        if (path == null || isSSS(path))
            return null;
        // An absolute path inside the workspace is made relative: "/ws/dir/Name" with workspace
        // "/ws" gives "/dir/Name".
        if (workspace != null && path.startsWith(workspace + "/"))
            path = path.substring(workspace.length());
        int slash = path.lastIndexOf('/');
        // Example: "dir/Name" gives "dir/__Items for__Name", which the next step makes
        // "/dir/__Items for__Name".
        String folder = path.substring(0, slash + 1) + SSS_FOLDER_PREFIX + path.substring(slash + 1);
        if (!folder.startsWith("/"))
            folder = "/" + folder;
        // Only a folder that exists on disk is returned.
        if (new File(workspace, folder).isDirectory())
            return folder;
        return null;
    }

    /**
     * The lower-case words (letters and digits) of the text.
     */
    public static String[] tokenize(String text) {
        List<String> words = new ArrayList<String>();
        if (text != null) {
            // Splits on runs of anything but letters and digits of any script, so "Loan_Ap-2"
            // gives "loan", "ap" and "2"; the empty piece a leading separator leaves is skipped.
            for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+"))
                if (word.length() > 0)
                    words.add(word);
        }
        return words.toArray(new String[0]);
    }
}
