/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProjectTemplate, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.Properties;
import java.nio.file.StandardCopyOption;
import java.nio.file.Files;
import java.io.InputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.File;
import com.quarilix.repository.naming.NdLocation;
public class NdRmaProjectTemplate {

    /** The file of a template folder that describes the template. */
    public static final String TEMPLATE_FILE = "template.properties";

    private final NdLocation location;

    private final File folder;

    private final Properties properties = new Properties();

    /**
     * A project template kept in a folder of the repository (see NdRmaRepository.getProjectTemplateCategories): its
     * template.properties gives displayName, description, bomRequired and configPages (comma separated); its other
     * files and folders are copied into each project made from it.
     */
    public NdRmaProjectTemplate(NdLocation location, File folder) throws NdRMAException {
        this.location = location;
        this.folder = folder;
        try (InputStream in = new FileInputStream(new File(folder, TEMPLATE_FILE))) {
            properties.load(in);
        } catch (IOException e) {
            throw new NdRMAException(e);
        }
    }

    public String getDisplayName() {
        return properties.getProperty("displayName", folder.getName());
    }

    public String getDescription() {
        return properties.getProperty("description", "");
    }

    public boolean isBomRequired() {
        return Boolean.parseBoolean(properties.getProperty("bomRequired", "false"));
    }

    public String[] getConfigurationPages() {
        String pages = properties.getProperty("configPages", "").trim();
        return pages.length() == 0 ? new String[0] : pages.split("\\s*,\\s*");
    }

    public NdLocation getConfigLocation() {
        return location;
    }

    /** Copies the template's content (all but its description file) into the project folder. */
    void copyInto(File projectFolder) throws NdRMAException {
        copy(folder, projectFolder, true);
    }

    private static void copy(File from, File to, boolean top) throws NdRMAException {
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        for (File c : children) {
            if (top && c.getName().equals(TEMPLATE_FILE)) {
                continue;
            }
            File target = new File(to, c.getName());
            try {
                if (c.isDirectory()) {
                    target.mkdirs();
                    copy(c, target, false);
                } else {
                    Files.copy(c.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                throw new NdRMAException(e);
            }
        }
    }
}
