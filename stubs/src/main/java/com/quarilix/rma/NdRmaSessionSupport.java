/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaSessionSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

public class NdRmaSessionSupport {

    public static NdRmaEditableFile getEntryAsEditableFile(NdRmaEntry arg0) throws NdRMAException {
        return arg0 instanceof NdRmaEditableFile ? (NdRmaEditableFile) arg0 : null;
    }

    public static boolean isQueryInstance(NdRmaEntry arg0) {
        return false;
    }

    public static NdRmaInstance getEntryAsInstance(NdRmaEntry arg0) throws NdRMAException {
        return arg0 instanceof NdRmaEditableFile ? ((NdRmaEditableFile) arg0).getInstance() : null;
    }

    /** The query instance the entry holds, or null when it holds another kind of instance. */
    public static NdRmaQueryInstance getEntryAsQueryInstance(NdRmaEntry arg0) throws NdRMAException {
        NdRmaInstance instance = getEntryAsInstance(arg0);
        return instance instanceof NdRmaQueryInstance ? (NdRmaQueryInstance) instance : null;
    }

    public static boolean isInstanceStoredSeparatelyFile(NdRmaEntry arg0) {
        return arg0 instanceof NdRmaStoredSeparatelyFile;
    }

    private static boolean isVersioned(NdRmaEntry entry) {
        return entry != null && entry.getProject() != null && entry.getProject().getRepository() != null
                && entry.getProject().getRepository().isVersionControlled();
    }

    /** Closes the session's view with the id; a view the session does not have is refused. */
    public static void closeView(NdRmaSession session, String viewId) throws NdRMAException {
        if (session.getView(viewId) == null) {
            throw new NdRMAException("No view " + viewId + " is open.");
        }
        session.closeView(viewId);
    }

    /** The entry of the session's project at the given path, or null. */
    public static NdRmaEntry getEntryByPath(NdRmaSession session, String path) throws NdRMAException {
        if (session.getProject() == null || path == null) {
            return null;
        }
        return session.getProject().lookupEntryByLocation(NdLocationFactory.createLocation(path));
    }

    /** The display name of the project at the location, else the location's last component. */
    public static String getLocalizedProjectName(NdRmaSession session, String location) throws NdRMAException {
        NdLocation loc = NdLocationFactory.createLocation(location);
        NdRmaRepository repository = session.getRepository();
        if (repository != null && repository.isExistingProjectLocation(loc)) {
            return repository.openProject(loc).getDisplayName();
        }
        String[] c = loc.getComponents();
        return c.length == 0 ? location : c[c.length - 1];
    }

    public static String getRepositoryTypeName(NdRmaRepository repository) {
        return repository.getRepositoryType() == 0 ? "file" : String.valueOf(repository.getRepositoryType());
    }

    public static String getDisplayPathAsString(NdRmaEntry entry) {
        return String.join("/", entry.getDisplayPath());
    }

    public static boolean isProject(NdRmaEntry entry) {
        return entry instanceof NdRmaProject;
    }

    public static boolean isSubProject(NdRmaEntry entry) {
        return entry instanceof NdRmaSubProject;
    }

    public static boolean isDirectory(NdRmaEntry entry) {
        return entry instanceof NdRmaDirectory;
    }

    public static boolean isFile(NdRmaEntry entry) {
        return entry instanceof NdRmaFile && !(entry instanceof NdRmaProject);
    }

    public static boolean isEditableFile(NdRmaEntry entry) {
        return entry instanceof NdRmaEditableFile;
    }

    public static boolean isInstanceFile(NdRmaEntry entry) {
        return entry instanceof NdRmaInstanceFile;
    }

    public static boolean isSubInstanceStoredSeparately(NdRmaEntry entry) {
        return entry instanceof NdRmaStoredSeparatelyFile;
    }

    public static boolean isInstanceVersion(NdRmaEntry entry) {
        return entry instanceof NdRmaFile && ((NdRmaFile) entry).isFileVersion();
    }

    public static boolean isModified(NdRmaEntry entry) {
        return entry instanceof NdRmaEditableFile && ((NdRmaEditableFile) entry).isModified();
    }

