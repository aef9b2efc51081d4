/*
 * Builds static descriptions of the SRL rulesets in a project. For each ruleset it records the
 * name, a UTC timestamp from repository version history, the parameters with their types, the
 * return type and one record per rule. getStaticRulesetsData extracts the ruleset entities and
 * passes each to buildRulesetStaticData, which gathers rule records through collectRuleStaticData
 * and buildRuleStaticData. Each rule's generated SRL text is parsed into condition and action
 * fields, using names that ReferencedNameCollector gathers from the ruleset and its project, and
 * the rule's doc comment becomes a property map. Repository and parse exceptions reach callers
 * wrapped in NdRMAException.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.engines.rules.parser.RuleFieldParser;
import com.quarilix.engines.rules.parser.RuleParseException;
import com.quarilix.objects.doc.NdDocCommentParser;
import com.quarilix.objects.doc.DocTag;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlTypedEntity;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class NdAdvisorRmaDMPRuleDataAccessor {

	/**
	 * Every formatted timestamp uses this time zone. The pattern below writes 'Z' as a literal
	 * character, so that suffix is accurate only because dates are formatted in this zone.
	 */
	private static final String utcTimeZoneId = "Etc/UTC";
	private static final String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * Accepts an entity only when its type code equals one of the codes given at construction. A
	 * null or empty array accepts nothing, and the loop stops at the first match.
	 */
	private static class EntityTypeFilter implements NdPromEntityFilter {

		private int[] types;

		public EntityTypeFilter(int[] types) {
			super();
			this.types = types;
		}

		@Override
		public boolean isEntityIncluded(NdPromEntity entity) throws NdRomException {
			boolean result = false;
			int type = entity.getType();
			int count = types != null ? types.length : 0;
			for (int i = 0; i < count && !result; i++) {
				result = type == types[i];
			}
			return result;
		}
	}

	/**
	 * Builds the list of names handed to the rule parser, in order: ruleset parameters, typed
	 * entities, then names from project entities of the listed type codes. Duplicates are not
	 * removed, so a name found in two sources appears twice.
	 */
	private static class ReferencedNameCollector {

		private void addParameterNames(List<String> names, NdPromSrlRuleset ruleset) {
			NdPromSrlParameter[] params = ruleset.getSrlParameters();
			// A null parameter array from getSrlParameters adds no names.
			for (int i = 0; params != null && i < params.length; i++) {
				names.add(params[i].getName());
			}
		}

		private void addTypedEntityNames(List<String> names, NdPromSrlRuleset ruleset) {
			NdPromSrlRulesetItem[] items = ruleset.getSrlRulesetItems();
			for (int i = 0; i < items.length; i++) {
				NdPromSrlRulesetItem item = items[i];
				// Only typed entity items add names; rules and other item kinds are skipped.
				if (item instanceof NdPromSrlTypedEntity) {
					NdPromSrlTypedEntity typedEntity = (NdPromSrlTypedEntity) item;
					names.add(typedEntity.getName());
				}
			}
		}

		private void addNamedEntities(List<String> names, NdPromProject project) throws NdRMAException {
			// Collect names of the named project entities of the given types
			NdPromEntity[] entities1 = extractEntities(project, new EntityTypeFilter(new int[] { 13, 17, 14 }), 0);
			for (int i = 0; i < entities1.length; i++) {
				NdPromEntity entity = entities1[i];
				if (entity instanceof NdPromNamed) {
					names.add(((NdPromNamed) entity).getName());
				}
			}

			// Entities matched by this filter add a name only when they are NdPromClass instances.
			NdPromEntity[] entities2 = extractEntities(project, new EntityTypeFilter(new int[] { 18 }), 0);
			for (int i = 0; i < entities2.length; i++) {
				NdPromEntity entity = entities2[i];
				if (entity instanceof NdPromClass) {
					NdPromClass clazz = (NdPromClass) entity;
					names.add(clazz.getName());
				}
			}

			// Collect BOM class names
			NdPromEntity[] entities3 = extractEntities(project, new EntityTypeFilter(new int[] { 31 }), 0);
			for (int i = 0; i < entities3.length; i++) {
				NdPromEntity entity = entities3[i];
				// Each entity matched by this filter is cast to NdPromBom, and every class it
				// holds is added by name.
				NdPromBom bom = (NdPromBom) entity;
				NdPromClass[] classes = bom.getClasses();
				for (int k = 0; k < classes.length; k++) {
					names.add(classes[k].getName());
				}
			}
		}

		/**
		 * Reaches the project through the containing ruleset's item, so the rule must belong to a
		 * ruleset whose item has a project.
		 */
		public String[] collectReferencedNames(NdPromSrlRule rule) throws NdRMAException {
			List<String> names = new ArrayList<String>();

			NdPromSrlRuleset ruleset = rule.getContainingSrlRuleset();
			NdPromProject project = ruleset.getItem().getProject();

			addParameterNames(names, ruleset);
			addTypedEntityNames(names, ruleset);
			addNamedEntities(names, project);
			return names.toArray(new String[0]);
		}
	}

	/**
	 * Returns one record per extracted entity, in extraction order; a null result from the
	 * extractor yields an empty list.
	 */
	public List<NdRmaRulesetStaticData> getStaticRulesetsData(NdPromProject project) throws NdRMAException {
		List<NdRmaRulesetStaticData> result = new ArrayList<NdRmaRulesetStaticData>();
		NdRomSchemaManager schemaMgr = project.getRomConnectionContext().getSchemaManager();
		NdRomSchemaSupport romSchemaSupport = new NdRomSchemaSupport(schemaMgr);
		NdPromDefaultEntityExtractor extractor = new NdPromDefaultEntityExtractor(romSchemaSupport);
		// The schema type filter set here decides which entities come back, and each one is later
		// cast to NdPromSrlRuleset.
		extractor.setFilter(new NdPromSchemaTypeFilter(16, null));
		extractor.reportUnextractedItems();

		NdPromEntity[] entities = null;
		try {
			entities = extractor.extract(project);
		} catch (NdRomException e) {
			throw new NdRMAException(e);
		}
		if (entities != null) {
			for (int i = 0; i < entities.length; i++) {
				NdRmaRulesetStaticData data = buildRulesetStaticData((NdPromSrlRuleset) entities[i]);
				result.add(data);
			}
		}
		return result;
	}

	/**
	 * An item without a parent directory is looked up in the repository root, so the history query
	 * always has a directory to run against.
	 */
	private NdRomDirectory getParentOrRootDirectory(NdPromItem item) throws NdRomException {
		NdRomDirectory parent = item.getParentDirectory();
		if (parent == null) {
			parent = item.getRomRoot();
		}
		return parent;
	}

	/**
	 * The entry set holds only this item, so the first row of the returned history table is its
	 * history. A null or empty table gives an empty array rather than null.
	 */
	private NdRepositoryVersionHistory[] getVersionHistories(NdPromItem item, NdRomDirectory directory) throws NdRomException {
		NdRomExplicitEntrySet entrySet = new NdRomExplicitEntrySet(directory, false, new NdRomEntry[] { item });
		NdRepositoryVersionHistory[] result = new NdRepositoryVersionHistory[0];
		NdRepositoryVersionHistory[][] histories = directory.getHistories(entrySet);
		if (histories != null && histories.length > 0) {
			result = histories[0];
		}
		return result;
	}

	/**
	 * Uses the timestamp of the first version history entry. Returns null when the item has no
	 * history, which leaves the ruleset's timestamp string null.
	 */
	private Date getItemTimestamp(NdPromItem item) throws NdRomException {
		Date result = null;
		NdRomDirectory directory = getParentOrRootDirectory(item);
		NdRepositoryVersionHistory[] versionHistories = getVersionHistories(item, directory);

		NdRepositoryVersionHistory versionHistory = null;
		if (versionHistories != null && versionHistories.length > 0) {
			versionHistory = versionHistories[0];
		}
		if (versionHistory != null) {
			result = versionHistory.getTimestamp();
		}
		return result;
	}

	/**
	 * Known names are set on the parser before parse is called, and condition and action fields
	 * are read only after a successful parse. A parse failure is rethrown as NdRMAException. The
	 * doc comment is stored whole as the description and is also split into properties.
	 */
	private NdRmaRuleStaticData buildRuleStaticData(NdPromSrlRule rule, NdPromItem gcmRuleItem) throws NdRomException, NdRMAException {
		String genericReps = rule.generate();
		String docCommentString = rule.getComment();
		String ruleName = rule.getName();
		ReferencedNameCollector collector = new ReferencedNameCollector();
		String[] conditionFields = new String[0];
		String[] actionFields = new String[0];
		String[] names = collector.collectReferencedNames(rule);
		RuleFieldParser genericRulesParser = new RuleFieldParser();
		genericRulesParser.setKnownNames(names);
		try {
			genericRulesParser.parse(genericReps);
			conditionFields = genericRulesParser.getConditionFields();
			actionFields = genericRulesParser.getActionFields();
		} catch (RuleParseException e) {
			throw new NdRMAException(e);
		}

		Map<String, String> properties = parseRuleProperties(docCommentString);

		NdRmaRuleStaticDataImpl result = new NdRmaRuleStaticDataImpl();
		result.setRuleName(ruleName);
		result.setDescription(docCommentString);
		result.setRuleSrl(genericReps);
		result.setProperties(properties);
		result.setConditionFields(conditionFields);
		result.setActionFields(actionFields);
		return result;
	}

	// Maps each doc comment tag name (without the leading '@') to the value of its first inline tag
	private Map<String, String> parseRuleProperties(String docCommentString) {
		Map<String, String> properties = new HashMap<String, String>();
		// A null or empty comment gives an empty map. A block tag "@owner" whose first inline tag
		// has value "team" becomes the entry owner=team. A tag with no inline tags maps to "", a
		// tag named just "@" is skipped, and a repeated tag name keeps the last value put.
		if (docCommentString != null && docCommentString.length() > 0) {
			NdDocCommentParser parser = new NdDocCommentParser();
			DocTag[] docTags = parser.parse(docCommentString, false).getBlockTags();
			int count = docTags != null ? docTags.length : 0;
			for (int i = 0; i < count; i++) {
				DocTag docTag = docTags[i];
				String name = docTag.getName();
				String value = "";
				if (!"@".equals(name)) {
					if (docTag.getInlineTags().length > 0) {
						value = docTag.getInlineTags()[0].getValue();
					}
					properties.put(name.substring(1, name.length()), value);
				}
			}
		}
		return properties;
	}

	/**
	 * Sets breadth 1 and the given search depth; every caller in this class passes depth 0.
	 * Extraction failures are wrapped in NdRMAException.
	 */
	private static NdPromEntity[] extractEntities(NdPromProject project, NdPromEntityFilter filter, int searchDepth) throws NdRMAException {
		NdRomSchemaManager schemaMgr = project.getRomConnectionContext().getSchemaManager();
		NdRomSchemaSupport romSchemaSupport = new NdRomSchemaSupport(schemaMgr);
		NdPromDefaultEntityExtractor extractor = new NdPromDefaultEntityExtractor(romSchemaSupport);
		extractor.setBreadth(1);
		extractor.setSearchDepth(searchDepth);
		extractor.setFilter(filter);

		NdPromEntity[] entities = null;
		try {
			entities = extractor.extract(project);
		} catch (NdRomException e) {
			throw new NdRMAException(e);
		}
		// Returns an empty array if the extractor finds nothing, as callers here index it directly.
		return entities != null ? entities : new NdPromEntity[0];
	}

	/**
	 * Wraps the repository exception from building the rule record in NdRMAException, so callers
	 * handle a single exception type.
	 */
	private NdRmaRuleStaticData toRuleStaticData(NdPromSrlRuleset ruleset, NdPromSrlRule rule) throws NdRMAException {
		NdRmaRuleStaticData result = null;
		try {
			result = buildRuleStaticData(rule, ruleset.getItem());
		} catch (NdRomException e) {
			throw new NdRMAException(e);
		}
		return result;
	}

	/**
	 * Keeps only NdPromSrlRule items, in ruleset order; a null item array gives an empty list.
	 */
	private List<NdRmaRuleStaticData> collectRuleStaticData(NdPromSrlRuleset ruleset) throws NdRMAException {
		NdPromSrlRulesetItem[] rulesetItems = ruleset.getSrlRulesetItems();
		List<NdRmaRuleStaticData> rules = new ArrayList<NdRmaRuleStaticData>();
		int count = rulesetItems != null ? rulesetItems.length : 0;
		for (int i = 0; i < count; i++) {
			NdPromSrlRulesetItem rulesetItem = rulesetItems[i];
			if (rulesetItem instanceof NdPromSrlRule) {
				NdPromSrlRule rule = (NdPromSrlRule) rulesetItem;
				NdRmaRuleStaticData ruleData = toRuleStaticData(ruleset, rule);
				rules.add(ruleData);
			}
		}
		return rules;
	}

	/**
	 * A new SimpleDateFormat is built on each call. That class is not thread-safe, and building
	 * one per call means no instance is shared between calls.
	 */
	private static DateFormat createDateFormat() {
		DateFormat result = new SimpleDateFormat(dateFormatPattern);
		result.setTimeZone(TimeZone.getTimeZone(utcTimeZoneId));
		return result;
	}

	private static String formatDate(Date date) {
		String result = null;
		DateFormat dateFormat = createDateFormat();
		result = dateFormat.format(date);
		return result;
	}

	private NdRmaRulesetStaticData buildRulesetStaticData(NdPromSrlRuleset ruleset) throws NdRMAException {
		List<NdRmaRuleStaticData> rules = collectRuleStaticData(ruleset);

		NdPromItem item = ruleset.getItem();

		Date timestamp = null;
		try {
			timestamp = getItemTimestamp(item);
		} catch (NdRomException e) {
			throw new NdRMAException(e);
		}

		// A missing history timestamp gives a null string rather than a formatted value.
		String timestampString = timestamp != null ? formatDate(timestamp) : null;

		List<NdRmaRulesetParameterStaticData> parameters = null;

		NdPromSrlParameter[] parametersSrl = ruleset.getSrlParameters();
		// parameters stays null when getSrlParameters returns null, but becomes an empty list for
		// an empty array, so consumers can tell the two cases apart. A parameter's type string is
		// null when it has no generic type.
		if (parametersSrl != null) {
			parameters = new ArrayList<NdRmaRulesetParameterStaticData>(parametersSrl.length);
			for (int i = 0; i < parametersSrl.length; i++) {
				String name = parametersSrl[i].getName();
				String type = null;
				NdPromSrlGenericType typeSrl = parametersSrl[i].getSrlGenericType();
				if (typeSrl != null)
					type = NdPromSrlGenericTypeContentUtil.convertToString(typeSrl);

				NdRmaRulesetParameterStaticData parameterData = new NdRmaRulesetParameterStaticData(name, type);
				parameters.add(parameterData);
			}
		}

		// The return type is likewise null when the ruleset has no generic result type.
		String rulesetReturnType = null;
		NdPromSrlGenericType srlResultType = ruleset.getSrlGenericType();
		if (srlResultType != null)
			rulesetReturnType = NdPromSrlGenericTypeContentUtil.convertToString(srlResultType);

		return new NdRmaRulesetStaticDataImpl(ruleset.getName(), timestampString, parameters, rulesetReturnType, rules);
	}
}
