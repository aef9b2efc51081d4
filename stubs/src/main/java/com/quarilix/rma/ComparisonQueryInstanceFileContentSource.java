/*
 * Part of the plain stand-in for the platform SDK's repository (see InstanceFileContentSource); this
 * class is a stand-in, not an SDK type. A project file whose XML root element is named "comparisonQuery":
 * it holds a comparison query instance (see ComparisonQueryInstanceFileInstance).
 */
package com.quarilix.rma;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ComparisonQueryInstanceFileContentSource extends InstanceFileContentSource {

    ComparisonQueryInstanceFileContentSource(NdRmaProject project, NdRmaDirectory parentDirectory, File file) {
        super(project, parentDirectory, file);
    }

    /** Whether the file holds a comparison query instance: its root element is named "comparisonQuery". */
    static boolean isComparisonQueryFile(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return text.replaceFirst("^\\s*(<\\?[^>]*\\?>)?\\s*", "").startsWith("<comparisonQuery");
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** 42: a comparison query. */
    public int getSubType() {
        return 42;
    }

    InstanceFileInstance newInstance() {
        return new ComparisonQueryInstanceFileInstance(this);
    }
}