    /**
     * Without version control nothing is checked out, created or changed locally; in a versioned repository a file
     * is checked out by this user while this user holds its lock, created locally while it has no version (a
     * version itself never is), and modified locally when checked out and no longer like its latest version.
     */
    public static boolean isLocallyCheckedOutByThisUser(NdRmaEntry entry) {
        NdRmaEntryVersioningInfo info = isVersioned(entry) ? entry.getVersioningInfo() : null;
        return info != null && info.getVersioningLockInfo().isEntryLocked()
                && java.util.Objects.equals(info.getVersioningLockInfo().getUserId(), entry.getProject().getRepository().getVersioningUser());
    }

    public static boolean isLocallyCreatedByThisUser(NdRmaEntry entry) {
        NdRmaEntryVersioningInfo info = isVersioned(entry) ? entry.getVersioningInfo() : null;
        return info != null && !(entry instanceof NdRmaFile && ((NdRmaFile) entry).isFileVersion() && !(entry instanceof NdRmaProject))
                && info.getVersioningStatusInfo().getCurrentVersionId() == null;
    }

    public static boolean isLocallyModifiedByThisUser(NdRmaEntry entry) {
        NdRmaRepository repository = isVersioned(entry) ? entry.getProject().getRepository() : null;
        return repository != null && (isLocallyCreatedByThisUser(entry) || (isLocallyCheckedOutByThisUser(entry)
                && repository.isChangedSinceLatest(entry instanceof NdRmaProjectImpl
                    ? new java.io.File(((NdRmaProjectImpl) entry).getFolder(), NdRmaRepository.PROJECT_FILE) : repository.folderOf(entry.getLocation()))));
    }

    public static boolean isNotCheckedOut(NdRmaEntry entry) {
        return !isLocallyCheckedOutByThisUser(entry);
    }

    public static boolean isNew(NdRmaEntry entry) {
        return isLocallyCreatedByThisUser(entry);
    }

    /** True when the entry is no longer at its location in its project. */
    public static boolean isDeleted(NdRmaEntry entry) throws NdRMAException {
        return entry.getProject() != null && !(entry instanceof NdRmaProject)
                && entry.getProject().lookupEntryByLocation(entry.getLocation()) == null;
    }

    /** Without version control every entry may be changed. */
    public static boolean canBeLocallyModifiedByThisUser(NdRmaEntry entry) {
        return !isVersioned(entry) || isLocallyCheckedOutByThisUser(entry) || isLocallyCreatedByThisUser(entry);
    }

    public static boolean canBeCheckedInByThisUser(NdRmaEntry entry) {
        return isVersioned(entry) && (isLocallyCheckedOutByThisUser(entry) || isLocallyCreatedByThisUser(entry));
    }

    /** A versioned entry that no one (this user or another) holds the lock of. */
    public static boolean canBeCheckedOutByThisUser(NdRmaEntry entry) {
        NdRmaEntryVersioningInfo info = isVersioned(entry) ? entry.getVersioningInfo() : null;
        return info != null && !info.getVersioningLockInfo().isEntryLocked();
    }

    public static boolean isUpToDate(NdRmaEntry entry) {
        return true;
    }

    public static boolean isUpdateNeeded(NdRmaEntry entry) {
        return false;
    }

    /** In a versioned repository, checks out a file that has versions and is not checked out by this user yet. */
    public static NdRmaEntry handleImplicitCheckOut(NdRmaEntry entry) throws NdRMAException {
        if (isVersioned(entry) && entry.getVersioningOperations() != null && entry.getVersioningInfo() != null
                && !isLocallyCheckedOutByThisUser(entry) && !isLocallyCreatedByThisUser(entry)) {
            entry.getVersioningOperations().checkOut();
        }
        return entry;
    }

    public static NdRmaEntry handleImplicitCheckOut(NdRmaEntry entry, boolean force) throws NdRMAException {
        return handleImplicitCheckOut(entry);
    }

    /** Checks in an entry this user may check in (see canBeCheckedInByThisUser) and gives back the entry checked in. */
    public static NdRmaEntry handleImplicitCheckIn(NdRmaEntry entry, String comment) throws NdRMAException {
        return canBeCheckedInByThisUser(entry) ? entry.getVersioningOperations().checkIn(comment) : entry;
    }

    /** Cancels this user's check-out of the entry, if there is one. */
    public static NdRmaEntry handleImplicitCancelCheckOut(NdRmaEntry entry) throws NdRMAException {
        if (isLocallyCheckedOutByThisUser(entry)) {
            entry.getVersioningOperations().cancelCheckOut();
        }
        return entry;
    }

    public static void handleViewEntryCleanup(NdRmaEntry entry, NdRmaView view) {
        if (view != null && view.getViewEntry() == entry) {
            view.setViewEntry(null);
        }
    }

