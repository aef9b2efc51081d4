/*
 * Part of the plain stand-in for the platform SDK's repository (see InstanceFileContentSource); this
 * class is a stand-in, not an SDK type. The comparison query instance of a comparison query file (see
 * ComparisonQueryInstanceFileContentSource): its nodes "target1.entityPath" and "target2.entityPath" name two
 * instance files of the project (in a versioned repository, at the versions "target1.entityVersion" and
 * "target2.entityVersion" name, if kept; see also the version comparison of NdRmaComparisonQueryResultFactory).
 * Running it compares their XML trees element by element (elements are
 * matched by tag name, list items by position, as node paths are made in InstanceFileContentSource) and
 * keeps the differences: 0 an element only in target 2, 1 an element only in target 1, 3 an element
 * whose text or content differs. Merging a difference into target 2 makes target 2 like target 1 there.
 */
package com.quarilix.rma;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.quarilix.repository.naming.NdLocationFactory;

public class ComparisonQueryInstanceFileInstance extends InstanceFileInstance implements NdRmaComparisonQueryInstance {

    private final NdRmaProject project;
    private int status;
    private String[] targets = new String[2];
    private final List<String[]> differences = new ArrayList<String[]>();
    private final List<String> exceptions = new ArrayList<String>();

    ComparisonQueryInstanceFileInstance(ComparisonQueryInstanceFileContentSource file) {
        super(file);
        this.project = file.getProject();
    }

    /** The differences of two versions of the instance file at the location: their kept copies' XML trees. */
    ComparisonQueryInstanceFileInstance(NdRmaProject project, String location, File version1, File version2) throws NdRMAException {
        super(null);
        this.project = project;
        targets = new String[] { location, location };
        compare(read(version1).getDocumentElement(), read(version2).getDocumentElement(), "");
        status = 1;
    }

    private String target(String node) {
        String value = nodeValue(node);
        return value == null ? null : value.trim();
    }

    /** Compares the two instance files the query names. */
    public void executeQuery() throws NdRMAException {
        differences.clear();
        exceptions.clear();
        targets = new String[] { target("target1.entityPath"), target("target2.entityPath") };
        Element[] roots = new Element[2];
        for (int i = 0; i < 2; i++) {
            File f = targets[i] == null ? null : fileOf(targets[i]);
            // a version the query names (target1/2.entityVersion) is read from its kept copy in a versioned repository
            File version = f == null || !project.getRepository().isVersionControlled() ? null
                : project.getRepository().versionFile(f, target("target" + (i + 1) + ".entityVersion"));
            f = version != null ? version : f;
            if (f == null || !f.isFile()) {
                exceptions.add("No instance " + targets[i] + " to compare in " + file.getDisplayName() + ".");
            } else {
                roots[i] = read(f).getDocumentElement();
            }
        }
        if (roots[0] != null && roots[1] != null) {
            compare(roots[0], roots[1], "");
        }
        status = 1;
    }

    File fileOf(String location) {
        return project.getRepository().folderOf(NdLocationFactory.createLocation(location));
    }

    private void compare(Element e1, Element e2, String path) {
        Map<String, Element> c1 = children(e1);
        Map<String, Element> c2 = children(e2);
        if (c1.isEmpty() || c2.isEmpty()) {
            if (!(c1.isEmpty() && c2.isEmpty() && e1.getTextContent().equals(e2.getTextContent()))) {
                differences.add(difference(3, path, e1, e2));
            }
            return;
        }
        for (Map.Entry<String, Element> c : c1.entrySet()) {
            String childPath = path.isEmpty() ? c.getKey() : path + "." + c.getKey();
            if (c2.containsKey(c.getKey())) {
                compare(c.getValue(), c2.get(c.getKey()), childPath);
            } else {
                differences.add(difference(1, childPath, c.getValue(), null));
            }
        }
        for (Map.Entry<String, Element> c : c2.entrySet()) {
            if (!c1.containsKey(c.getKey())) {
                differences.add(difference(0, path.isEmpty() ? c.getKey() : path + "." + c.getKey(), null, c.getValue()));
            }
        }
    }

