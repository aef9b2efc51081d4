/*
 * Stand-in for the platform SDK type com.quarilix.repository.naming.NdLocationFactory, which is not available to this build.
 * A plain stand-in: it parses '/'-separated paths into locations.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.naming;

import java.util.ArrayList;
import java.util.List;

public class NdLocationFactory {

    public static NdLocation createLocation(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/');
        List<String> parts = new ArrayList<String>();
        for (String part : p.split("/")) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return new NdLocation(parts.toArray(new String[0]), p.startsWith("/"));
    }

    public static NdLocation createLocation(String[] components, boolean absolute) {
        return new NdLocation(components.clone(), absolute);
    }

    public static NdLocation createInternalLocation(String path) {
        return createLocation(path);
    }
}
