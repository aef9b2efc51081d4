/*
 * Reads approved versions from a JSON file instead of the inherited lookup: the path is
 * DMP_DATA_DIR, "/", the project item's "guid" attribute and "_locationVersion", and the file
 * holds one object mapping location strings to versions. For DMP_DATA_DIR "/data" and guid "g1"
 * the path is "/data/g1_locationVersion". The file is read again on every lookup, and a missing
 * file yields an empty map, so every location resolves to null and the loaded content is kept.
 * Read or parse errors are logged and rethrown unchecked.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NdRmaAdbVersionEntityContentExtractorWithJson extends NdRmaAdbVersionEntityContentExtractor {
    private static NdLogger logger = NdLog4JConsoleFactory.getLogger(NdRmaAdbVersionEntityContentExtractorWithJson.class.getName());
    private static final String pathSeparator = "/";
    private static final String locationVersionSuffix = "_locationVersion";

    @Override
    protected String getVersionToLoadForLocation(NdLocation location, NdPromProject entityToExtract) {
        // With a null location or project no file is read and null is returned.
        if (location != null && entityToExtract != null) {
            String locationName = location.toString();
            String dmpDataDir = NdSystemProperties.getSystemProperty("DMP_DATA_DIR");
            String jsonPath = null;
            try {
                // A repository error while reading the guid is wrapped unchecked, since this
                // override declares no checked exception.
                String guid = getAttributeValue(entityToExtract.getItemContent().getItem(), "guid");
                jsonPath = dmpDataDir + pathSeparator + guid + locationVersionSuffix;
            } catch (NdRomException e) {
                throw new RuntimeException(e);
            }
            Map<String, Object> versionMap = null;
            try {
                if (new File(jsonPath).exists()) {
                    FileInputStream fileInputStream = new FileInputStream(jsonPath);
                    ObjectMapper mapper = new ObjectMapper();
                    // The whole file is parsed as one JSON object; each key is matched against the
                    // full location string.
                    versionMap = (Map) mapper.readValue(fileInputStream, new TypeReference<Map<String, Object>>() {
                    });
                    logger.info("Reading location version json  - " + versionMap.toString());
                } else {
                    versionMap = new HashMap();
                }
            } catch (JsonMappingException e2) {
                logger.severe(NdStrings.lookup("JsonMappingException"));
                throw new RuntimeException(e2);
            } catch (JsonProcessingException e3) {
                logger.severe(NdStrings.lookup("JsonProcessingException"));
                throw new RuntimeException(e3);
            } catch (IOException e4) {
                logger.severe(NdStrings.lookup("IOException"));
                throw new RuntimeException(e4);
            }
            // A location absent from the file yields null, leaving the loaded content in place.
            Object version = versionMap.get(locationName);
            if (version == null) {
                return null;
            }
            // Any JSON value is turned into text, so a number 3 becomes "3", and the string "-1"
            // is treated by the base class as unapproved.
            return version.toString();
        }
        return null;
    }

    /**
     * Returns null for a null entry or a missing attribute, so the file path may contain "null".
     * A repository error is rethrown unchecked.
     */
    private String getAttributeValue(NdRomEntry entry, String attributeName) {
        if (entry == null) {
            return null;
        }
        NdRepositoryEntryAttribute[] attributes = null;
        try {
            attributes = entry.getEntryAttributes(new String[]{attributeName});
            if (attributes.length == 0) {
                return null;
            }
            return attributes[0].getAttbValue();
        } catch (NdRomException e) {
            throw new RuntimeException(e);
        }
    }

    public NdRmaAdbVersionEntityContentExtractorWithJson(NdRomExtractorConfig config, NdRomConnectionContext context, boolean isPublishRequest) throws NdRomException {
        super(config, context, isPublishRequest);
    }

    public NdRmaAdbVersionEntityContentExtractorWithJson(NdRomSchemaSupport romSchemaSupport, boolean isPublishRequest) {
        super(romSchemaSupport, isPublishRequest);
    }
}