    /** The entries of a directory that the filter keeps, or the directories of a project; those the project's filters hide are left out. */
    public static NdRmaEntry[] getChildEntries(NdRmaEntry entry, boolean includeAll, NdRmaEntryExclusionFilter filter) throws NdRMAException {
        if (entry instanceof NdRmaDirectory) {
            NdRmaEntry[] all = ((NdRmaDirectory) entry).getEntries();
            if (filter == null) {
                return unfilteredByProject(entry, all);
            }
            java.util.List<NdRmaEntry> kept = new java.util.ArrayList<NdRmaEntry>();
            for (NdRmaEntry e : all) {
                if (!filter.isEntryToBeExcluded(e)) {
                    kept.add(e);
                }
            }
            return unfilteredByProject(entry, kept.toArray(new NdRmaEntry[0]));
        }
        if (entry instanceof NdRmaProject) {
            return unfilteredByProject(entry, ((NdRmaProject) entry).getDirectories(includeAll));
        }
        return new NdRmaEntry[0];
    }

    /** The entries that the filters of the project holding the parent (its excluded paths) do not hide. */
    private static NdRmaEntry[] unfilteredByProject(NdRmaEntry parent, NdRmaEntry[] entries) throws NdRMAException {
        NdRmaProject project = parent.getProject();
        if (project == null || project.getEntryFilterManager() == null) {
            return entries;
        }
        java.util.List<NdRmaEntry> kept = new java.util.ArrayList<NdRmaEntry>();
        for (NdRmaEntry e : entries) {
            if (!project.getEntryFilterManager().isEntryFiltered(e)) {
                kept.add(e);
            }
        }
        return kept.toArray(new NdRmaEntry[0]);
    }

    public static boolean hasChildEntries(NdRmaEntry entry, boolean includeAll, NdRmaEntryExclusionFilter filter) throws NdRMAException {
        return getChildEntries(entry, includeAll, filter).length > 0;
    }

    public static NdRmaEntry lookupEntryByLocationUnfiltered(NdRmaProject project, NdLocation location) throws NdRMAException {
        return project.lookupEntryByLocation(location);
    }

    public static NdRmaEntry lookupEntryByLocationUnfiltered(NdRmaProject project, NdLocation location, boolean includeAll) throws NdRMAException {
        return project.lookupEntryByLocation(location);
    }

    public static void reload(NdRmaEntry entry) throws NdRMAException {
        if (entry instanceof NdRmaEditableFile) {
            ((NdRmaEditableFile) entry).reloadContent();
        }
    }

    public static void releaseLocks(NdRmaRepository repository, NdRmaEntry[] entries) {
    }

    public static NdRmaTemplate getEntryAsTemplate(NdRmaEntry entry) {
        return entry instanceof NdRmaTemplate ? (NdRmaTemplate) entry : null;
    }

    /** The project's filter templates: templates of kind "filter" in its directories (see TemplateFileContentSource). */
    public static NdRmaTemplate[] getFilterTemplatesUnfiltered(NdRmaProject project, boolean includeSubProjects) throws NdRMAException {
        java.util.List<NdRmaTemplate> result = new java.util.ArrayList<NdRmaTemplate>();
        java.util.Deque<NdRmaEntry> pending = new java.util.ArrayDeque<NdRmaEntry>(java.util.Arrays.asList(project.getDirectories(true)));
        while (!pending.isEmpty()) {
            NdRmaEntry e = pending.pop();
            if (e instanceof NdRmaDirectory) {
                pending.addAll(java.util.Arrays.asList(((NdRmaDirectory) e).getEntries()));
            } else if (e instanceof TemplateFileContentSource && "filter".equals(((TemplateFileContentSource) e).getKind())) {
                result.add((NdRmaTemplate) e);
            }
        }
        return result.toArray(new NdRmaTemplate[0]);
    }

    /** This stand-in makes no transient query instances. */
    public static boolean isTransientQueryInstance(NdRmaEntry entry) {
        return false;
    }

    /** This stand-in holds no smart forms rulesets. */
    public static boolean isSmartFormsRulesetFile(NdRmaEntry entry) {
        return false;
    }

    /** This stand-in holds no smart forms pages. */
    public static boolean isSmartFormsPageFile(NdRmaEntry entry) {
        return false;
    }

