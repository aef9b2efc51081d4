/*
 * Stand-in for the platform SDK type com.quarilix.util.logging.NdBlazeLicenseLogger, which is not available to
 * this build. A working replacement for the licence log: each licence check result is written as
 * {"message": ...} to <name>_Blaze_License.log in the logs folder beside the platform data folder
 * (DMP_DATA_DIR/../logs).
 */
package com.quarilix.util.logging;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class NdBlazeLicenseLogger {

    /** The product modules whose licence is reported, by the name that ends their licence message. */
    public static final List<String> BLAZE_PRODUCTS =
        Arrays.asList("NdDevelopment", "NdDeployment", "NdAdvisorServer", "NdInnovator", "NdPmmlExecutor");

    public void logLicenseResult(String name, String message) {
        String dataDir = System.getProperty("DMP_DATA_DIR", System.getenv("DMP_DATA_DIR"));
        if (dataDir == null) {
            return;
        }
        File logs = new File(dataDir, "../logs");
        try {
            Files.createDirectories(new File(dataDir).toPath());
            Files.createDirectories(logs.toPath());
            Files.write(new File(logs, name + "_Blaze_License.log").toPath(),
                new JSONObject().put("message", message).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the licence log in " + logs, e);
        }
    }
}
