/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromSrlEntitiesProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

public class NdPromSrlEntitiesProvider {
    public static class EntityTreeNode {
        private String entityName;

        public String getEntityName() {
            return entityName;
        }

        private boolean namedObject;

        public boolean isNamedObject() {
            return namedObject;
        }

        private boolean pattern;

        public boolean isPattern() {
            return pattern;
        }

        private boolean variable;

        public boolean isVariable() {
            return variable;
        }

        private boolean ruleset;

        public boolean isRuleset() {
            return ruleset;
        }
    }

}
