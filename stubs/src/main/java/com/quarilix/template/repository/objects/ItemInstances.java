/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.ItemInstances, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects;

public class ItemInstances {

    /** The structured instance an entity's item holds; null when it holds none. */
    public static com.quarilix.template.engine.NdStructuredInstance toStructuredInstance(NdPromEntity entity)
            throws com.quarilix.template.repository.NdRomException {
        Object content = entity == null || entity.getItem() == null ? null : entity.getItem().getItemStorageContent();
        return content instanceof com.quarilix.template.engine.NdStructuredInstance
                ? (com.quarilix.template.engine.NdStructuredInstance) content : null;
    }
}
