/*
 * Stand-in for the platform SDK type com.quarilix.objects.doc.DocTag, which is not available to this build.
 * Working replacement: a tag of a documentation comment ("@name text"); its text is its one inline tag.
 */
package com.quarilix.objects.doc;

public class DocTag {
    private final String name;
    private final String value;

    public DocTag(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** The tag name with its "@" (for an inline text tag: "@"). */
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** The text after the tag name, as one text tag; none when the tag has no text. */
    public DocTag[] getInlineTags() {
        return value == null || value.isEmpty() ? new DocTag[0] : new DocTag[] { new DocTag("@", value) };
    }
}