    /** The files of the instance's sub-instances stored separately (found on its nodes). */
    public static NdRmaFile[] getSubInstanceStoredSeparatelyFiles(NdRmaInstance instance) throws NdRMAException {
        java.util.List<NdRmaFile> files = new java.util.ArrayList<NdRmaFile>();
        if (instance != null)
            collectStoredSeparatelyFiles(instance, instance.getInstanceElementNodesForTOC(), files);
        return files.toArray(new NdRmaFile[0]);
    }

    /** The same files as getSubInstanceStoredSeparatelyFiles: all of them are checked in together. */
    public static NdRmaFile[] getSubInstanceStoredSeparatelyFilesForCheckIn(NdRmaInstance instance) throws NdRMAException {
        return getSubInstanceStoredSeparatelyFiles(instance);
    }

    private static void collectStoredSeparatelyFiles(NdRmaInstance instance,
            com.quarilix.template.introspector.NdInstanceElementNode[] nodes, java.util.List<NdRmaFile> files) throws NdRMAException {
        for (int i = 0; nodes != null && i < nodes.length; i++) {
            if (nodes[i] instanceof com.quarilix.template.introspector.NdAbstractInstanceNode
                    && ((com.quarilix.template.introspector.NdAbstractInstanceNode) nodes[i]).isInstanceStoredSeparately())
                files.add(((com.quarilix.template.introspector.NdAbstractInstanceNode) nodes[i]).getInstanceStoredSeparatelyFile());
            collectStoredSeparatelyFiles(instance, instance.getInstanceElementNodesForTOC(nodes[i]), files);
        }
    }

    /**
     * A static report of the session's project: "&lt;prefix&gt;.html" listing the project's directories and entries
     * (with their types); entries that cannot be read are reported as exceptions.
     */
    public static NdRmaReportDetails generateStaticReport(NdRmaSession session, NdRmaReportStaticConfig config, String prefix,
                                                          Object entries, boolean includeCrossReferences, boolean includeSRL)
        throws NdRMAException {
        NdRmaReportDetails details = new NdRmaReportDetails();
        NdRmaProject project = session.getProject();
        if (project == null) {
            throw new NdRMAException("No project is open");
        }
        StringBuilder html = new StringBuilder("<html><head><title>").append(project.getDisplayName())
            .append("</title></head><body><h1>").append(project.getDisplayName()).append("</h1><ul>\n");
        for (NdRmaDirectory dir : project.getDirectories(false)) {
            reportEntry(dir, html, details);
        }
        html.append("</ul></body></html>\n");
        details.getReportContent().put(prefix + ".html", html.toString());
        return details;
    }

    private static void reportEntry(NdRmaEntry entry, StringBuilder html, NdRmaReportDetails details) {
        html.append("<li>").append(entry.getLocation()).append(" (type ").append(entry.getType()).append(")");
        if (entry instanceof NdRmaDirectory) {
            html.append("<ul>\n");
            try {
                for (NdRmaEntry e : ((NdRmaDirectory) entry).getEntries()) {
                    reportEntry(e, html, details);
                }
            } catch (NdRMAException e) {
                details.addException(e);
            }
            html.append("</ul>");
        }
        html.append("</li>\n");
    }

