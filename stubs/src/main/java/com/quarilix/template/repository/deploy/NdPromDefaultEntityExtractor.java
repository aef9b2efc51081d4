/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor, which is not available to this build.
 * Plain stand-in: walks the folders of a project and returns the entities its items hold that the filter accepts.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.util.ArrayList;
import java.util.List;

public class NdPromDefaultEntityExtractor {
    private NdPromEntityFilter filter;
    private int searchDepth = -1;
    private int breadth;
    private boolean reportUnextracted;

    public NdPromDefaultEntityExtractor(NdRomSchemaSupport schemaSupport) {
    }

    public void setFilter(NdPromEntityFilter filter) {
        this.filter = filter;
    }

    /** How many folder levels below the root are searched; a negative depth searches all. */
    public void setSearchDepth(int searchDepth) {
        this.searchDepth = searchDepth;
    }

    public void setBreadth(int breadth) {
        this.breadth = breadth;
    }

    public void reportUnextractedItems() {
        this.reportUnextracted = true;
    }

    public NdPromEntity[] extract(NdPromProject project) throws NdRomException {
        List<NdPromEntity> result = new ArrayList<NdPromEntity>();
        NdRomDirectory root = project.getRomRoot();
        if (root != null) {
            collect(root, 0, result);
        }
        return result.toArray(new NdPromEntity[0]);
    }

    private void collect(NdRomDirectory directory, int depth, List<NdPromEntity> result) throws NdRomException {
        for (NdRomEntry entry : directory.getEntries()) {
            if (entry instanceof NdRomDirectory) {
                if (searchDepth < 0 || depth < searchDepth) {
                    collect((NdRomDirectory) entry, depth + 1, result);
                }
            } else if (entry instanceof NdPromItem) {
                Object content = ((NdPromItem) entry).getItemContent();
                if (content instanceof NdPromEntity && (filter == null || filter.isEntityIncluded((NdPromEntity) content))) {
                    result.add((NdPromEntity) content);
                }
            }
        }
    }
}
