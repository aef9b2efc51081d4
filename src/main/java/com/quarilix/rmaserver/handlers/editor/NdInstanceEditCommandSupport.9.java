package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaBusinessTermSetInstance;
import com.quarilix.rma.NdRmaInitializationEntityNode;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaParameterNode;
import com.quarilix.rma.NdRmaRuleNode;
import com.quarilix.rma.NdRmaRulesetInstance;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.admin.NdAdminHelper;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.template.introspector.NdInstanceElementNode;

public class NdInstanceEditCommandSupport {

	// Routes a value change to the typed setter for known property nodes, falling back to a generic set.
	private void editNodeValue(NdRmaInstance instance, NdInstanceElementNode node, String value) throws NdRMAException {
		// Checks run from most specific instance type to least, and any node not matched by a
		// typed test falls through to setNodeValue, so unknown nodes are still written.
		if (instance.isBusinessTermSetInstance()) {
			NdRmaBusinessTermSetInstance tsInstance = (NdRmaBusinessTermSetInstance) instance;
			// Name nodes deliberately use the generic setter rather than a typed one.
			if (tsInstance.isNameNode(node))
				instance.setNodeValue(node, value);
			else if (tsInstance.isGlobalVariableNameNode(node))
				tsInstance.setGlobalVariableName(value);
			else if (tsInstance.isInputClassNode(node))
				tsInstance.setInputClass(value);
			else if (tsInstance.isDescriptionNode(node))
				tsInstance.setDescription(value);
			else
				instance.setNodeValue(node, value);
		} else if (instance.isRulesetInstance()) {
			NdRmaRulesetInstance rsInstance = (NdRmaRulesetInstance) instance;
			// Ruleset name nodes also go through the generic setter, like term-set names.
			if (rsInstance.isRulesetNameNode(node))
				instance.setNodeValue(node, value);
			else if (rsInstance.isRulesetDescriptionNode(node))
				rsInstance.setRulesetDescription(value);
			else if (rsInstance.isReturnTypeNode(node))
				rsInstance.setReturnType(value);
			else if (rsInstance.isRulePropertyNode(node)) {
				// A rule property node maps back to its owning rule node so the typed rule setter
				// runs on the right rule.
				NdRmaRuleNode rNode = rsInstance.getRuleNodeForRulePropertyNode(node);
				if (rNode.isRuleNameNode(node))
					rNode.setRuleName(value);
				else if (rNode.isRuleDescriptionNode(node))
					rNode.setRuleDescription(value);
				else if (rNode.isRuleStartDateNode(node))
					rNode.setRuleStartDate(value);
				else if (rNode.isRuleEndDateNode(node))
					rNode.setRuleEndDate(value);
				else
					instance.setNodeValue(node, value);
			} else if (rsInstance.isParameterPropertyNode(node)) {
				// Parameter property nodes are resolved to their owning parameter before the typed
				// setter is chosen.
				NdRmaParameterNode pNode = rsInstance.getParameterNodeForParameterPropertyNode(node);
				if (pNode.isParameterNameNode(node))
					pNode.setParameterName(value);
				else if (pNode.isParameterTypeNode(node))
					pNode.setParameterType(value);
				else
					instance.setNodeValue(node, value);
			} else if (rsInstance.isInitializationEntityPropertyNode(node)) {
				// Initialization entity property nodes are resolved to their owning entity;
				// unmatched properties fall back to the generic setter.
				NdRmaInitializationEntityNode eNode = rsInstance.getInitializationEntityNodeForInitializationEntityPropertyNode(node);
				if (eNode.isInitializationEntityNameNode(node))
					eNode.setInitializationEntityName(value);
				else if (eNode.isInitializationEntityDescriptionNode(node))
					eNode.setInitializationEntityDescription(value);
				else if (eNode.isInitializationEntityTypeNode(node))
					eNode.setInitializationEntityType(value);
				else if (eNode.isInitializationEntitySrlTypeNode(node))
					eNode.setInitializationEntitySrlType(value);
				else if (eNode.isInitializationEntityInCollectionNode(node))
					eNode.setInitializationEntityInCollection(value);
				else if (eNode.isInitializationEntitySuchThatNode(node))
					eNode.setInitializationEntitySuchThat(value);
				else
					instance.setNodeValue(node, value);
			} else
				instance.setNodeValue(node, value);
		} else
			instance.setNodeValue(node, value);
	}

	/**
	 * Adds a new item to the list represented by node and returns the created element. The value
	 * argument reaches only the generic addListInstance fallback; the typed creators ignore it.
	 */
	private NdInstanceElementNode appendListItem(NdRmaInstance instance, NdInstanceElementNode node, String value)
	        throws NdRMAException {
		if (instance.isBusinessTermSetInstance()) {
			NdRmaBusinessTermSetInstance tsInstance = (NdRmaBusinessTermSetInstance) instance;
			if (tsInstance.isTermsNode(node))
				return tsInstance.appendNewTerm();
			else if (tsInstance.isValueListsNode(node))
				return tsInstance.appendNewValueList();
			else
				return instance.addListInstance(node, value);
		} else if (instance.isRulesetInstance()) {
			NdRmaRulesetInstance rsInstance = (NdRmaRulesetInstance) instance;
			// Rules, parameters and initialization entities are added at the front of their lists,
			// while the term-set branch appends; callers that pick up the returned node must not
			// assume it is the last item.
			if (rsInstance.isRulesListNode(node))
				return rsInstance.prependNewRule();
			else if (rsInstance.isParametersListNode(node))
				return rsInstance.prependNewParameter();
			else if (rsInstance.isInitializationEntitiesListNode(node))
				return rsInstance.prependNewInitializationEntity();
			else
				return instance.addListInstance(node, value);
		} else
			return instance.addListInstance(node, value);
	}