    /**
     * The date (month 1 to 12) as shown to the user: the medium date format of the user's locale.
     * The node (the date field) does not change the format.
     */
    public static String convertYearMonthDayToDisplayDate(NdRmaSession session,
            com.quarilix.template.introspector.NdAbstractInstanceNode node, int year, int month, int day) throws NdRMAException {
        java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM,
            com.quarilix.system.NdThreadLocalLocale.getLocale());
        return format.format(session.getRepository().getDisplayCalendar().date(year, month, day).getJavaDate());
    }

    /** The date shown to the user (medium date format of the user's locale) as a year, month (1 to 12) and day. */
    public static com.quarilix.objects.java.NdDate convertDisplayDateToYearMonthDay(NdRmaSession session,
            com.quarilix.template.introspector.NdAbstractInstanceNode node, String displayDate) throws NdRMAException {
        java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM,
            com.quarilix.system.NdThreadLocalLocale.getLocale());
        try {
            java.util.Calendar c = new java.util.GregorianCalendar();
            c.setTime(format.parse(displayDate));
            return new com.quarilix.objects.java.NdDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
        } catch (java.text.ParseException e) {
            throw new NdRMAException(e);
        }
    }

    /** Puts the nodes on the session's clipboard. */
    public static void copy(NdRmaSession session, com.quarilix.template.introspector.NdInstanceElementNode[] nodes) throws NdRMAException {
        session.getClipboard().setContent(nodes);
    }

    /** Puts the nodes on the session's clipboard and removes them from their lists. */
    public static void cut(NdRmaSession session, com.quarilix.template.introspector.NdInstanceElementNode[] nodes) throws NdRMAException {
        session.getClipboard().setContent(nodes);
        for (com.quarilix.template.introspector.NdInstanceElementNode node : nodes)
            node.getInstance().deleteListNode(node);
    }

    /**
     * Adds a copy of each clipboard node to the target list (after the target, when it is a list
     * item) and gives back the copies.
     */
    public static NdRmaClipboardObject[] paste(NdRmaSession session, com.quarilix.template.introspector.NdInstanceElementNode target) throws NdRMAException {
        com.quarilix.template.introspector.NdAbstractInstanceNode t = (com.quarilix.template.introspector.NdAbstractInstanceNode) target;
        com.quarilix.template.introspector.NdAbstractInstanceListNode list = t instanceof com.quarilix.template.introspector.NdAbstractInstanceListNode
            ? (com.quarilix.template.introspector.NdAbstractInstanceListNode) t : (com.quarilix.template.introspector.NdAbstractInstanceListNode) t.getParentNode();
        int index = list == t ? list.getCount() : list.indexOf(t) + 1;
        com.quarilix.template.introspector.NdInstanceElementNode[] content = session.getClipboard().getContent();
        NdRmaClipboardObject[] pasted = new NdRmaClipboardObject[content.length];
        for (int i = 0; i < content.length; i++) {
            com.quarilix.template.introspector.NdAbstractInstanceNode copy =
                copyNode((com.quarilix.template.introspector.NdAbstractInstanceNode) content[i], list.getPath() + "." + list.getCount(), target.getInstance());
            list.addListItemNode(index + i, copy);
            pasted[i] = copy;
        }
        return pasted;
    }

    private static com.quarilix.template.introspector.NdAbstractInstanceNode copyNode(com.quarilix.template.introspector.NdAbstractInstanceNode node,
            String path, NdRmaInstance instance) {
        com.quarilix.template.introspector.NdAbstractInstanceNode copy;
        if (node instanceof com.quarilix.template.introspector.NdInstanceNodeImpl) {
            copy = new com.quarilix.template.introspector.NdInstanceNodeImpl(node.getName(), path, node.getInstanceSectionName(),
                ((com.quarilix.template.introspector.NdInstanceNodeImpl) node).getValue());
        } else if (node instanceof com.quarilix.template.introspector.NdAbstractInstanceListNode) {
            com.quarilix.template.introspector.NdAbstractInstanceListNode from = (com.quarilix.template.introspector.NdAbstractInstanceListNode) node;
            com.quarilix.template.introspector.NdInstanceListNode to = new com.quarilix.template.introspector.NdInstanceListNode(node.getName(), path, node.getInstanceSectionName());
            for (int i = 0; i < from.getCount(); i++)
                to.addListItemNode(i, copyNode(from.getListItemNode(i), path + "." + i, instance));
            copy = to;
        } else {
            copy = new com.quarilix.template.introspector.NdAbstractInstanceNodeImpl(node.getName(), path, node.getInstanceSectionName());
            for (com.quarilix.template.introspector.NdAbstractInstanceNode child : node.getChildNodes())
                copy.addChildNode(copyNode(child, path + child.getPath().substring(node.getPath().length()), instance));
        }
        copy.setInstance(instance);
        copy.setShownInTableOfContents(node.isShownInTableOfContents());
        return copy;
    }

    /** The list node holding the given items (that of the first item), or null. */
    public static com.quarilix.template.introspector.NdAbstractInstanceNode getParentListNodeFromListItems(com.quarilix.template.introspector.NdInstanceElementNode[] items) {
        if (items == null || items.length == 0 || !(items[0] instanceof com.quarilix.template.introspector.NdAbstractInstanceNode))
            return null;
        return ((com.quarilix.template.introspector.NdAbstractInstanceNode) items[0]).getParentNode();
    }

    /** Whether the entry is a filter: a file whose root element is named "filter". */
    public static boolean isFilterInstance(NdRmaEntry entry) {
        return entry instanceof InstanceFileContentSource
            && "filter".equals(NdRmaProjectImpl.rootElementName(entry.getProject().getRepository().folderOf(entry.getLocation())));
    }

    /** Shows the entry, a version of a file too, in the view. */
    public static void setVersionedViewEntry(NdRmaView view, NdRmaEntry entry) {
        view.setViewEntry(entry);
    }

    /** The template at the location in the project, for creating an instance; refused when there is none. */
    public static NdRmaTemplate lookupTemplateForInstanceCreation(NdRmaProject project, NdLocation location) throws NdRMAException {
        NdRmaEntry e = project.lookupEntryByLocation(location);
        if (e instanceof NdRmaTemplate) {
            return (NdRmaTemplate) e;
        }
        throw new NdRMAException("No template at " + location);
    }

    /** The name, or the name with " (n)" for the first n that is free in the directory. */
    public static String generateUniqueDisplayName(String name, NdRmaDirectory directory) throws NdRMAException {
        String candidate = name;
        for (int n = 1; directory.lookupEntryByDisplayName(candidate) != null; n++) {
            candidate = name + " (" + n + ")";
        }
        return candidate;
    }

    public static boolean isTemplateFile(NdRmaEntry entry) {
        return entry instanceof NdRmaTemplate;
    }

    /** Whether any of the entries is an instance file. */
    public static boolean containsInstanceEntry(Object[] entries) {
        for (Object e : entries) {
            if (e instanceof NdRmaEntry && isInstanceFile((NdRmaEntry) e)) {
                return true;
            }
        }
        return false;
    }

    /** The entry's type (see NdRmaEntry.getType), or -1 for no entry. */
    public static int getEntryType(NdRmaEntry entry) {
        return entry == null ? -1 : entry.getType();
    }

    /** The query instances the project's folders hold (filters aside); comparison ones when asked. */
    private static NdRmaQueryInstance[] queryInstances(NdRmaProject project, boolean comparison) throws NdRMAException {
        java.util.List<NdRmaQueryInstance> found = new java.util.ArrayList<NdRmaQueryInstance>();
        java.util.Deque<NdRmaEntry> pending = new java.util.ArrayDeque<NdRmaEntry>(java.util.Arrays.asList(getChildEntries(project, true, null)));
        while (!pending.isEmpty()) {
            NdRmaEntry entry = pending.pop();
            if (entry instanceof NdRmaDirectory) {
                pending.addAll(java.util.Arrays.asList(getChildEntries(entry, true, null)));
            } else {
                NdRmaInstance instance = getEntryAsInstance(entry);
                if (instance instanceof NdRmaQueryInstance && ((NdRmaQueryInstance) instance).isComparisonQueryInstance() == comparison)
                    found.add((NdRmaQueryInstance) instance);
            }
        }
        return found.toArray(new NdRmaQueryInstance[0]);
    }

    public static NdRmaQueryInstance[] getSearchQueryInstancesUnfiltered(NdRmaProject project, boolean includeSubProjects) throws NdRMAException {
        return queryInstances(project, false);
    }

    /** This stand-in tells no verification queries apart, so there are none. */
    public static NdRmaQueryInstance[] getVerificationQueryInstancesUnfiltered(NdRmaProject project, boolean includeSubProjects) throws NdRMAException {
        return new NdRmaQueryInstance[0];
    }

    public static NdRmaQueryInstance[] getComparisonQueryInstancesUnfiltered(NdRmaProject project, boolean includeSubProjects) throws NdRMAException {
        return queryInstances(project, true);
    }

    /** The projects of this stand-in hold no templates (their entries are instance files). */
    public static NdRmaQueryTemplate[] getSearchQueryTemplatesUnfiltered(NdRmaProject project, boolean includeSubProjects) throws NdRMAException {
        return new NdRmaQueryTemplate[0];
    }

    public static NdRmaQueryTemplate[] getVerificationQueryTemplatesUnfiltered(NdRmaProject project, boolean includeSubProjects) throws NdRMAException {
        return new NdRmaQueryTemplate[0];
    }

    public static NdRmaQueryTemplate[] getComparisonQueryTemplatesUnfiltered(NdRmaProject project, boolean includeSubProjects) throws NdRMAException {
        return new NdRmaQueryTemplate[0];
    }

    /** The user who has the entry checked out; nobody in a repository without version control. */
    public static String getCheckedOutUserId(NdRmaEntry entry) {
        NdRmaEntryVersioningInfo info = isVersioned(entry) ? entry.getVersioningInfo() : null;
        return info == null ? null : info.getVersioningLockInfo().getUserId();
    }
}
