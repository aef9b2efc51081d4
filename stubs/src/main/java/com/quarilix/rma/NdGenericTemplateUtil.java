/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdGenericTemplateUtil, which is not available to this build.
 * A plain stand-in: it sets values in an instance tree by path.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.objects.NdPromInstance;

public class NdGenericTemplateUtil {

    /**
     * Sets the value at the path of the instance: child names separated by ".", "name[i]" the i-th item of the list
     * "name"; the elements on the way are made when missing (a list's items up to the index too).
     */
    public static void setValue(NdPromInstance arg0, String arg1, String arg2) {
        if (arg0 == null || arg1 == null) {
            return;
        }
        NdInstantiationElement e = arg0;
        String[] parts = arg1.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            java.util.regex.Matcher item = java.util.regex.Pattern.compile("(.*)\\[(\\d+)\\]").matcher(parts[i]);
            String name = item.matches() ? item.group(1) : parts[i];
            if (i == parts.length - 1 && !item.matches()) {
                e.setValue(name, arg2);
                return;
            }
            NdInstantiationElement child = e.lookup(name);
            if (item.matches()) {
                if (child == null) {
                    child = e.addChild(new com.quarilix.template.engine.NdInstantiationList(name));
                }
                int index = Integer.parseInt(item.group(2));
                while (child.getElementCount() <= index) {
                    child.addChild(new com.quarilix.template.engine.NdStructuredInstance(String.valueOf(child.getElementCount())));
                }
                child = child.getElement(index);
            } else if (child == null) {
                child = e.addChild(new com.quarilix.template.engine.NdStructuredInstance(name));
            }
            e = child;
        }
    }
}
