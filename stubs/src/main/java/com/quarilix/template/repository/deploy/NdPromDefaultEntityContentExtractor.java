/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy;

import java.util.Vector;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromItem;
public class NdPromDefaultEntityContentExtractor implements NdPromEntityContentExtractor {
    private NdPromLocationFilter filter;

    public void setFilter(NdPromLocationFilter filter) {
        this.filter = filter;
    }

    private NdPromDefaultItemExtractor itemExtractor;

    public NdPromDefaultEntityContentExtractor(NdRomSchemaSupport schemaSupport) {
        this(schemaSupport, new NdPromDefaultItemExtractor(schemaSupport));
    }

    public NdPromDefaultEntityContentExtractor(NdRomSchemaSupport schemaSupport, NdPromDefaultItemExtractor itemExtractor) {
        this.itemExtractor = itemExtractor;
    }

    public NdPromDefaultEntityContentExtractor(NdRomExtractorConfig config, NdRomConnectionContext context,
                                               NdPromDefaultItemExtractor itemExtractor, boolean extractInstances) throws NdRomException {
        this.itemExtractor = itemExtractor;
    }

    /** The contents of the items the item extractor selects: instances through extractInstance, others as they are. */
    public NdPromEntityContent[] extract(NdPromProject project) throws NdRomException {
        Vector contents = new Vector();
        NdPromItem[] items = itemExtractor.extract(project);
        for (NdPromItem item : items) {
            NdPromItemStorageContent content = getItemStorageContent(item);
            if (content instanceof NdPromInstance) {
                extractInstance((NdPromInstance) content, contents);
            } else if (content instanceof NdPromEntityContent) {
                contents.addElement(content);
            }
        }
        NdPromEntityContent[] rv = new NdPromEntityContent[contents.size()];
        contents.copyInto(rv);
        return rv;
    }

    protected NdPromItemStorageContent getItemStorageContent(NdPromItem item) throws NdRomException {
        return item.getItemStorageContent();
    }

    protected void extractInstance(NdPromInstance instance, Vector contents) throws NdRomException {
        contents.addElement(instance);
    }
}
