/*
 * Part of the plain stand-in for the platform SDK's repository (see InstanceFileContentSource); this
 * class is a stand-in, not an SDK type. A project file whose XML root element is named "businessTermSet":
 * it holds a business term set instance (see BusinessTermSetInstanceFileInstance).
 */
package com.quarilix.rma;

import java.io.File;

public class BusinessTermSetInstanceFileContentSource extends InstanceFileContentSource {

    BusinessTermSetInstanceFileContentSource(NdRmaProject project, NdRmaDirectory parentDirectory, File file) {
        super(project, parentDirectory, file);
    }

    /** Whether the file holds a business term set: its root element is named "businessTermSet". */
    static boolean isBusinessTermSetFile(File file) {
        return "businessTermSet".equals(NdRmaProjectImpl.rootElementName(file));
    }

    InstanceFileInstance newInstance() {
        return new BusinessTermSetInstanceFileInstance(this);
    }
}
