/*
 * Copies a project's content into a published target in one of two modes, chosen by approvedOnly.
 * With it off, each item is copied as is after its version info is passed on for logging. With it
 * on, entries that are not NdPromItem are copied directly, and each NdPromItem is replaced by its
 * approved version, which NdRmaPublishCopierHelper finds and hands back through an inner
 * collector. Logically deleted items are skipped unless their deletion is unapproved. The
 * deletedItems map filled during collection stops the saved-version-status attribute from being
 * copied for those entries. Subprojects and approved-content updates go to fresh copiers that
 * receive the same copy options and mode.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectCopier;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomMutableItem;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;
import com.quarilix.template.repository.impl.NdPromProjectCrossRepositoryCopier;
import com.quarilix.template.repository.impl.NdPromProjectReleaseManagerContextFactory;
import com.quarilix.template.repository.impl.NdPromPublishedTargetContextFactory;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Hashtable;

public class NdPromProjectInRepositoryApprovedContentCopier extends NdPromProjectCrossRepositoryCopier {
	/**
	 * Defaults to false, so copyItem takes the plain copy path unless setApprovedOnly(true) is
	 * called before copying; copySubProject and the approved-content methods pass this value to
	 * the copiers they create.
	 */
	private boolean approvedOnly = false;
	/**
	 * Maps an instance location string, or for external sub-instances the separately stored path,
	 * to its logically deleted instance; the collector in copyItem fills it and
	 * shouldCopyAttribute reads it.
	 */
	Hashtable deletedItems = new Hashtable();
	/**
	 * Hand-off slot between the anonymous collector and copyItem: the collector stores the copied
	 * approved item here, and copyItem reads it and resets it to null.
	 */
	NdRomMutableItem collectedItem = null;

	public NdPromProjectInRepositoryApprovedContentCopier(NdPromProjectReleaseManagerContext parent, NdPromProjectPublicationManagerConfig config, NdPromPublishedTargetContext publishedTarget) {
		super(parent, config, publishedTarget);
	}

	public void setApprovedOnly(boolean approvedOnly) {
		this.approvedOnly = approvedOnly;
	}

	/**
	 * Identity translation, so the copy keeps source locations unchanged.
	 */
	public NdLocation translateLocation(NdRomDirectory sourceExternalDir, NdLocation location) throws NdRomException {
		return location;
	}

	/**
	 * Lists every entry of the source directory with no filtering; shouldSkipItem decides per
	 * item.
	 */
	protected NdRomEntry[] listEntries(NdRomDirectory sourceDir) throws NdRomException {
		return sourceDir.getEntries();
	}

	/**
	 * Returns true to leave an item out of the copy. A logically deleted NdPromItem stays skipped
	 * only when its deletion is approved, it has no workspace, or the approval lookup fails. An
	 * unapproved deletion is copied, and external sub-instances are never skipped. Example: a
	 * deleted item with a workspace for which isDeletionApproved returns false gives false, so the
	 * item is copied.
	 */
	protected boolean shouldSkipItem(NdRomItem item) throws NdRomException {
		boolean shouldSkipItem = false;
		shouldSkipItem = item.isLogicallyDeleted();

		if (shouldSkipItem && item instanceof NdPromItem) {
			NdPromItem promItem = (NdPromItem) item;
			String instanceLocation = promItem.getLocation().toString();
			String projectLocation = promItem.getProject().getLocation().toString();
			try {
				String workspaceText = "";
				// Without a workspace no approval lookup is made, and the deleted item stays
				// skipped.
				if (promItem.getWorkspace() != null) {
					String workspace = promItem.getWorkspace().getName();
					boolean isApproved = NdRmaAdbSupport.isDeletionApproved(instanceLocation, projectLocation, workspace);
					if (!isApproved) {
						shouldSkipItem = false;
					}
				}
			} catch (NdRepositoryException nre) {
				//deletion status unavailable; the item stays skipped
			}
		}

		//skip external sub-instances
		shouldSkipItem = shouldSkipItem && !NdPromInstanceUtil.isEntryExternalSubInstance(item);
		return shouldSkipItem;
	}

	/**
	 * Copies one item into targetMutableDir and returns the new target item, or null when nothing
	 * is copied here. The branch depends first on approvedOnly, then on whether the item is an
	 * external sub-instance or an NdPromItem; the approved-only branches that copy record the
	 * source-to-target location in locationMap.
	 */
	@Override
	protected NdRomMutableItem copyItem(NdRomMutableDirectory targetMutableDir, NdRomItem item) throws NdRomException {
		NdRomMutableItem ndRomMutableItem = null;

		if (!approvedOnly) {
			if (item instanceof NdPromItem) {
				NdPromItem promItem = (NdPromItem) item;
				NdLocation instanceLocation = promItem.getLocation();
				NdPromProject project = promItem.getProject();

				String version = null;
				NdRomConnectionContext connectionContext = project.getRomConnectionContext();
				boolean isVcs = connectionContext.isVersionControlledRepository();
				// The version id is read only for version-controlled repositories; otherwise null
				// is passed as the version.
				if (isVcs) {
					version = ((NdPromItem) item).getVersionId();
				}

				// The version info goes to addInstanceVersionInfoForLogging before super.copyItem
				// runs.
				NdRmaAdbInstanceVersionInfo instanceVersionInfo = NdRmaAdbSupport.prepareInstanceVersionInfo(promItem, project.getStorageName(), instanceLocation.toString(), version);
				NdRmaAdbSupport.addInstanceVersionInfoForLogging(instanceVersionInfo);
			}
			ndRomMutableItem = super.copyItem(targetMutableDir, item);
		} else {
			// In approved-only mode an external sub-instance is not copied on its own and yields
			// null; the collector copies external sub-instances through copyApprovedItem instead.
			if (NdPromInstanceUtil.isEntryExternalSubInstance(item)) {
				ndRomMutableItem = null;
			} else {
				// Entries that are not NdPromItem are copied as they are, with versioned copy off,
				// and their target location is recorded.
				if (!(item instanceof NdPromItem)) {
					setVersionedCopy(false);

					try {
						// In this branch copyItemData's NdRepositoryException is rethrown
						// unchecked, unlike the NdRomException the collector throws.
						ndRomMutableItem = super.copyItemData(targetMutableDir, null, item);
						NdLocation targetItemLocation = targetMutableDir.getLocation().appendExternalComponent(item.getStorageName());

						locationMap.put(item.getLocation(), targetItemLocation);
					} catch (NdRepositoryException e) {
						throw new NdWrappedRuntimeException(e);
					}
				} else {
					// For an NdPromItem, versioned copy is switched on, and the helper looks up
					// the approved version and copies it through the collector below.
					setVersionedCopy(true);

					// The anonymous collector can capture only a final local, hence this alias of
					// the target directory.
					final NdRomMutableDirectory directory = targetMutableDir;
					//the collector stores the copied approved version in collectedItem
					NdIApprovedInstanceCollector collector = new NdIApprovedInstanceCollector() {
						// Does nothing when there is no approved instance. Otherwise it keys the
						// instance, using the separately stored path for external sub-instances,
						// and records a logically deleted instance in deletedItems. It then copies
						// the approved instance: through copyApprovedItem into its parent's
						// directory when the deleted instance is an external sub-instance, or else
						// directly into the target directory with the result kept in
						// collectedItem.
						public void collect(NdPromItem deletedInstance, NdPromItem approvedInstance, String location, Hashtable instanceVersionInfo) throws NdRomException {
							if (approvedInstance != null) {
								String instanceLocation = approvedInstance.getLocation().toString();
								if (NdPromInstanceUtil.isEntryExternalSubInstance(approvedInstance)) {
									/**
									 * External sub-instances are keyed by their separately stored path
									 * instead of the regular location
									 */
									instanceLocation = NdRmaAdbSupport.getSubinstanceStoredSeparatelyPathWithId(approvedInstance, instanceVersionInfo);
								}

								// Only logically deleted instances are recorded, so
								// shouldCopyAttribute drops the saved-version-status attribute
								// just for them.
								if (deletedInstance.isLogicallyDeleted() && approvedInstance != null) {
									deletedItems.put(instanceLocation, deletedInstance);
								}

								// collectedItem is not set on this path.
								if (NdPromInstanceUtil.isEntryExternalSubInstance(deletedInstance) && approvedInstance != null) {
									copyApprovedItem(directory, approvedInstance);
								} else {
									try {
										collectedItem = NdPromProjectInRepositoryApprovedContentCopier.super.copyItemData(directory, null, approvedInstance);
										NdLocation targetItemLocation = directory.getLocation().appendExternalComponent(approvedInstance.getStorageName());
										locationMap.put(approvedInstance.getLocation(), targetItemLocation);
									} catch (NdRepositoryException e) {
										throw new NdRomException(e);
									}
								}
							}
						}

						// Left empty: this collector acts only in collect.
						public void preCollect(NdPromItem item, String location, Hashtable instanceVersionInfo) throws NdRomException {

						}
					};
					// The helper gets the current approvedOnly value, which is true on this path;
					// the failures it gathers are read back from getExceptions afterwards.
					NdRmaPublishCopierHelper helper = new NdRmaPublishCopierHelper(approvedOnly, collector);
					helper.collectApprovedVersion(null, item);

					// Only the first gathered exception's message is rethrown, as an
					// NdRomException.
					if (helper.getExceptions().size() > 0) {
						throw new NdRomException(((Throwable) helper.getExceptions().toArray()[0]).getMessage());
					}

					// Reset after reading so the next NdPromItem cannot pick up this copy.
					ndRomMutableItem = collectedItem;
					collectedItem = null;
				}
			}
		}
		return ndRomMutableItem;
	}

	/**
	 * Copies an approved instance under the target directory that matches its parent directory,
	 * creating that directory if needed, and records the location mapping. Versioned copy is on
	 * during the copy and is left off on return, whatever it was before the call.
	 */
	final NdRomMutableItem copyApprovedItem(NdRomMutableDirectory targetMutableDir, NdPromItem item) throws NdRomException {
		NdRomMutableItem ndRomMutableItem = null;
		try {
			NdRomMutableDirectory targetDirectory = targetMutableDir;
			NdRomEntry parentDirectory = item.getParentDirectory();

			// getOrCreateDirectory resolves the parent by storage name, so siblings under one
			// parent reuse the same target directory.
			targetDirectory = getOrCreateDirectory(parentDirectory, targetMutableDir);
			setVersionedCopy(true);
			ndRomMutableItem = super.copyItemData(targetDirectory, null, item);
			setVersionedCopy(false);

			NdLocation targetItemLocation = targetDirectory.getLocation().appendExternalComponent(item.getStorageName());
			locationMap.put(item.getLocation(), targetItemLocation);
		} catch (NdRepositoryException e) {
			throw new NdRomException(e);
		}

		return ndRomMutableItem;
	}

	/**
	 * Reuses an entry with the same storage name already present in currentMutableDirectory; the
	 * superclass creates one only when none exists. Example: a source directory stored as a, with
	 * the target already holding a, returns that existing entry.
	 */
	@Override
	protected NdRomMutableDirectory getOrCreateDirectory(NdRomEntry sourceExternalDir, NdRomMutableDirectory currentMutableDirectory) throws NdRomException {
		NdRomMutableDirectory targetMutableDir = null;
		targetMutableDir = (NdRomMutableDirectory) currentMutableDirectory.lookupEntry(sourceExternalDir.getStorageName());

		if (targetMutableDir == null) {
			targetMutableDir = super.getOrCreateDirectory(sourceExternalDir, currentMutableDirectory);
		}
		return targetMutableDir;
	}

	/**
	 * Defers to the superclass, then also drops the saved-version-status attribute for entries
	 * whose location string is a key in deletedItems; every other attribute keeps the superclass
	 * decision.
	 */
	@Override
	protected boolean shouldCopyAttribute(NdRomEntry sourceExternalEntry, NdRepositoryEntryAttribute attribute) {
		boolean shouldCopyAttribute = super.shouldCopyAttribute(sourceExternalEntry, attribute);

		if (shouldCopyAttribute) {
			if ("com.quarilix.repository.local.savedversionstatus".equals(attribute.getAttbId())) {
				shouldCopyAttribute = deletedItems.get(sourceExternalEntry.getLocation().toString()) == null;
			}
		}
		return shouldCopyAttribute;

	}

	/**
	 * Factory for the copier used on subprojects; it is public and non-final, so a subclass can
	 * override it to change the type copySubProject builds.
	 */
	public NdPromProjectInRepositoryApprovedContentCopier createCopier(NdPromProjectReleaseManagerContext parent, NdPromProjectPublicationManagerConfig config, NdPromPublishedTargetContext publishedTarget) {
		NdPromProjectInRepositoryApprovedContentCopier copier;
		copier = new NdPromProjectInRepositoryApprovedContentCopier(parent, config, publishedTarget);
		return copier;
	}

	/**
	 * Returns null and does nothing when there is no release manager. Otherwise it runs
	 * copyProject on a new copier of this class, which receives the copy options, approvedOnly and
	 * a published target at targetSubprojectLocation, and then registers the subproject on
	 * targetProject.
	 */
	protected NdPromProject copySubProject(NdPromProject sourceSubproject, NdPromProject targetProject, NdLocation targetSubprojectPath, NdLocation targetSubprojectLocation, NdRomConnectionContext targetContext) throws NdRomException {
		NdPromProject newSubproject = null;
		if (getReleaseManager() != null) {
			NdPromProjectReleaseManagerContext promProjectTargetParent;
			promProjectTargetParent = NdPromProjectReleaseManagerContextFactory.newContext(targetProject, getReleaseManager());

			NdPromPublishedTargetContext promPublishedTarget = NdPromPublishedTargetContextFactory.createNewTargetContext(targetContext, targetSubprojectLocation, targetProject.getDisplayName());
			// Properties of this copier's published target carry over to the subproject's target.
			promPublishedTarget.copyProperties(getPublishedTarget());

			NdPromProjectInRepositoryApprovedContentCopier promProjectCopy = createCopier(promProjectTargetParent, (NdPromProjectPublicationManagerConfig) getPublicationConfig(), promPublishedTarget);

			promProjectCopy.setCopyOptions(getCopyOptions());
			promProjectCopy.setApprovedOnly(approvedOnly);
			promProjectCopy.copyProject();

			try {
				// If adding by targetSubprojectPath fails, the source subproject's native location
				// is tried; when there is none, the original exception is rethrown.
				newSubproject = targetProject.addSubProject(targetSubprojectPath);
			} catch (NdRomException e) {
				NdLocation nativePath = getNativeLocation(sourceSubproject, targetSubprojectPath);
				if (nativePath != null) {
					newSubproject = targetProject.addSubProject(nativePath);
				} else {
					throw e;
				}
			}
		}
		return newSubproject;
	}

	/**
	 * Runs an NdRmaProjectUpdateApprovedContentCopier from sourceProject into the existing
	 * approvedProject with this copier's options and approvedOnly; it does nothing without a
	 * release manager.
	 */
	protected void updateApprovedContent(NdPromProject sourceProject, NdPromProject approvedProject) throws NdRomException {
		if (getReleaseManager() != null) {
			NdPromProjectReleaseManagerContext promProjectTargetParent;
			promProjectTargetParent = NdPromProjectReleaseManagerContextFactory.newContext(sourceProject, getReleaseManager());

			NdPromPublishedTargetContext promPublishedTarget = NdPromPublishedTargetContextFactory.createExistingTargetContext(approvedProject);
			promPublishedTarget.copyProperties(getPublishedTarget());

			NdPromProjectCopier promProjectCopy = new NdRmaProjectUpdateApprovedContentCopier(promProjectTargetParent, (NdPromProjectPublicationManagerConfig) getPublicationConfig(), promPublishedTarget, getCopyOptions());
			((NdRmaProjectUpdateApprovedContentCopier) promProjectCopy).setApprovedOnly(approvedOnly);
			promProjectCopy.copyProject();
		}
	}

	/**
	 * Same setup as updateApprovedContent, but runs an NdRmaProjectReplaceApprovedContentCopier,
	 * set up through the update copier's setApprovedOnly.
	 */
	protected void replaceApprovedContent(NdPromProject sourceProject, NdPromProject approvedProject) throws NdRomException {
		if (getReleaseManager() != null) {
			NdPromProjectReleaseManagerContext promProjectTargetParent;
			promProjectTargetParent = NdPromProjectReleaseManagerContextFactory.newContext(sourceProject, getReleaseManager());

			NdPromPublishedTargetContext promPublishedTarget = NdPromPublishedTargetContextFactory.createExistingTargetContext(approvedProject);
			promPublishedTarget.copyProperties(getPublishedTarget());

			NdPromProjectCopier promProjectCopy = new NdRmaProjectReplaceApprovedContentCopier(promProjectTargetParent, (NdPromProjectPublicationManagerConfig) getPublicationConfig(), promPublishedTarget, getCopyOptions());
			((NdRmaProjectUpdateApprovedContentCopier) promProjectCopy).setApprovedOnly(approvedOnly);
			promProjectCopy.copyProject();
		}
	}

}
