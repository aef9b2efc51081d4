/*
 * Keeps one expression as the value of a single node inside an instance, found by section name
 * plus node path. Reads and writes both go through the instance's lookupInstanceElementNode, so no
 * expression text is held here between calls.
 */
package com.quarilix.rmaserver.handlers.expressionbuilder;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdInstanceNode;

/**
 * Expression property model where the expression is stored as an instance property.
 */
public class InstanceExpressionBuilderModel implements NdSrlExpressionBuilderModel {
    private NdRmaInstance instance;
    
    private String sectionName;
    
    private String nodePath;

    /**
     * Package-private; the arguments come in the order node path, then section name, which differs
     * from the field order.
     */
    InstanceExpressionBuilderModel(NdRmaInstance instance, String nodePath, String sectionName) {
        this.instance = instance;
        this.sectionName = sectionName;
        this.nodePath = nodePath;
    }

    @Override
    public void saveExpression(String expressionValue) throws NdRMAException {
        NdInstanceElementNode ien = instance.lookupInstanceElementNode(sectionName, nodePath, true);
        instance.setNodeValue(ien, expressionValue);
    }

    @Override
    public String getExpression() throws NdRMAException {
        NdInstanceElementNode ien = instance.lookupInstanceElementNode(sectionName, nodePath, false);
        // Any lookup result that is not an NdInstanceNode, null included, yields null rather than
        // an error.
        if (ien instanceof NdInstanceNode) {
            return ((NdInstanceNode) ien).getValue();
        }
        return null;
    }
}
