/*
 * Stand-in for the platform SDK type com.fico.dmp.rest.client.DMPRestClient, which is not available to this build.
 * Plain stand-in: there is no platform manager to call here; it lists the components registered with
 * register(...) for a solution and type, and, for this component's solution (DMP_SOLUTION_UUID), the business terms
 * manager the setting DMP_BTM_URL names (type "Business Terms Manager", that design URL). It answers the platform's
 * runtime API about this component from what the platform keeps (see platformRecord): its component file
 * $DMP_HOME/DMP-INF/component.json (name, description, type, version, createdBy, createdTS, solution, instances)
 * and settings, with what the code PUT or POSTed to those URLs kept over it.
 */
package com.fico.dmp.rest.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DMPRestClient {
    private static final Map<String, List<DMPUserComponent>> COMPONENTS = new ConcurrentHashMap<>();

    public DMPRestClient(String baseUrl, String accessToken, boolean trustAll) {
    }

    public static void register(String solutionId, String type, DMPUserComponent component) {
        COMPONENTS.computeIfAbsent(solutionId + "/" + type, k -> new ArrayList<>()).add(component);
    }

    public List<DMPUserComponent> getSolutionComponentsByType(String solutionId, String type) throws DMPWebClientException {
        List<DMPUserComponent> components = new ArrayList<>(COMPONENTS.getOrDefault(solutionId + "/" + type, new ArrayList<>()));
        String btmUrl = com.fico.dmp.context.DMPContext.getEnv("DMP_BTM_URL");
        if ("Business Terms Manager".equals(type) && btmUrl != null
            && solutionId.equals(com.fico.dmp.context.DMPContext.getEnv("DMP_SOLUTION_UUID"))) {
            DMPUserComponent btm = new DMPUserComponent("Business Terms Manager", btmUrl);
            btm.setType(type);
            components.add(btm);
        }
        return components;
    }

    // What was PUT or POSTed to each URL; a GET of the URL answers it (plain stand-in of the platform REST API).
    private static final Map<String, Object> SENT = new ConcurrentHashMap<>();

    public Object invokeGetAPI(String url, com.fasterxml.jackson.core.type.TypeReference<?> returnType)
        throws DMPWebClientException {
        Object sent = SENT.get(url);
        if (sent == null) {
            sent = platformRecord(url);
        }
        return sent == null ? new DMPResponseWrapper<Object>(null, 404) : new DMPResponseWrapper<Object>(sent, 200);
    }

    private static final String RUNTIME = "rest/dmp/runtime/";

    /** The platform's component file: $DMP_HOME/DMP-INF/component.json, read as JSON (empty when missing). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> componentFile() {
        java.io.File f = new java.io.File(com.quarilix.server.deploy.dmp.NdDMPUtil.getDMPDirectory(), "component.json");
        try {
            return f.isFile() ? new com.fasterxml.jackson.databind.ObjectMapper().readValue(f, Map.class) : new java.util.LinkedHashMap<String, Object>();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The catalog's assets of this component: the "kind": "asset" contributions of the component file. */
    @SuppressWarnings("unchecked")
    public static List<com.fico.dmp.component.descriptor.ArchetypeDescriptor> catalogAssets() {
        List<com.fico.dmp.component.descriptor.ArchetypeDescriptor> assets = new ArrayList<>();
        Object contributions = componentFile().get("contributions");
        com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper()
            .configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        if (contributions instanceof List) {
            for (Object c : (List<Object>) contributions) {
                if (c instanceof Map && "asset".equals(((Map<String, Object>) c).get("kind"))) {
                    assets.add(mapper.convertValue(c, com.fico.dmp.component.descriptor.ArchetypeDescriptor.class));
                }
            }
        }
        return assets;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Map ? new java.util.LinkedHashMap<String, Object>((Map<String, Object>) v) : new java.util.LinkedHashMap<String, Object>();
    }

    /**
     * The platform's answer to a GET of its runtime API about this component (null: nothing kept there):
     * components/{id} (the record: the component file's fields, then what was PUT to it, its lifecycle state and
     * its instances), .../solutionInfo, .../instances, .../instances/{id}, .../instances/{id}/component.json (the
     * component file), .../revisions, .../users; solutions/{id} (the component file's solution, listing this
     * component) and solutions/{id}/clients.
     */
    @SuppressWarnings("unchecked")
    public static Object platformRecord(String url) {
        int at = url.indexOf(RUNTIME);
        if (at < 0) {
            return null;
        }
        String path = url.substring(at + RUNTIME.length());
        int q = path.indexOf('?');
        path = q < 0 ? path : path.substring(0, q);
        String[] parts = path.split("/");
        Map<String, Object> file = componentFile();
        String componentId = com.fico.dmp.context.DMPContext.getEnv("DMP_COMPONENT_UUID");
        if (parts.length >= 2 && parts[0].equals("solutions")) {
            Map<String, Object> solution = section(file, "solution");
            if (parts.length == 2) {
                Map<String, Object> me = new java.util.LinkedHashMap<String, Object>();
                me.put("id", componentId);
                me.put("name", component(file, componentId).get("name"));
                me.put("type", file.get("type"));
                List<Object> components = new ArrayList<Object>();
                components.add(me);
                solution.put("id", parts[1]);
                solution.put("components", components);
                solution.remove("clients");
                return solution;
            }
            if (parts.length == 3 && parts[2].equals("clients")) {
                Map<String, Object> clients = new java.util.LinkedHashMap<String, Object>();
                clients.put("solutionUsers", solution.containsKey("clients") ? solution.get("clients") : new ArrayList<Object>());
                return clients;
            }
            return null;
        }
        if (parts.length < 2 || !parts[0].equals("components") || !parts[1].equals(componentId)) {
            return null;
        }
        if (parts.length == 2) {
            return component(file, componentId);
        }
        String base = url.substring(0, at + RUNTIME.length()) + "components/" + componentId;
        switch (parts[2]) {
        case "solutionInfo":
            Map<String, Object> solution = section(file, "solution");
            solution.remove("clients");
            return solution;
        case "instances":
            List<Object> instances = (List<Object>) component(file, componentId).get("instances");
            if (parts.length == 3) {
                return instances;
            }
            for (Object i : instances) {
                if (parts[3].equals(((Map<String, Object>) i).get("id"))) {
                    return parts.length == 4 ? i : parts[4].equals("component.json") ? file : null;
                }
            }
            return null;
        case "revisions":
            return new ArrayList<Object>(REVISIONS);
        case "users":
            Object users = SENT.get(base + "/users");
            return users != null ? users : file.containsKey("users") ? file.get("users") : new ArrayList<Object>();
        default:
            return null;
        }
    }

    /** The revisions the code POSTed to components/{id}/revisions, in order. */
    private static final List<Object> REVISIONS = new java.util.concurrent.CopyOnWriteArrayList<Object>();

    /** The lifecycle state POSTed to components/{id}/state last (READY when none). */
    private static volatile String lifecycleState = "READY";
    private static volatile String lifecycleComment;

    @SuppressWarnings("unchecked")
    private static Map<String, Object> component(Map<String, Object> file, String componentId) {
        Map<String, Object> record = new java.util.LinkedHashMap<String, Object>();
        for (String key : new String[] { "name", "description", "type", "version", "createdBy", "createdTS" }) {
            record.put(key, file.get(key));
        }
        record.put("id", componentId);
        for (Map.Entry<String, Object> e : SENT.entrySet()) {
            String u = e.getKey();
            int q = u.indexOf('?');
            if ((q < 0 ? u : u.substring(0, q)).endsWith(RUNTIME + "components/" + componentId) && e.getValue() instanceof Map) {
                record.putAll((Map<String, Object>) e.getValue());
            }
        }
        record.put("state", lifecycleState);
        record.put("stateDescription", lifecycleComment);
        List<Object> instances = new ArrayList<Object>();
        Object listed = file.get("instances");
        if (listed instanceof List) {
            for (Object i : (List<Object>) listed) {
                Map<String, Object> instance = new java.util.LinkedHashMap<String, Object>((Map<String, Object>) i);
                instance.put("state", "READY");
                instance.put("stateDescription", lifecycleState);
                instance.put("currentRevision", currentRevision(String.valueOf(instance.get("env"))));
                instances.add(instance);
            }
        }
        record.put("instances", instances);
        return record;
    }

    /**
     * The revision an instance of an environment holds: the design (root) instance the last revision POSTed;
     * staging the one it was promoted from once the component was APPROVED; production once PUBLISHED.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> currentRevision(String env) {
        if (REVISIONS.isEmpty()) {
            return null;
        }
        Map<String, Object> last = new java.util.LinkedHashMap<String, Object>((Map<String, Object>) REVISIONS.get(REVISIONS.size() - 1));
        boolean promoted = env.equals("staging") ? lifecycleState.equals("APPROVED") || lifecycleState.equals("PUBLISHED")
            : env.equals("production") ? lifecycleState.equals("PUBLISHED") : true;
        if (!promoted) {
            return null;
        }
        if (!env.equals("root") && !env.equals("design")) {
            last.put("fromComponentInstanceRevisionId", last.get("id"));
        }
        return last;
    }

    public Object invokePutAPI(String url, com.fasterxml.jackson.core.type.TypeReference<?> returnType, Object payload)
        throws DMPWebClientException {
        SENT.put(url, payload);
        return new DMPResponseWrapper<Object>(payload, 200);
    }

    @SuppressWarnings("unchecked")
    public Object invokePostAPI(String url, com.fasterxml.jackson.core.type.TypeReference<?> returnType, Object payload)
        throws DMPWebClientException {
        String path = url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?'));
        if (path.endsWith("/revisions") && payload instanceof Map) {
            Map<String, Object> revision = new java.util.LinkedHashMap<String, Object>((Map<String, Object>) payload);
            revision.putIfAbsent("id", String.valueOf(REVISIONS.size() + 1));
            REVISIONS.add(revision);
            return new DMPResponseWrapper<Object>(revision, 201);
        }
        if (path.endsWith("/state") && payload instanceof Map) {
            lifecycleState = String.valueOf(((Map<String, Object>) payload).get("state"));
            lifecycleComment = (String) ((Map<String, Object>) payload).get("comment");
            return new DMPResponseWrapper<Object>(platformRecord(path.substring(0, path.length() - "/state".length())), 200);
        }
        SENT.put(url, payload);
        return new DMPResponseWrapper<Object>(payload, 201);
    }

    /** The platform manager's registration calls: there is no platform manager to call here. */
    private static DMPWebClientException noManager(String call) {
        return new DMPWebClientException("No platform manager to call for " + call);
    }

    public org.apache.http.HttpResponse registerDMComponent(String componentName, String componentId, String environment,
            String projectId, String projectName, String wsdlUrl, String namespaceName) throws DMPWebClientException {
        throw noManager("registerDMComponent");
    }

    public java.util.Map componentADMRegistrationState(String componentId, String namespaceId, String namespaceEnv) throws DMPWebClientException {
        throw noManager("componentADMRegistrationState");
    }

    public org.apache.http.HttpResponse updateRegistrationNamespaceName(String componentId, String projectId, String namespaceName,
            String namespaceEnv) throws DMPWebClientException {
        throw noManager("updateRegistrationNamespaceName");
    }

    public java.util.Map getADMRegistrationInfo(String componentId) throws DMPWebClientException {
        throw noManager("getADMRegistrationInfo");
    }

    public org.apache.http.HttpResponse unregisterDMComponentNamespace(String componentId, String projectId) throws DMPWebClientException {
        throw noManager("unregisterDMComponentNamespace");
    }
}
