/*
 * Command-line tool that reads an ADB file's unique id by starting a stateless server. The
 * server's configuration comes from a classpath template with the file's path filled in. main
 * checks the argument, fills the template through readResourceText and replaceRange, creates the
 * server from the result and calls getUniqueId, which invokes a fixed service method on it. A
 * finally block shuts the server down and exits the JVM.
 */
package com.quarilix.rmaserver.util;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.local.NdLocalServerException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Service Definition to extract Unique Id from an ADB file.
 * 
 */

public class NdRmaADBUniqueIdExtractor extends NdStatelessServer {

    /**
     * Token in the server template that is replaced by the ADB file's absolute path; main
     * substitutes only its first occurrence.
     */
    private final static String ADB_PATH_PLACEHOLDER = "{ADB_FILE_PATH}";

    /**
     * Service definition and method that getUniqueId invokes with no arguments.
     */
    private static final String serviceDefinitionName = "ADB_Unique_Id_Rule_Service_Definition";
    private static final String serviceMethodName = "nd_getAdbUniqueId";

    /**
     * Constructor.
     * 
     * @param config
     * @throws NdLocalServerException
     */
    public NdRmaADBUniqueIdExtractor(NdServerConfig config) throws NdLocalServerException {
        super(config);
    }

    private String getUniqueId() throws NdServerException, NdServiceException, NdServiceSessionException {
        String adbUniqueId;
        // The result is cast to String, so any other type fails with a ClassCastException, which
        // main catches and prints.
        adbUniqueId = (String) invokeService(serviceDefinitionName, serviceMethodName, null, new Object[0]);
        return adbUniqueId;
    }

    private static String readResourceText(String resourceName) {
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer(200);
        try {
            reader = new BufferedReader(new InputStreamReader(NdRmaADBUniqueIdExtractor.class.getResourceAsStream(resourceName)));
            String text = null;
            // Lines are appended without separators, so the template's line breaks are dropped.
            while ((text = reader.readLine()) != null) {
                sb.append(text);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Example: str "a{ADB_FILE_PATH}b" with fromIndex 1 and endIndex 16 gives "a" + regex + "b".
     * Despite its name, regex is inserted as literal text.
     */
    private static final String replaceRange(String str, int fromIndex, int endIndex, String regex) {
        if (str == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(str.substring(0, fromIndex));
        sb.append(regex);
        sb.append(str.substring(endIndex, str.length()));
        return sb.toString();
    }

    /**
     * Extracts ADB Unique Id from the ADB file. ADB file full path has to be passed as command line parameter.
     * 
     * @param args
     */
    public static void main(String[] args) {
        NdRmaADBUniqueIdExtractor server = null;
        // This return skips System.exit, unlike every path that enters the try below.
        if (args == null || args.length == 0) {
            System.err.println("ADB file location is not passed.");
            return;
        }
        try {
            String adbFile = args[0];
            File file = new File(adbFile);
            if (!file.exists()) {
                System.err.println("ADB file is not found at location: " + file.getAbsolutePath());
                return;
            }
            File tmpFile = null;
            String serverConfig = readResourceText("ADB_Unique_Id_Rule_Service_Definition.server");
            if (serverConfig == null || serverConfig.length() == 0) {
                System.err.println("Error in reading ADB Server config file.");
                return;
            }
            int index = serverConfig.indexOf(ADB_PATH_PLACEHOLDER);
            System.out.println("ADB file location: " + file.getAbsolutePath());
            // index is the first position of the placeholder, and the end is index plus the
            // token's 15 characters.
            serverConfig = replaceRange(serverConfig.toString(), index, index + ADB_PATH_PLACEHOLDER.length(), file.getAbsolutePath());
            System.out.println("Creating server.....");
            server = (NdRmaADBUniqueIdExtractor) createServer(new StringBuffer(serverConfig), null);
            System.out.println("ADB File Unique Id=  " + server.getUniqueId());
        } catch (NdLocalServerException e) {
            e.printStackTrace();
        } catch (NdServerException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (server != null) {
                    // Shutdown errors are ignored so that the exit below still runs.
                    server.shutdown();
                }
            } catch (NdServerException e) {
            }
            // Runs on every path inside the try, including the early error returns, so the process
            // ends with status 0 whether or not the id was read.
            System.exit(0);
        }
    }
}
