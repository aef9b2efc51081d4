package com.quarilix.rmaserver.server.java.dmp.extension;

import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fico.dmp.component.descriptor.ArchetypeDescriptor;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.security.oauth2.Oauth2ClientException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base manager that applies supported extensions to this component and records applied ones by
 * copying them into the local extensions folder.
 */
public abstract class NdAbstractComponentExtensionManager implements NdComponentExtensionManager {

    public NdAbstractComponentExtensionManager(NdRomConnectionContext romConnectionContext) {
        this.romConnectionContext = romConnectionContext;
    }

    /**
     * List the extensions that have already been applied to this component.
     * This information is persisted locally in the component extention folder.
     *
     * @return a list of extensions applied to this component
     */
    @Override
    public List<NdComponentExtension> listExtensions() throws IOException {
        return listExtensionsInFolder(NdComponentExtensionConstants.getComponentExtensionsFolder());
    }

    /**
     * List the Blaze extensions that have already been applied to this component.
     * This information is persisted locally in the component extension folder.
     *
     * @return a list of Blaze extensions applied to this component
     */
    public List<NdComponentBlazeExtension> listBlazeExtensions() throws IOException {
        // Unsupported extension types are skipped, so the result can be shorter than the folder
        // listing.
        List<NdComponentBlazeExtension> blazeExtensionList = new ArrayList<>();
        List<NdComponentExtension> extensionList = listExtensionsInFolder(NdComponentExtensionConstants.getComponentExtensionsFolder());
        for (int i = 0; i < extensionList.size(); i++) {
            if (NdComponentExtensionConstants.isExtensionTypeSupported(extensionList.get(i).getType())) {
                NdComponentBlazeExtension blazeExt = new NdComponentBlazeExtension(extensionList.get(i).getAssetArchetypeDescriptorFile());
                blazeExt.load();
                blazeExtensionList.add(blazeExt);
            }
        }
        return blazeExtensionList;
    }

    /**
     * Apply the pulled extension to the component.
     *
     * @param compExt the extension to be applied
     * @throws NdComponentExtensionException
     */
    @Override
    public void applyExtension(NdComponentExtension compExt) throws NdComponentExtensionException  {

        NdComponentBlazeExtension blazeExtension;

        // The timer measures every attempt, including unsupported types and failures, since it is
        // closed in finally.
        final Timer.Context context = this.applyExtensionTimer.time();

        try {
            // Only apply extensions of types we support
            if (NdComponentExtensionConstants.isExtensionTypeSupported(compExt.getType())) {
                logger.info(NdStrings.formatTwo("ApplyingExtension", compExt.getName(), compExt.getType()));
                blazeExtension = new NdComponentBlazeExtension(compExt.getAssetArchetypeDescriptorFile());
                blazeExtension.load();

                // Applying runs first; the copy into the extensions folder only happens if
                // applying succeeds, so a failed extension is never listed as applied.
                applyBlazeExtension(blazeExtension);
                copyExtension(compExt, NdComponentExtensionConstants.getComponentExtensionsFolder());

            } else {
                logger.info(NdStrings.formatTwo("ExtensionTypeNotSupported", compExt.getName(), compExt.getType()));
            }
        } catch (Exception ex) {
            String errorMsg = NdStrings.formatOne("CannotApplyExtension", compExt.getName());
            logger.warning(errorMsg);
            throw new NdComponentExtensionException(errorMsg, ex);
        } finally {
            context.close();
        }
    }

    /**
     * Lists the extensions available to be pulled
     * @return  the list of extensions available
     * @throws IOException
     */
    @Override
    public abstract List<ArchetypeDescriptor> listAvailableExtensions() throws IOException;

    /**
     * Pulls the extension described by the given descriptor.
     *
     * @param compExt the descriptor of the extension to be pulled
     * @throws IOException
     */
    @Override
    public abstract NdComponentExtension pullExtension(ArchetypeDescriptor compExt) throws IOException, Oauth2ClientException, JsonProcessingException;