    /** The child elements by path component: list items by position, others by tag name (the first of a name). */
    private static Map<String, Element> children(Element parent) {
        Map<String, Element> result = new LinkedHashMap<String, Element>();
        boolean list = "true".equals(parent.getAttribute("list"));
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.putIfAbsent(list ? String.valueOf(result.size()) : ((Element) n).getTagName(), (Element) n);
            }
        }
        return result;
    }

    /** type, path, then for each target its name and text (null when the element is not there). */
    private static String[] difference(int type, String path, Element e1, Element e2) {
        return new String[] { String.valueOf(type), path, name(e1), e1 == null ? null : e1.getTextContent().trim(),
            name(e2), e2 == null ? null : e2.getTextContent().trim() };
    }

    private static String name(Element e) {
        return e == null ? null : e.hasAttribute("name") ? e.getAttribute("name") : e.getTagName();
    }

    /** Describes the compared targets on the result. */
    void describeTargets(NdRmaComparisonQueryResult result) throws NdRMAException {
        result.setComparisonOptions("ComparisonTargetTypeProjectEntities", 0, false, false, true);
        String[] names = { "TARGET1", "TARGET2" };
        for (int i = 0; i < 2; i++) {
            String[] parts = targets[i] == null ? new String[0] : targets[i].split("/");
            result.setTarget(names[i], project.getRepository().getRepositoryLocation(), project.getDisplayName(),
                parts.length > 1 ? parts[parts.length - 2] : null, parts.length > 0 ? parts[parts.length - 1] : null, null, targets[i], false);
        }
    }

    /** One "QueryResultItem" for the compared pair under root, holding a "differenceItem" for each difference. */
    void fillDiffItemData(NdRmaComparisonQueryResultDiffItemData root) {
        NdRmaComparisonQueryResultDiffItemData pair = new NdRmaComparisonQueryResultDiffItemData("QueryResultItem", root);
        for (String[] d : differences) {
            NdRmaComparisonQueryResultDiffItemData item = new NdRmaComparisonQueryResultDiffItemData("differenceItem", pair);
            item.setDifference(Integer.valueOf(d[0]), 1, d[1]);
            NdRmaComparisonQueryResultTargetData[] data = { item.getTarget1Data(), item.getTarget2Data() };
            for (int i = 0; i < 2; i++) {
                data[i].currentRSItemTargetName = d[2 + 2 * i];
                data[i].currentRSItemTargetLocation = d[3 + 2 * i];
                data[i].entityId = d[1];
                data[i].instanceLocation = targets[i];
            }
        }
    }

    /**
     * Makes the element at the path of the target 2 file like that of the target 1 file: added or replaced
     * by a copy of target 1's, or removed when target 1 has none.
     */
    static void merge(File target1, File target2, String path) throws NdRMAException {
        Element from = lookup(read(target1).getDocumentElement(), path);
        Document into = read(target2);
        Element old = lookup(into.getDocumentElement(), path);
        if (from == null && old != null) {
            old.getParentNode().removeChild(old);
        } else if (from != null && old != null) {
            old.getParentNode().replaceChild(into.importNode(from, true), old);
        } else if (from != null) {
            Element parent = lookup(into.getDocumentElement(), path.contains(".") ? path.substring(0, path.lastIndexOf('.')) : "");
            if (parent == null) {
                throw new NdRMAException("No element " + path + " to merge into in " + target2.getName() + ".");
            }
            Element before = "true".equals(parent.getAttribute("list"))
                ? children(parent).get(path.substring(path.lastIndexOf('.') + 1)) : null;
            parent.insertBefore(into.importNode(from, true), before);
        }
        try {
            InstanceFileContentSource.write(into, target2);
        } catch (javax.xml.transform.TransformerException | java.io.IOException e) {
            throw new NdRMAException(e);
        }
    }

    private static Element lookup(Element root, String path) {
        Element e = root;
        for (String c : path.isEmpty() ? new String[0] : path.split("\\.")) {
            e = e == null ? null : children(e).get(c);
        }
        return e;
    }

    private static Document read(File f) throws NdRMAException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
        } catch (Exception e) {
            throw new NdRMAException("Cannot read the instance " + f.getName() + ": " + e.getMessage());
        }
    }

    /** The comparison runs to the end here. */
    public void executeQueryAsynchronously() throws NdRMAException {
        executeQuery();
    }

    public void stopQueryExecution() {
        status = 4;
    }

    public int getQueryExecutionStatus() {
        return status;
    }

    /** The differences are given as the comparison result's items, not as result entries. */
    public NdRmaQueryResultItem[] getQueryResults() {
        return new NdRmaQueryResultItem[0];
    }

    public boolean hasQueryExecutionErrors() {
        return !exceptions.isEmpty();
    }

    public NdRMAException[] getQueryExecutionErrors() {
        NdRMAException[] result = new NdRMAException[exceptions.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new NdRMAException(exceptions.get(i));
        }
        return result;
    }

    public String[] getAllExceptions() {
        return exceptions.toArray(new String[0]);
    }

    public boolean isComparisonQueryInstance() {
        return true;
    }

    public boolean isTransient() {
        return false;
    }

    public void dispose() {
        differences.clear();
        status = 0;
    }

    /** Both targets are in this project. */
    public NdRmaProject getComparisonQueryTargetProject(NdRmaSession session, String target) {
        return project;
    }

    public com.quarilix.repository.base.NdRepositoryConnection getRepositoryConnection(String target) {
        return project.getRepository().getRepositoryConnection();
    }

    public String getProjectLocation(String target) {
        return project.getLocation().toString();
    }
}
