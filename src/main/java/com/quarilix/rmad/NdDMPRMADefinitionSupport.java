/*
 * Finds a project's RMA definition by pulling repository items that pass ItemTypeFilter, dropping
 * duplicates and the item at DEFAULT_RMAD_PATH, then loading each XML item into a definition with
 * defaults applied. Control runs getSelectedRMAD → getDefaultRMAD → loadProjectDefinitions, which
 * calls extractItems and then loadDefinitions, which calls loadDefinition once per item. A
 * definition is returned only when exactly one item loads. getFolderExclusionList turns a
 * definition's excluded paths into an array. The class holds no state, and every member is static
 * behind a private constructor.
 */
package com.quarilix.rmad;

import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.util.Vector;

public class NdDMPRMADefinitionSupport {
	/**
	 * extractItems compares this against each item's getLocation().toString() exactly, and skips
	 * the item on a match.
	 */
	private static final String DEFAULT_RMAD_PATH = "/Decision Executor Folder/Excluded from RMA/defaultRmad";
	
	/**
	 * Returns null when the item's content is not an NdPromXmlEntity. Otherwise it parses the
	 * entity with a new loader and environment manager, wraps the result with defaults from a
	 * context built with null, and flags it as existing. A loader result that is not an
	 * NdRMADefinition throws ClassCastException.
	 */
	private static NdRMADefinition loadDefinition(NdPromItem item) throws NdRomException {
		NdRMADefinition result = null;
		NdPromItemContent content = item.getItemContent();

		if (content instanceof NdPromXmlEntity) {
			NdPromXmlEntity entity = (NdPromXmlEntity) content;
			NdRMADefaultContextImpl defaultContext = new NdRMADefaultContextImpl(null);
			NdDeploymentEnvironmentMgr mgr = new NdDeploymentEnvironmentMgr();
			NdConfigDefinitionLoader loader = new NdConfigDefinitionLoader(mgr);
			NdRMADefinition rmad = (NdRMADefinition) loader.loadConfigDefinition(entity);
			result = (NdRMADefinition) rmad.createWithDefaults(null, defaultContext);
			result.setExistingRMAD(true);
		}

		return result;
	}

	/**
	 * Items that load to null are skipped, so the result can be shorter than items. An
	 * NdRomException from any one item aborts the whole load.
	 */
	private static NdRMADefinition[] loadDefinitions(NdPromItem[] items) throws NdRomException {
		Vector list = new Vector();

		for (int i = 0; i < items.length; ++i) {
			NdRMADefinition rmad = loadDefinition(items[i]);
			if(rmad != null) {
				list.addElement(rmad);
			}
		}

		NdRMADefinition[] result = new NdRMADefinition[list.size()];
		list.copyInto(result);
		return result;
	}

	/**
	 * Vector.contains compares with equals, so only the first of any equal items is kept, in
	 * extraction order.
	 */
	private static NdPromItem[] extractItems(NdPromProject project) throws NdRomException {
		Vector list = new Vector();

		NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(project.getRomConnectionContext().getSchemaManager());
		NdPromDefaultItemExtractor extractor = new NdPromDefaultItemExtractor(schemaSupport);
		extractor.setFilter(new ItemTypeFilter(schemaSupport));

		NdPromItem[] items = extractor.extract(project);
		for (int i = 0; i < items.length; ++i) {
			if(!list.contains(items[i]) && !DEFAULT_RMAD_PATH.equals(items[i].getLocation().toString())) {
				list.addElement(items[i]);
			}
		}

		NdPromItem[] result = new NdPromItem[list.size()];
		list.copyInto(result);
		return result;
	}

	private static NdRMADefinition[] loadProjectDefinitions(NdPromProject project) throws NdRomException {
		NdPromItem[] items = extractItems(project);
		NdRMADefinition[] result = loadDefinitions(items);
		return result;
	}

	private NdDMPRMADefinitionSupport() {
	}

	protected static NdRMADefinition getDefaultRMAD(NdPromProject project) throws NdRomException {
		NdRMADefinition result = null;

		NdRMADefinition[] defs = loadProjectDefinitions(project);
		// Zero definitions, or two or more, leave the result null.
		if (defs.length == 1) {
			result = defs[0];
		}

		return result;
	}

	/**
	 * Returns exactly what getDefaultRMAD returns, including null when the project has no
	 * definition or several.
	 */
	public static NdRMADefinition getSelectedRMAD(NdPromProject project) throws NdRomException {
		NdRMADefinition selRMAD = null;

		if (selRMAD == null) {
			selRMAD = getDefaultRMAD(project);
		}

		return selRMAD;
	}

	/**
	 * A null definition yields an empty array, never null.
	 */
	public static String[] getFolderExclusionList(NdRMADefinition rmad) {
		String[] result = new String[0];

		if (rmad != null) {
			Vector exclusions = rmad.getNavigationOptions().getExcludedPaths();
			result = new String[exclusions.size()];
			exclusions.copyInto(result);
		}

		return result;
	}
	
	/**
	 * Given to the extractor so that only items of one type and subtype pair are extracted.
	 */
	private static class ItemTypeFilter implements NdPromItemFilter {
		private NdRomSchemaSupport schemaSupport;

		ItemTypeFilter(NdRomSchemaSupport schemaSupport) {
			this.schemaSupport = schemaSupport;
		}

		// Accepts only items of type 55 with subtype 48.
		public boolean isPromItemIncluded(NdPromItem item) throws NdRomException {
			int type = schemaSupport.getType(item);
			int subType = schemaSupport.getSubType(item);
			return ((55 == type) && (48 == subType));
		}
	}
}
