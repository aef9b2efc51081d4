package com.quarilix.rmaserver.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the unique id extractor as the program it is (its main exits the JVM, so it runs in a child process).
 */
class NdRmaADBUniqueIdExtractorTest {

    @TempDir
    Path dir;

    /** The program's own classes and its resource, wherever the test runner loaded them from. */
    private static String classPath() throws Exception {
        String resource = "com/quarilix/rmaserver/util/ADB_Unique_Id_Rule_Service_Definition.server";
        // Cutting the resource path off the file path leaves the folder it was loaded from. This
        // only works when the resource is a plain file, not an entry inside a jar.
        String resourceFile = new File(NdRmaADBUniqueIdExtractor.class.getClassLoader().getResource(resource).toURI()).getPath();
        // The program's own classes, the folder holding NdStatelessServer, then the resource root,
        // ahead of the test runner's class path.
        return String.join(File.pathSeparator,
            new File(NdRmaADBUniqueIdExtractor.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
            new File(com.quarilix.server.deploy.NdStatelessServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
            resourceFile.substring(0, resourceFile.length() - resource.length()),
            System.getProperty("java.class.path"));
    }

    private String run(String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Four fixed slots: the java binary, -cp, the class path and the main class. The arguments
        // follow from index 4.
        String[] cmd = new String[args.length + 4];
        cmd[0] = java;
        cmd[1] = "-cp";
        cmd[2] = classPath();
        cmd[3] = NdRmaADBUniqueIdExtractor.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Error output is merged, so messages printed to System.err are checked as well.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code is expected to be 0 even when the package is missing.
        assertEquals(0, p.waitFor());
        return out;
    }

    @Test
    void printsTheUniqueIdOfADeploymentPackage() throws Exception {
        // A package as the deployment package generation writes it: the rule sources of the project, here the
        // generated unique id function among them.
        Path adb = dir.resolve("Sales.adb");
        Files.write(adb, ("<adb name=\"Sales\" file=\"Sales.adb\">"
            + "<source location=\"/Sales/rules/discount\">rule discount : if true then x = 1.</source>"
            + "<source location=\"/Sales/rules/nd_getAdbUniqueId\">function nd_getAdbUniqueId() : string"
            + " { return \"_Sales_1700000000\"; }</source></adb>").getBytes(StandardCharsets.UTF_8));

        String out = run(adb.toString());

        // Two spaces after "=", exactly as the program prints it.
        assertTrue(out.contains("ADB File Unique Id=  _Sales_1700000000"), out);
    }

    @Test
    void reportsAMissingPackage() throws Exception {
        String out = run(dir.resolve("missing.adb").toString());

        assertTrue(out.contains("ADB file is not found at location"), out);
    }
}
