/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdInstantiationFixer, which is not available to this build.
 * A plain stand-in: applies linking fixes to an instance.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdInstantiationFixer {

    /**
     * Applies the fixes to the instance: adds a copy of each fix's element the instance lacks (at its end), and removes
     * the instance's elements of the names the fixes remove.
     */
    public static void applyFixes(com.quarilix.template.repository.objects.NdPromInstance instance, NdInstantiationFix[] fixes)
            throws NdTemplateException {
        for (NdInstantiationFix fix : fixes) {
            String name = fix.getAdded() != null ? fix.getAdded().getName() : fix.getRemoved();
            java.util.List<NdInstantiationElement> present = new java.util.ArrayList<NdInstantiationElement>();
            for (NdInstantiationElement e : instance.getElements()) {
                if (e.getName().equals(name)) {
                    present.add(e);
                }
            }
            if (fix.getAdded() != null && present.isEmpty()) {
                instance.addChild((NdInstantiationElement) fix.getAdded().clone());
            } else if (fix.getAdded() == null) {
                for (NdInstantiationElement e : present) {
                    instance.removeChild(e);
                }
            }
        }
    }
}
