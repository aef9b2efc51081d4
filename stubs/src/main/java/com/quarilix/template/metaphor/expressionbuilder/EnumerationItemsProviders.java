/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.expressionbuilder.EnumerationItemsProviders, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.expressionbuilder;

public class EnumerationItemsProviders {

    /** The items of an enumeration: this stand-in's object model holds no enumeration, so it has none. */
    public static com.quarilix.template.repository.provider.NdPromSrlEnumerationItemsProvider createProvider(
            com.quarilix.template.engine.NdProviderContext context, String enumerationName) {
        return new com.quarilix.template.repository.provider.NdPromSrlEnumerationItemsProvider(new String[0]);
    }
}
