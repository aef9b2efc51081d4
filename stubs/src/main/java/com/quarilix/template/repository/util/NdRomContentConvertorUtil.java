/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.util.NdRomContentConvertorUtil, which is not available to this build.
 * Plain stand-in: copies the items and folders of one repository folder into another, as they are.
 */
package com.quarilix.template.repository.util;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomMutableDirectory;

public class NdRomContentConvertorUtil {
    private final NdRomConnectionContext context;

    public NdRomContentConvertorUtil(NdRomConnectionContext context) {
        this.context = context;
    }

    /** Copies the content of the source folder into the target folder (which must be mutable). */
    public void copyConvertAndSave(NdRomDirectory source, NdRomDirectory target) throws NdRomException {
        if (!(target instanceof NdRomMutableDirectory)) {
            throw new NdRomException("The folder " + target.getLocation() + " cannot be changed");
        }
        NdRomMutableDirectory mutableTarget = (NdRomMutableDirectory) target;
        for (NdRomEntry entry : source.getEntries()) {
            if (entry instanceof NdRomDirectory) {
                copyConvertAndSave((NdRomDirectory) entry, mutableTarget.createDirectory(entry.getStorageName(), false));
            } else if (entry instanceof NdPromItem) {
                mutableTarget.createItem(entry.getStorageName(), ((NdPromItem) entry).getContent(), entry.getEntryAttributes(null), false);
            }
        }
    }
}