    /**
     * List all of the extensions present in the specified folder.
     *
     * @return a list of the extensions found in the folder
     */
    protected List<NdComponentExtension> listExtensionsInFolder(File extensionsFolder) throws IOException {
        List<NdComponentExtension> extensionList = new ArrayList<>();
        // A missing folder or a plain file yields an empty list rather than an error.
        if (extensionsFolder.exists() && extensionsFolder.isDirectory()) {
            File[] files = extensionsFolder.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // Only subfolders holding a component.json count as extensions; other entries
                    // are ignored.
                    File compDescriptor = new File(files[i], "component.json");
                    if (compDescriptor.exists()) {
                        NdComponentExtension ext = new NdComponentExtension(compDescriptor);
                        ext.load();
                        extensionList.add(ext);
                    }
                }
            }
        }
        return extensionList;
    }

    /**
     * Same folder scan as listExtensionsInFolder, but parses descriptors without wrapping them as
     * extensions.
     */
    protected List<ArchetypeDescriptor> listExtensionDescriptorsInFolder(File extensionsFolder) throws IOException {
        List<ArchetypeDescriptor> extensionList = new ArrayList<>();
        File[] files;
        if (extensionsFolder.exists() && extensionsFolder.isDirectory()) {
            files = extensionsFolder.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    File compDescriptor = new File(files[i], "component.json");
                    if (compDescriptor.exists()) {
                        ArchetypeDescriptor ext = ArchetypeDescriptor.fromJSON(compDescriptor);
                        extensionList.add(ext);
                    }
                }
            }
        }
        return extensionList;
    }

    protected void copyExtension(NdComponentExtension compExt, File extensionsFolder) throws IOException {
        File extensionFolder = new File(extensionsFolder, compExt.getName());
        String sourceExtensionFolder = compExt.getAssetArchetypeDescriptorFile().getParent();
        NdIOUtil.copyFolder(sourceExtensionFolder, extensionFolder.getAbsolutePath());
        // The projectJars subfolder is removed from the recorded copy; jars are applied separately
        // by NdComponentExtensionJars.
        NdIOUtil.tryDeleteFolder(new File(extensionFolder, "projectJars"));
    }

    /**
     * Apply the extension to the rule authoring component
     * @param compExt the extension to be applied
     */
    private void applyBlazeExtension(NdComponentBlazeExtension compExt) throws NdComponentExtensionException {

        // Get the list of all the resources that will be dealt with
        List<NdComponentBlazeExtension> componentBlazeExtensionList = null;
        try {
            // The already applied extensions are loaded so the new one's resources can be checked
            // against them.
            componentBlazeExtensionList = listBlazeExtensions();
        } catch (IOException e) {
            String errorMessage = NdStrings.getMessage("ErrorListingExtensions");
            logger.warning(errorMessage, e);
            throw new NdComponentExtensionException(errorMessage, e);
        }

        NdComponentExtensionBlazeResources compExtResources = new NdComponentExtensionBlazeResources(compExt, componentBlazeExtensionList, romConnectionContext);
        // Conflicts are checked before jars, properties or resources are applied, so a conflict
        // stops the apply before any of them are changed.
        compExtResources.checkForResourceConflicts();

        NdComponentExtensionJars projectJars = new NdComponentExtensionJars(compExt, romConnectionContext);
        projectJars.applyJars();

        NdComponentExtensionProperties compExtProperties = new NdComponentExtensionProperties(compExt);
        compExtProperties.applyDesignProperties();
        compExtProperties.applyRuntimeProperties();

        // Apply the resources
        compExtResources.applyBlazeResources();

        try {
            // Merged properties are saved last, after resources are applied; an IOException here
            // becomes a property conflict exception without the cause attached.
            compExtProperties.saveMergedPropertiesToFile();
        } catch (IOException e) {
            String errorMessage = NdStrings.getMessage("CannotSaveMergedProperties");
            throw new NdComponentExtensionPropertyConflictException(errorMessage);
        }
        logger.info(NdStrings.formatOne("ExtensionHasBeenApplied", compExt.getName()));
    }

    private NdRomConnectionContext romConnectionContext;

    private NdLogger logger = NdLog4JConsoleFactory.getLogger(getClass().getName());

    private Timer applyExtensionTimer = DMPContext.getContext().getMetricRegistry().timer("blazeextension.applyExtension");


}
