/*
 * Stand-in for the platform SDK type com.fico.dmp.rest.client.DMPRestClient, which is not available to this build.
 * Plain stand-in: there is no platform manager to call here; it lists the components registered with
 * register(...) for a solution and type (none unless registered).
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
        return new ArrayList<>(COMPONENTS.getOrDefault(solutionId + "/" + type, new ArrayList<>()));
    }

    // What was PUT or POSTed to each URL; a GET of the URL answers it (plain stand-in of the platform REST API).
    private static final Map<String, Object> SENT = new ConcurrentHashMap<>();

    public Object invokeGetAPI(String url, com.fasterxml.jackson.core.type.TypeReference<?> returnType)
        throws DMPWebClientException {
        Object sent = SENT.get(url);
        return sent == null ? new DMPResponseWrapper<Object>(null, 404) : new DMPResponseWrapper<Object>(sent, 200);
    }

    public Object invokePutAPI(String url, com.fasterxml.jackson.core.type.TypeReference<?> returnType, Object payload)
        throws DMPWebClientException {
        SENT.put(url, payload);
        return new DMPResponseWrapper<Object>(payload, 200);
    }

    public Object invokePostAPI(String url, com.fasterxml.jackson.core.type.TypeReference<?> returnType, Object payload)
        throws DMPWebClientException {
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
