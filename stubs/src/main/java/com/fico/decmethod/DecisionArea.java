/*
 * Stand-in for the decision area of a decision-method model (platform SDK, com.fico.decmethod), which is not
 * available to this build. A plain stand-in: it holds the decision keys added to it, in order.
 */
package com.fico.decmethod;

import com.fico.decmethod.expression.DecisionKey;

import java.util.ArrayList;
import java.util.List;

public class DecisionArea {

    private final List<DecisionKey> decisionKeys = new ArrayList<DecisionKey>();

    public List<DecisionKey> getDecisionKeyList() {
        return decisionKeys;
    }
}
