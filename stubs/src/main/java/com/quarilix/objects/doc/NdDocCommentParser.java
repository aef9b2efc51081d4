/*
 * Stand-in for the platform SDK type com.quarilix.objects.doc.NdDocCommentParser, which is not available to this build.
 * Working replacement: parses a documentation comment into its block tags, one per line starting with "@".
 */
package com.quarilix.objects.doc;

import java.util.ArrayList;
import java.util.List;

public class NdDocCommentParser {

    /** A parsed comment. */
    public static class DocComment {
        private final DocTag[] blockTags;

        DocComment(DocTag[] blockTags) {
            this.blockTags = blockTags;
        }

        public DocTag[] getBlockTags() {
            return blockTags.clone();
        }
    }

    public DocComment parse(String comment, boolean keepInlineTags) {
        List<DocTag> tags = new ArrayList<DocTag>();
        for (String line : comment.split("\\r?\\n")) {
            String text = line.trim();
            if (text.startsWith("/**")) {
                text = text.substring(3).trim();
            }
            if (text.startsWith("*") && !text.startsWith("*/")) {
                text = text.substring(1).trim();
            }
            if (text.endsWith("*/")) {
                text = text.substring(0, text.length() - 2).trim();
            }
            if (text.startsWith("@")) {
                int space = text.indexOf(' ');
                String name = space < 0 ? text : text.substring(0, space);
                String value = space < 0 ? "" : text.substring(space + 1).trim();
                tags.add(new DocTag(name, value));
            }
        }
        return new DocComment(tags.toArray(new DocTag[0]));
    }
}
