/*
 * Part of the plain stand-in for the platform SDK's repository (see InstanceFileContentSource); this
 * class is a stand-in, not an SDK type. The search query instance of a query file (see
 * QueryInstanceFileContentSource): running it lists the instances of the project's other files whose
 * text holds the query's "searchText" value; a query whose list "Functional scope" holds items (signatures
 * "name(parameter types) : type", as the quick verification fills it) instead lists the instances of the project's
 * files that resolve to a ruleset, function or ruleflow of a name in the scope (see functionalNames); the
 * verification rules of the product's engine are not run. It runs to the end when started, so its status is then
 * 1 (finished); a stopped run has status 4 and keeps what it found.
 */
package com.quarilix.rma;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.ArrayDeque;
import java.util.List;

public class QueryInstanceFileInstance extends InstanceFileInstance implements NdRmaQueryInstance {

    private int status;
    private NdRmaQueryResultItem[] results = new NdRmaQueryResultItem[0];
    private final List<NdRMAException> errors = new ArrayList<NdRMAException>();

    QueryInstanceFileInstance(QueryInstanceFileContentSource file) {
        super(file);
    }

    public void executeQuery() throws NdRMAException {
        errors.clear();
        com.quarilix.template.engine.NdInstantiationElement scope = getPromInstance() == null ? null : getPromInstance().lookup("Functional scope");
        if (scope instanceof com.quarilix.template.engine.NdInstantiationList && scope.getElementCount() > 0) {
            executeOverScope(scope.getElements());
            return;
        }
        String searchText = nodeValue("searchText");
        if (searchText == null || searchText.trim().isEmpty()) {
            errors.add(new NdRMAException("The query " + file.getDisplayName() + " has no search text."));
            results = new NdRmaQueryResultItem[0];
            status = 1;
            return;
        }
        NdRmaProject project = file.getProject();
        List<NdRmaQueryResultItem> found = new ArrayList<NdRmaQueryResultItem>();
        for (InstanceFileContentSource entry : instanceFiles()) {
            if (!(entry.getInstance() instanceof NdRmaQueryInstance)) {
                File f = project.getRepository().folderOf(entry.getLocation());
                try {
                    if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(searchText.trim()))
                        found.add((InstanceFileInstance) entry.getInstance());
                } catch (java.io.IOException e) {
                    errors.add(new NdRMAException(e));
                }
            }
        }
        results = found.toArray(new NdRmaQueryResultItem[0]);
        status = 1;
    }

    /** The instance files of the project's folders and their sub-folders. */
    private List<InstanceFileContentSource> instanceFiles() throws NdRMAException {
        List<InstanceFileContentSource> files = new ArrayList<InstanceFileContentSource>();
        Deque<NdRmaEntry> pending = new ArrayDeque<NdRmaEntry>(Arrays.asList(file.getProject().getDirectories(false)));
        while (!pending.isEmpty()) {
            NdRmaEntry entry = pending.pop();
            if (entry instanceof NdRmaDirectory) {
                pending.addAll(Arrays.asList(((NdRmaDirectory) entry).getEntries()));
            } else if (entry instanceof InstanceFileContentSource) {
                files.add((InstanceFileContentSource) entry);
            }
        }
        return files;
    }

    /** Lists the instances of the project's files resolving to a functional named in the scope (see the class comment). */
    private void executeOverScope(com.quarilix.template.engine.NdInstantiationElement[] scope) throws NdRMAException {
        List<String> names = new ArrayList<String>();
        for (com.quarilix.template.engine.NdInstantiationElement item : scope) {
            String signature = item instanceof com.quarilix.template.engine.NdValuedInstance
                ? ((com.quarilix.template.engine.NdValuedInstance) item).getValue() : null;
            String name = signature == null ? "" : signature.replaceFirst("\\(.*", "").trim();
            if (name.length() > 0)
                names.add(name);
        }
        List<NdRmaQueryResultItem> found = new ArrayList<NdRmaQueryResultItem>();
        NdRmaProject project = file.getProject();
        if (names.isEmpty()) {
            errors.add(new NdRMAException("The functional scope of the query " + file.getDisplayName() + " names no ruleset, function or ruleflow."));
        }
        for (InstanceFileContentSource entry : names.isEmpty() ? new ArrayList<InstanceFileContentSource>() : instanceFiles()) {
            if (NdRmaProjectImpl.rootElementName(project.getRepository().folderOf(entry.getLocation())) != null) {
                InstanceFileInstance instance = (InstanceFileInstance) entry.getInstance();
                for (String name : functionalNames(instance)) {
                    if (names.contains(name) && !found.contains(instance)) {
                        found.add(instance);
                    }
                }
            }
        }
        results = found.toArray(new NdRmaQueryResultItem[0]);
        status = 1;
    }

    /** The names of the ruleset, function or ruleflow the instance resolves to (of each item of a group it resolves to). */
    private static List<String> functionalNames(InstanceFileInstance instance) throws NdRMAException {
        List<String> names = new ArrayList<String>();
        Object entity;
        try {
            entity = instance.getPromInstance().getResolvedEntity();
        } catch (com.quarilix.template.repository.NdRomException e) {
            throw new NdRMAException(e);
        }
        Object[] functionals = entity instanceof com.quarilix.template.repository.objects.group.NdPromGroupContentImpl
            ? ((com.quarilix.template.repository.objects.group.NdPromGroupContentImpl) entity).getGroupItems() : new Object[] { entity };
        for (Object f : functionals) {
            String name = f instanceof com.quarilix.template.repository.objects.rules.NdPromSrlRuleset
                ? ((com.quarilix.template.repository.objects.rules.NdPromSrlRuleset) f).getName()
                : f instanceof com.quarilix.template.repository.objects.rules.NdPromSrlFunctional
                ? ((com.quarilix.template.repository.objects.rules.NdPromSrlFunctional) f).getName()
                : f instanceof com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContentImpl
                ? ((com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContentImpl) f).getName() : null;
            if (name != null)
                names.add(name);
        }
        return names;
    }

    /** The query runs to the end here (see the class comment). */
    public void executeQueryAsynchronously() throws NdRMAException {
        executeQuery();
    }

    public void stopQueryExecution() {
        status = 4;
    }

    public int getQueryExecutionStatus() {
        return status;
    }

    public NdRmaQueryResultItem[] getQueryResults() {
        return results;
    }

    public boolean hasQueryExecutionErrors() {
        return !errors.isEmpty();
    }

    public NdRMAException[] getQueryExecutionErrors() {
        return errors.toArray(new NdRMAException[0]);
    }

    public boolean isComparisonQueryInstance() {
        return false;
    }

    public boolean isTransient() {
        return false;
    }

    public void dispose() {
        results = new NdRmaQueryResultItem[0];
        status = 0;
    }

    /** The search query template named by the root element's "template" attribute. */
    public NdRmaTemplate getTemplate() {
        final NdRmaTemplate named = file.getTemplate();
        return new NdRmaQueryTemplate() {
            public NdRmaFile getFile() { return null; }
            public String getDisplayName() { return named.getDisplayName(); }
            public String getReferenceId() { return named.getReferenceId(); }
            public boolean isRulesetTemplate() { return false; }
            public boolean isQueryTemplate() { return true; }
            public boolean isDecisionModelTemplate() { return false; }
            public boolean isBusinessTermSetTemplate() { return false; }
            public NdRmaInstance generateInstance(NdRmaDirectory folder, String instanceName) throws NdRMAException {
                return named.generateInstance(folder, instanceName);
            }
            public NdRmaQueryInstance generateTransientQueryInstance(String name) throws NdRMAException {
                throw new NdRMAException("Template " + getDisplayName() + " makes no instances in this stand-in.");
            }
            public boolean isSearchQueryTemplate() { return true; }
            public boolean isTransient() { return true; }
            public int getType() { return file.getType(); }
            public int getSubType() { return file.getSubType(); }
            public int getContentType() { return file.getContentType(); }
        };
    }
}
