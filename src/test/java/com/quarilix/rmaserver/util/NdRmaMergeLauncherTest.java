/*
 * Runs the merge tool over a temporary client folder and checks what it wrote. The folder gets two
 * pages loading JsLoader.js, a loader naming two script lists, two small scripts, and two script
 * lists each holding an insert marker and one script tag. The tool finds the compressor in the lib
 * folder of the install directory named by a system property, which is set only around the call.
 * The second test passes a missing folder and checks that the error output names it.
 */
package com.quarilix.rmaserver.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.yahoo.platform.yui.compressor.YUICompressor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The merge tool as a program: it merges the scripts a client's script list names into one
 * compressed file and points the list at it, keeping uncompressed copies of the originals.
 */
public class NdRmaMergeLauncherTest {

    @TempDir
    Path dir;

    /**
     * Creates parent folders first so nested paths like framework/a.js can be written directly.
     */
    static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void mergesAndCompressesTheClientScripts() throws Exception {
        write(dir.resolve("index.html"), "<html><script src=\"framework/JsLoader.js\"></script></html>\n");
        write(dir.resolve("daasSetupWizard.html"), "<html><script src=\"framework/JsLoader.js\"></script></html>\n");
        write(dir.resolve("framework/JsLoader.js"), "var lists = ['preLoginScript.xml', 'postLoginScript.xml'];\n");
        // The local variable greeting lets the test tell compression from plain merging: the
        // function name survives while the readable var statement does not.
        write(dir.resolve("framework/a.js"), "function greet(name) {\n  var greeting = 'Hello ' + name;\n  return greeting;\n}\n");
        write(dir.resolve("framework/b.js"), "function add(first, second) {\n  return first + second;\n}\n");
        // The marker comment marks the spot in the list where the merged script's tag goes.
        write(dir.resolve("preLoginScript.xml"), "<scripts>\n<!-- ##prelogin merged file insert marker## -->\n"
            + "<script type=\"text/javascript\" src=\"framework/a.js\"></script>\n</scripts>\n");
        write(dir.resolve("postLoginScript.xml"), "<scripts>\n<!-- ##postlogin merged file insert marker## -->\n"
            + "<script type=\"text/javascript\" src=\"framework/b.js\"></script>\n</scripts>\n");

        // The compressor is taken from the lib folder of the install directory.
        Path install = dir.resolve("install");
        Files.createDirectories(install.resolve("lib"));
        // Copies the jar or folder that holds the compressor class on the test class path into
        // install/lib/yuicompressor.jar.
        Files.copy(Paths.get(YUICompressor.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
            install.resolve("lib/yuicompressor.jar"));
        System.setProperty("nd.install.dir.NdAdvisorRma", install.toString());
        try {
            // The folder is passed wrapped in double quotes, so the tool must accept a quoted
            // path.
            NdRmaMergeLauncher.main(new String[] { "\"" + dir + "\"" });
        } finally {
            System.clearProperty("nd.install.dir.NdAdvisorRma");
        }

        // The prelogin list's scripts end up in framework/preLogin.min.js.
        String preLogin = new String(Files.readAllBytes(dir.resolve("framework/preLogin.min.js")), StandardCharsets.UTF_8);
        assertTrue(preLogin.contains("function greet("), preLogin);
        assertFalse(preLogin.contains("var greeting = 'Hello '"), preLogin);
        String list = new String(Files.readAllBytes(dir.resolve("preLoginScript.xml")), StandardCharsets.UTF_8);
        // The list now names the merged file in place of the original script.
        assertTrue(list.contains("framework/preLogin.min.js") && !list.contains("framework/a.js"), list);
        // The original list is kept beside it with _uncompressed added to its name.
        assertTrue(Files.exists(dir.resolve("preLoginScript_uncompressed.xml")));
        assertTrue(Files.exists(dir.resolve("framework/postLogin.min.js")));
    }

    @Test
    public void reportsAFolderThatDoesNotExist() throws Exception {
        // Standard error is captured in UTF-8 and restored in finally.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true, "UTF-8"));
        try {
            NdRmaMergeLauncher.main(new String[] { dir.resolve("missing").toString() });
        } finally {
            System.setErr(old);
        }
        // The error message must name the missing folder.
        assertTrue(err.toString("UTF-8").contains("missing"), err.toString("UTF-8"));
    }
}