	/**
	 * Inserts a new item ahead of beforeNode in the list node. For rulesets the element node is
	 * first resolved to its rule, parameter or entity node, so beforeNode must belong to that
	 * list.
	 */
	private NdInstanceElementNode insertListItemBefore(NdRmaInstance instance, NdInstanceElementNode node,
	        NdInstanceElementNode beforeNode, String value) throws NdRMAException {
		if (instance.isBusinessTermSetInstance()) {
			NdRmaBusinessTermSetInstance tsInstance = (NdRmaBusinessTermSetInstance) instance;
			if (tsInstance.isTermsNode(node))
				return tsInstance.addNewTermBefore(beforeNode);
			else if (tsInstance.isValueListsNode(node))
				return tsInstance.addNewValueListBefore(beforeNode);
			else
				return instance.addListInstanceBefore(node, value, beforeNode);
		} else if (instance.isRulesetInstance()) {
			NdRmaRulesetInstance rsInstance = (NdRmaRulesetInstance) instance;
			if (rsInstance.isRulesListNode(node))
				return rsInstance.addNewRuleBefore(rsInstance.getRuleNode(beforeNode));
			else if (rsInstance.isParametersListNode(node))
				return rsInstance.addNewParameterBefore(rsInstance.getParameterNode(beforeNode));
			else if (rsInstance.isInitializationEntitiesListNode(node))
				return rsInstance.addNewInitializationEntityBefore(rsInstance.getInitializationEntityNode(beforeNode));
			else
				return instance.addListInstanceBefore(node, value, beforeNode);
		} else
			return instance.addListInstanceBefore(node, value, beforeNode);
	}

	/**
	 * Mirror of insertListItemBefore that places the new item after afterNode, using the same
	 * per-type resolution.
	 */
	private NdInstanceElementNode insertListItemAfter(NdRmaInstance instance, NdInstanceElementNode node,
	        NdInstanceElementNode afterNode, String value) throws NdRMAException {
		if (instance.isBusinessTermSetInstance()) {
			NdRmaBusinessTermSetInstance tsInstance = (NdRmaBusinessTermSetInstance) instance;
			if (tsInstance.isTermsNode(node))
				return tsInstance.addNewTermAfter(afterNode);
			else if (tsInstance.isValueListsNode(node))
				return tsInstance.addNewValueListAfter(afterNode);
			else
				return instance.addListInstanceAfter(node, value, afterNode);
		} else if (instance.isRulesetInstance()) {
			NdRmaRulesetInstance rsInstance = (NdRmaRulesetInstance) instance;
			if (rsInstance.isRulesListNode(node))
				return rsInstance.addNewRuleAfter(rsInstance.getRuleNode(afterNode));
			else if (rsInstance.isParametersListNode(node))
				return rsInstance.addNewParameterAfter(rsInstance.getParameterNode(afterNode));
			else if (rsInstance.isInitializationEntitiesListNode(node))
				return rsInstance.addNewInitializationEntityAfter(rsInstance.getInitializationEntityNode(afterNode));
			else
				return instance.addListInstanceAfter(node, value, afterNode);
		} else
			return instance.addListInstanceAfter(node, value, afterNode);
	}

	/**
	 * Removes a list item. Ruleset rules, parameters and initialization entities go through their
	 * typed delete methods; every other item, including all term-set items, uses deleteListNode.
	 */
	private void deleteListItem2(NdRmaInstance instance, NdInstanceElementNode node) throws NdRMAException {
		if (instance.isRulesetInstance()) {
			NdRmaRulesetInstance rsInstance = (NdRmaRulesetInstance) instance;
			if (rsInstance.isRuleNode(node))
				rsInstance.deleteRule(rsInstance.getRuleNode(node));
			else if (rsInstance.isParameterNode(node))
				rsInstance.deleteParameter(rsInstance.getParameterNode(node));
			else if (rsInstance.isInitializationEntityNode(node))
				rsInstance.deleteInitializationEntity(rsInstance.getInitializationEntityNode(node));
			else
				instance.deleteListNode(node);
		} else
			instance.deleteListNode(node);
	}

	/**
	 * Throws when authorization is enabled and the session user may not access the given
	 * operation; returns normally otherwise, including whenever authorization is disabled.
	 */
	protected void checkAccess(NdRmaSession session, String what) throws NdRmaServerException {
		if (session.getSessionProperties().isAuthorizationEnabled()) {
			// Reads the user stored under the "userObject" session property; when authorization is
			// off this lookup is skipped, so sessions without a user object pass the check.
			NdIRmaUser user = (NdIRmaUser) session.getSessionProperties().getSessionProperty("userObject");
			boolean canAccess = NdAdminHelper.canAccess(user, what);
			if (!canAccess)
				throw new NdRmaServerException("Access denied for " + what);
		}
	}
}
