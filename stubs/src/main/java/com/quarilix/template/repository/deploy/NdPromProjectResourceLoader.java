/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdPromProjectResourceLoader, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy;

import java.util.List;
import java.util.ArrayList;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.template.repository.objects.NdPromItemContent;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdExecutionModeOptions;
public class NdPromProjectResourceLoader {

    private final NdPromProject project;

    private boolean trackSourcePositions;

    private final ContentIndex contentIndex = new ContentIndex();

    public NdPromProjectResourceLoader(NdPromProject project) {
        this.project = project;
    }

    public NdPromProjectResourceLoader(NdPromProject project, NdClassLoadingContext classLoadingContext, int mode,
                                       NdExecutionModeOptions executionModeOptions) {
        this.project = project;
    }

    public void setTrackSourcePositions(boolean track) {
        this.trackSourcePositions = track;
    }

    public ContentIndex getContentIndex() {
        return contentIndex;
    }

    /** Loads the project's entity contents into one rule source, indexing where each content's text lies in it. */
    public void loadProject(NdPromRulesProject rulesProject) throws NdRomException {
        contentIndex.clear();
        StringBuilder source = new StringBuilder();
        for (NdPromEntityContent content : new NdPromDefaultEntityContentExtractor((com.quarilix.template.repository.util.NdRomSchemaSupport) null).extract(rulesProject)) {
            int beg = source.length();
            source.append(String.valueOf(content)).append('\n');
            if (trackSourcePositions) {
                contentIndex.add(beg, source.length(), content);
            }
        }
    }

    /** The project resource: the source text of each content the extractor gives, under its item's location. */
    public NdProjectResource loadProjectResource(NdPromRulesProject rulesProject, String name, NdPromEntityContentExtractor extractor)
        throws NdRomException {
        NdProjectResource resource = new NdProjectResource(name);
        NdPromEntityContent[] contents = extractor.extract(rulesProject);
        for (int i = 0; i < contents.length; i++) {
            String location = contents[i] instanceof NdPromItemContent && ((NdPromItemContent) contents[i]).getItem() != null
                ? String.valueOf(((NdPromItemContent) contents[i]).getItem().getLocation()) : name + "#" + i;
            resource.addSource(location, String.valueOf(contents[i]));
        }
        return resource;
    }

    /** Where each loaded content's text lies in the project source. */
    public static class ContentIndex {
        private final List<Object[]> ranges = new ArrayList<>();
    
        void clear() {
            ranges.clear();
        }
    
        void add(int beg, int end, NdPromEntityContent content) {
            ranges.add(new Object[] {beg, end, content});
        }
    
        /** The content whose text holds the range [beg, end); null when none does. */
        public NdPromEntityContent findContent(int beg, int end) {
            for (Object[] r : ranges) {
                if ((Integer) r[0] <= beg && end <= (Integer) r[1]) {
                    return (NdPromEntityContent) r[2];
                }
            }
            return null;
        }
    }
}
