/*
 * Builds a unique id from the project's guid attribute and the current time in seconds. It
 * publishes an SRL function that returns that id into a directory of the RMA project, then adds an
 * entry point calling that function to each supplied rule service definition that lacks one,
 * saving each changed definition back to its repository item. generateUniqueIdForADBFile must run
 * before clean, which deletes the function and undoes the definition changes using the directory
 * and definition arrays filled during generation. With check-out enabled, definition files are
 * checked out before saving and the local check-out is cancelled on failure or in clean; otherwise
 * a failed save reverts the item.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.engines.rules.NdRulesTypeConstants;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaDirectoryAdapter;
import com.quarilix.rma.NdRmaProjectAccess;
import com.quarilix.rma.InstanceFileContentSource;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.deploygen.NdDeploymentEntityExtractor;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionWriter;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromTextContentFactory;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstructContentFactory;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;
import com.quarilix.template.repository.util.NdPromProjectUtil;

public class NdRmaAdbUniqueIdGenerator {
	private NdRmaProject rmaProject;
	private NdDeploymentEntityExtractor extractor;

	/**
	 * Stays null until generateUniqueIdForADBFile runs; getUniqueId returns it.
	 */
	private String uniqueId = null;

	/**
	 * Serves as the SRL function name, as the entry point name and id, and as the display name
	 * that earlier copies of the function are matched by.
	 */
	private String functionName = "nd_getAdbUniqueId";
	/**
	 * Used only when the project has no directory at all, as the name of the directory created to
	 * hold the function.
	 */
	private String uidDirectoryName = "_ND_UID";

	private NdRuleServiceDefinition[] ruleServiceDefinitions = null;
	/**
	 * Indexed in parallel with the rule service definitions; a slot stays null for a definition
	 * that was skipped, and clean pairs definitions and directories by this index.
	 */
	private NdPromDirectory[] promDirectories = null;
	/**
	 * Remembers where the function was published so clean can delete it from the same directory.
	 */
	private NdRmaDirectory uidDirectory = null;

	/**
	 * Set from the needCheckIn constructor argument; it decides whether saving checks the file out
	 * and whether rollback and clean cancel the check-out instead of reverting or re-saving.
	 */
	private boolean checkOutEnabled = false;

	public NdRmaAdbUniqueIdGenerator(NdRmaProject rmaProject, NdRuleServiceDefinition[] ruleServiceDefinitions,
			boolean needCheckIn) {
		this.rmaProject = rmaProject;
		this.checkOutEnabled = needCheckIn;
		this.ruleServiceDefinitions = ruleServiceDefinitions;

		// The casts require the project to implement NdRmaProjectAccess and to wrap an
		// NdPromRulesProject; otherwise construction throws ClassCastException.
		extractor = new NdDeploymentEntityExtractor(
				(NdPromRulesProject) ((NdRmaProjectAccess) this.rmaProject).getPromProject(), true);
	}

	/**
	 * clean reads definitions through the same field and pairs them with promDirectories by
	 * position, so it works on whatever array is set here at that time.
	 */
	public void setRsds(NdRuleServiceDefinition[] ruleServiceDefinitions){
		this.ruleServiceDefinitions = ruleServiceDefinitions;
	}
	
	public NdRmaAdbUniqueIdGenerator(NdRmaProject rmaProject, NdRuleServiceDefinition[] ruleServiceDefinitions) {
		this(rmaProject, ruleServiceDefinitions, false);
	}

	/**
	 * With null definitions, generation only publishes the function and adds no entry points.
	 */
	public NdRmaAdbUniqueIdGenerator(NdRmaProject rmaProject, boolean needCheckIn) {
		this(rmaProject, null, needCheckIn);
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void generateUniqueIdForADBFile() throws NdServerException {
		NdRuleServiceDefinition[] rsDefs = getRuleServiceDefinitions();

		NdPromProject promProject = ((NdRmaProjectAccess) rmaProject).getPromProject();

		// Integer division truncates to whole seconds, e.g. guid "g" and 1700000000123 ms give
		// "g_1700000000"; two runs within the same second produce the same id.
		uniqueId = getProjectGuid(promProject.getRomEntry()) + "_" + System.currentTimeMillis() / 1000;

		// The function is created and published before the empty check, so it lands in the project
		// even when there are no definitions.
		NdPromSrlFunctional function = createUniqueIdFunction(uniqueId);

		// nothing to do
		if (rsDefs == null || rsDefs.length <= 0) {
			return;
		}
		promDirectories = new NdPromDirectory[rsDefs.length];

		for (int i = 0; i < rsDefs.length; i++) {
			NdRuleServiceDefinition rsDef = rsDefs[i];

			// A definition that already has the entry point is left untouched, and its
			// promDirectories slot stays null so clean skips it too.
			if (hasEntryPoint(functionName, rsDef)) {
				continue;
			}

			// A new config is built for each definition, all of them invoking the same function.
			NdDeployRulesServiceEntryPointConfig entryPointConfig = createEntryPointConfig(function, functionName);

			rsDef.addEntryPoint(entryPointConfig);

			try {
				NdLocation defLoc = NdLocationFactory.createLocation(rsDef.get("promItemLocation"));

				// The stored location names the definition item itself; dropping its last
				// component gives the directory that holds it.
				defLoc = defLoc.removeLastExternalComponent();

				NdPromDirectory dir = (NdPromDirectory) promProject.lookupEntryByAbsoluteLocation(defLoc);

				// Recorded before saving, so clean still revisits a definition whose save failed.
				promDirectories[i] = dir;

				saveDefinitionToDirectory(rsDef, dir);

			} catch (NdRomException e) {
				throw new NdServerException(e);
			} catch (NdRepositoryException e) {
				throw new NdServerException(e);
			} catch (Exception e) {
				throw new NdServerException(e);
			}
		}
	}

	private void saveDefinitionToDirectory(NdConfigDefinition rsDef, NdPromDirectory directory) throws NdServerException {
		NdPromItem definitionEntry = null;
		InstanceFileContentSource source = null;
		try {
			NdPromProject promProject = ((NdRmaProjectAccess) rmaProject).getPromProject();

			NdConfigDefinitionWriter persister = new NdConfigDefinitionWriter();

			NdLocation defLoc = NdLocationFactory.createLocation(rsDef.get("promItemLocation"));

			// The last component of the definition's location is the item name inside that
			// directory.
			definitionEntry = (NdPromItem) directory.lookupEntry(defLoc.getComponent(defLoc.getComponentLength() - 1));

			source = new InstanceFileContentSource(definitionEntry, rmaProject, new NdRmaDirectoryAdapter(directory, rmaProject));

			// Check-out happens before writing; it throws when another user holds the file, so
			// nothing is saved in that case.
			if (checkOutEnabled) {
				checkOutIfNeeded(source);
			}

			persister.saveDefinition((NdPromXmlEntity) definitionEntry.getItemContent(), rsDef, promProject);

			definitionEntry.save();
		} catch (Exception e) {
			// Rollback errors are swallowed so that the original failure is the one rethrown.
			try {
				if (checkOutEnabled) {
					cancelLocalCheckOut(source);
				} else {
					definitionEntry.revert();
				}
			} catch (Exception e1) {
			}
			throw new NdServerException(e);
		}
	}

	private NdDeployRulesServiceEntryPointConfig createEntryPointConfig(NdPromSrlFunctional function,
			String entryPointName) throws NdServerException {
		NdPromProject promProject = ((NdRmaProjectAccess) rmaProject).getPromProject();

		// Name and id are both set to the same value, and hasEntryPoint later matches on the id.
		NdDeployRulesServiceEntryPointConfig entryPointConfig = new NdDeployRulesServiceEntryPointConfig(entryPointName);

		entryPointConfig.setEntryPointId(entryPointName);

		entryPointConfig.setSrlInvocationFunctional(createInvocationFunctional(
				((NdPromRulesProject) promProject).getBomSupport(), function, new NdDeploymentEntityExtractor(
						(NdPromRulesProject) promProject)));

		// Only the invocation functional is filled in; argument factories, mapping class and
		// result extractor are left null.
		entryPointConfig.setSrlArgumentsObjectFactory(null);
		entryPointConfig.setSrlMappingArgumentsObjectFactory(null);
		entryPointConfig.setSrlMappingClass(null);
		entryPointConfig.setSrlResultExtractorFunctional(null);

		return entryPointConfig;
	}

	private NdRuleServiceDefinition[] getRuleServiceDefinitions() throws NdServerException {
		return this.ruleServiceDefinitions;
	}

	private NdPromSrlFunctional createUniqueIdFunction(String uniqueId) throws NdServerException {
		// Shadows the field with the same value.
		String functionName = this.functionName;

		NdPromProject project = ((NdRmaProjectAccess) rmaProject).getPromProject();

		NdPromSrlFunctionContentImpl functionContent = (NdPromSrlFunctionContentImpl) NdPromSrlConstructContentFactory
				.newSrlFunctionContent(project);

		functionContent.setNameContent(NdPromTextContentFactory.newTextContent(functionName));
		functionContent.setSrlGenericTypeContent(NdPromSrlGenericTypeContentUtil
				.convertFromString(NdRulesTypeConstants.STRING_TYPE));
		// The body returns the id as a string literal, e.g. return "g_1700000000";.
		functionContent.setSrlBodyContent(NdPromSrlConstructContentFactory.newSrlBodyContent("return \"" + uniqueId
				+ "\";"));
		functionContent.setCommentContent(NdPromTextContentFactory
				.newTextContent("This function will return unique id assigned to the generated ADB file"));

		NdPromItem promItem;
		try {
			promItem = NdPromProjectUtil.newItem(functionContent, project);

			// The first top-level directory of the project is reused; the dedicated directory is
			// created only when the project has none.
			NdRmaDirectory directory = findFirstDirectory();

			if (directory == null) {
				directory = rmaProject.addDirectory(uidDirectoryName);
			}

			uidDirectory = directory;

			// replace an earlier copy of the function
			NdRmaEntry[] uiDirectoryContent = directory.getEntries();
			if (uiDirectoryContent != null) {
				for (int i = 0; i < uiDirectoryContent.length; i++) {
					if (uiDirectoryContent[i].getDisplayName().equals(functionName)) {
						directory.deleteEntry(uiDirectoryContent[i]);
						break;
					}
				}
			}

			((NdRmaDirectoryAdapter) directory).addItem(promItem);
			((NdRmaDirectoryAdapter) directory).publishItem(promItem);

			return functionContent;
		} catch (NdRomException e) {
			throw new NdServerException(e);
		} catch (NdRMAException e) {
			throw new NdServerException(e);
		}
	}

	private NdRmaDirectory findFirstDirectory() throws NdServerException {
		NdRmaDirectory directory = null;
		try {
			NdRmaDirectory[] directories = rmaProject.getDirectories(false);
			if ((directories != null) && (directories.length > 0)) {
				directory = directories[0];
			}
		} catch (NdRMAException e) {
			throw new NdServerException(e);
		}
		return directory;
	}

	private boolean hasEntryPoint(String entryPointName, NdRuleServiceDefinition rsDef) {
		// A null or empty name counts as absent.
		if ((entryPointName == null) || (entryPointName.length() == 0)) {
			return false;
		}
		NdDeployRulesServiceEntryPointConfig[] eps = rsDef.getEntryPoints();
		if ((eps != null) && (eps.length > 0)) {
			for (int i = 0; i < eps.length; i++) {
				NdDeployRulesServiceEntryPointConfig ep = eps[i];
				if ((ep != null) && (entryPointName.equals(ep.getEntryPointId())))
					return true;
			}
		}
		return false;
	}

	/**
	 * Deletes the published function, then undoes the entry point change for each definition with
	 * a recorded directory. Every error is printed rather than thrown, so one failing step does
	 * not stop the others.
	 */
	public void clean() {
		try {
			if (uidDirectory != null) {
				NdRmaEntry[] uiDirectoryContent = uidDirectory.getEntries();

				for (int i = 0; i < uiDirectoryContent.length; i++) {
					if (uiDirectoryContent[i].getDisplayName().equals(functionName)) {
						uidDirectory.deleteEntry(uiDirectoryContent[i]);
						break;
					}
				}
			}
		} catch (NdRMAException e) {
			e.printStackTrace();
		}

		try {

			NdRuleServiceDefinition[] rsDefs = getRuleServiceDefinitions();

			if (rsDefs == null || rsDefs.length <= 0) {
				return;
			}

			for (int i = 0; i < rsDefs.length; i++) {
				NdRuleServiceDefinition def = rsDefs[i];

				// A null slot means the definition was skipped or never reached during generation.
				if (promDirectories[i] != null) {
					try {
						// Without check-out the change was saved in place, so it is undone by
						// removing the entry point and saving again.
						if (!checkOutEnabled) {
							def.removeEntryPoint(functionName);
							saveDefinitionToDirectory(def, promDirectories[i]);
						} else {
							// With check-out, cancelling the local check-out discards the saved
							// edit instead of writing a new one.
							NdLocation defLoc = NdLocationFactory.createLocation(def.get("promItemLocation"));

							String entryId = defLoc.getComponent(defLoc.getComponentLength() - 1);
							NdPromItem definitionEntry = (NdPromItem) promDirectories[i].lookupEntry(entryId);

							NdRmaEntry rmaEntry = new InstanceFileContentSource(definitionEntry, rmaProject, new NdRmaDirectoryAdapter(promDirectories[i], rmaProject));

							cancelLocalCheckOut(rmaEntry);
						}
					} catch (NdRMAException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkOutIfNeeded(NdRmaEntry entry) throws NdRMAException {
		// Not checked out leads to a check-out; already checked out by this user needs nothing;
		// held by anyone else is an error.
		if (NdRmaSessionSupport.isNotCheckedOut(entry)) {
			entry.getVersioningOperations().checkOut();
		} else if (!NdRmaSessionSupport.isLocallyCheckedOutByThisUser(entry)) {
			throw new NdRMAException("File:" + entry.getDisplayName() + " is locked by another user");
		}
	}

	private void cancelLocalCheckOut(NdRmaEntry entry) throws NdRMAException {
		// Entries not checked out by this user are left as they are.
		if (NdRmaSessionSupport.isLocallyCheckedOutByThisUser(entry)) {
			entry.getVersioningOperations().cancelCheckOut();
		}
	}

	private void checkInIfModified(NdRmaEntry entry) throws NdRMAException, NdRomException {
		// Checks in only when this user holds or created the entry locally and it is modified or
		// deleted.
		if ((NdRmaSessionSupport.isLocallyCheckedOutByThisUser(entry) || NdRmaSessionSupport
				.isLocallyCreatedByThisUser(entry))
				&& (NdRmaSessionSupport.isModified(entry) || NdRmaSessionSupport.isDeleted(entry))) {
			entry.getVersioningOperations().checkIn("Checked-in for generating ADB uid");
		}
	}

	private NdSrlInvocationFunctional createInvocationFunctional(NdPromBomSupport bomSupport,
			NdPromSrlFunctional entryPoint, final NdDeploymentEntityExtractor extractor) throws NdServerException {
		try {
			NdSrlInvocationFunctional functional = new NdSrlInvocationFunctional();

			NdPromSrlGenericType returnType = entryPoint.getSrlGenericType();
			// A function without a generic type gets a null return type name.
			functional.setSrlReturnType(returnType == null ? null : extractor.getExternalTypeName(bomSupport,
					returnType));
			functional.setSrlName(entryPoint.getName());

			NdPromSrlParameter[] parameters = entryPoint.getSrlParameters();

			// One external type name per parameter, kept in parameter order.
			String[] parameterTypeNames = new String[parameters.length];
			for (int i = 0; i < parameters.length; i++) {
				parameterTypeNames[i] = extractor
						.getExternalTypeName(bomSupport, parameters[i].getSrlGenericType());
			}
			functional.setSrlArgumentType(parameterTypeNames);

			return functional;
		} catch (NdRomException e) {
			throw new NdServerException(e);
		}
	}

	private String getProjectGuid(NdRomEntry entry) throws NdServerException {
		String guidAttr = "guid";
		try {
			// Only the "guid" attribute is requested from the project's root entry; when several
			// come back, the first value is used.
			NdRepositoryEntryAttribute[] attrs = entry.getEntryAttributes(new String[] { guidAttr });

			if (attrs.length == 0) {
				// A project without a guid attribute cannot yield an id, so generation stops here
				// before anything is published.
				throw new NdServerException("Guid of the project is not found");
			}

			return attrs[0].getAttbValue();
		} catch (NdRomException e) {
			throw new NdServerException(e);
		}
	}
}
