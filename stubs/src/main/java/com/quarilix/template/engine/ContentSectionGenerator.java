/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.ContentSectionGenerator, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class ContentSectionGenerator {

    /** The section's text with each "{name}" replaced by the value of the element's valued child of that name. */
    public String generate(NdContentSection arg0, Object arg1) {
        if (arg0 == null) {
            return null;
        }
        String text = arg0.getText();
        for (NdInstantiationElement child : arg0.getElement().getElements()) {
            if (child instanceof NdValuedInstance) {
                String value = ((NdValuedInstance) child).getValue();
                text = text.replace("{" + child.getName() + "}", value == null ? "" : value);
            }
        }
        return text;
    }
}
