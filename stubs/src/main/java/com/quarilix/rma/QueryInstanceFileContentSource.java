/*
 * Part of the plain stand-in for the platform SDK's repository (see InstanceFileContentSource); this
 * class is a stand-in, not an SDK type. A project file whose XML root element is named "query": it holds
 * a search query instance (see QueryInstanceFileInstance).
 */
package com.quarilix.rma;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class QueryInstanceFileContentSource extends InstanceFileContentSource {

    QueryInstanceFileContentSource(NdRmaProject project, NdRmaDirectory parentDirectory, File file) {
        super(project, parentDirectory, file);
    }

    /** Whether the file holds a query instance: its root element is named "query". */
    static boolean isQueryFile(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return text.replaceFirst("^\\s*(<\\?[^>]*\\?>)?\\s*", "").startsWith("<query");
        } catch (java.io.IOException e) {
            return false;
        }
    }

    InstanceFileInstance newInstance() {
        return new QueryInstanceFileInstance(this);
    }
}
