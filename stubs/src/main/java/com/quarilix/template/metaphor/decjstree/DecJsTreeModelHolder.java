/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.decjstree.DecJsTreeModelHolder, which is not
 * available to this build. A plain stand-in: a decision tree model that holds its instance model.
 */
package com.quarilix.template.metaphor.decjstree;

public interface DecJsTreeModelHolder {

    DecJsTreeInstanceModel getInstanceModel();
}
