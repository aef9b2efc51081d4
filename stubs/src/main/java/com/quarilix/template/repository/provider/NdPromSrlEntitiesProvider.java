/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromSrlEntitiesProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

public class NdPromSrlEntitiesProvider {
    public static class EntityTreeNode {
        private Object entity;
        private com.quarilix.template.repository.objects.rules.NdPromSrlGenericType entityType;
        private final java.util.Vector<EntityTreeNode> children = new java.util.Vector<>();
        private boolean function;
        private boolean parameter;
        private boolean reasonCodeList;
        private boolean ruleFlow;
        private boolean ruleFlowVariable;

        public EntityTreeNode() {
        }

        /**
         * A node for an entity of the given kind ("namedObject", "pattern", "variable", "ruleset",
         * "function", "parameter", "reasonCodeList", "ruleFlow" or "ruleFlowVariable").
         */
        public EntityTreeNode(String entityName, String kind, Object entity,
                com.quarilix.template.repository.objects.rules.NdPromSrlGenericType entityType) {
            this.entityName = entityName;
            this.entity = entity;
            this.entityType = entityType;
            namedObject = "namedObject".equals(kind);
            pattern = "pattern".equals(kind);
            variable = "variable".equals(kind);
            ruleset = "ruleset".equals(kind);
            function = "function".equals(kind);
            parameter = "parameter".equals(kind);
            reasonCodeList = "reasonCodeList".equals(kind);
            ruleFlow = "ruleFlow".equals(kind);
            ruleFlowVariable = "ruleFlowVariable".equals(kind);
        }

        public void addChild(EntityTreeNode child) {
            children.add(child);
        }

        /** The child nodes, by entity name. */
        public java.util.Vector getSortedChildren() {
            java.util.Vector<EntityTreeNode> sorted = new java.util.Vector<>(children);
            sorted.sort(java.util.Comparator.comparing(EntityTreeNode::getEntityName,
                    java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder())));
            return sorted;
        }

        public Object getEntity() {
            return entity;
        }

        public com.quarilix.template.repository.objects.rules.NdPromSrlGenericType getEntityType() {
            return entityType;
        }

        public boolean isFunction() {
            return function;
        }

        public boolean isParameter() {
            return parameter;
        }

        public boolean isReasonCodeList() {
            return reasonCodeList;
        }

        public boolean isRuleFlow() {
            return ruleFlow;
        }

        public boolean isRuleFlowVariable() {
            return ruleFlowVariable;
        }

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


    /** Describes an entity by name and type where no repository object stands for it. */
    public static class EntityInfo {
        private final String name;
        private final String type;

        public EntityInfo(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
