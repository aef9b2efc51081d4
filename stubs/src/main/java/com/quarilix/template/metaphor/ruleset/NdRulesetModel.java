/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.ruleset.NdRulesetModel, which is not available to this build.
 * Plain stand-in: the editable view of a ruleset (description, rules, variables, and the editing state the endpoints set), read from and written to JSON.
 */
package com.quarilix.template.metaphor.ruleset;

import java.util.List;

public class NdRulesetModel {
    private String description;
    private List<NdRuleModel> rules;
    private List<NdRulesetLocalEntityModel> localEntities;
    private boolean editAuthorized;
    private boolean canEdit;
    private String versionId;
    private String contextPath;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<NdRuleModel> getRules() {
        return rules;
    }

    public void setRules(List<NdRuleModel> rules) {
        this.rules = rules;
    }

    public List<NdRulesetLocalEntityModel> getLocalEntities() {
        return localEntities;
    }

    public void setLocalEntities(List<NdRulesetLocalEntityModel> localEntities) {
        this.localEntities = localEntities;
    }

    public boolean isEditAuthorized() {
        return editAuthorized;
    }

    public void setEditAuthorized(boolean editAuthorized) {
        this.editAuthorized = editAuthorized;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }
}
