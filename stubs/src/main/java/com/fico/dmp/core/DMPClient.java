/*
 * Stand-in for the platform SDK type com.fico.dmp.core.DMPClient, which is not available to this build.
 * It holds only the members that this project calls. Working replacement over Apache HttpClient: it sends the
 * request to the given platform URL, with the component's client access token (see SecurityContext) as bearer
 * token when there is one, and answers the response body; a failed call or a non-2xx answer is a DMPException.
 * The platform's runtime API about this component (rest/dmp/runtime/...) has no manager here: the records the
 * DMPRestClient stand-in keeps answer it.
 */
package com.fico.dmp.core;

import com.fico.dmp.context.DMPContext;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class DMPClient {

    private final java.util.Map<String, String> headers = new java.util.LinkedHashMap<String, String>();

    /** A header sent with every later request of this client. */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public String get(String url) throws DMPException {
        if (url.contains("rest/dmp/runtime/")) {
            try {
                Object record = ((com.fico.dmp.rest.client.DMPResponseWrapper<?>) new com.fico.dmp.rest.client.DMPRestClient(null, null, false)
                    .invokeGetAPI(url, null)).getResponse();
                if (record == null) {
                    throw new DMPException("Platform call " + url + " answered 404");
                }
                return new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(record);
            } catch (IOException | com.fico.dmp.rest.client.DMPWebClientException e) {
                throw new DMPException(e.getMessage(), e);
            }
        }
        return send(new HttpGet(url));
    }

    public String post(String url, String body, ContentType contentType) throws DMPException, com.fico.dmp.changelog.exception.ChangeLogException {
        if (url.contains("rest/dmp/runtime/")) {
            try {
                com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
                Object sent = new com.fico.dmp.rest.client.DMPRestClient(null, null, false).invokePostAPI(url, null, mapper.readValue(body, Object.class));
                return mapper.writeValueAsString(((com.fico.dmp.rest.client.DMPResponseWrapper<?>) sent).getResponse());
            } catch (IOException | com.fico.dmp.rest.client.DMPWebClientException e) {
                throw new DMPException(e.getMessage(), e);
            }
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(body, contentType));
        return send(post);
    }

    private String send(HttpRequestBase request) {
        String token = DMPContext.getContext().getSecurityContext().getClientAccessToken(false, true);
        for (java.util.Map.Entry<String, String> h : headers.entrySet()) {
            request.addHeader(h.getKey(), h.getValue());
        }
        if (token != null) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
            if (status < 200 || status >= 300) {
                throw new DMPException("Platform call " + request.getURI() + " answered " + status);
            }
            return body;
        } catch (IOException | IllegalArgumentException e) {
            throw new DMPException("Platform call " + request.getURI() + " failed: " + e.getMessage(), e);
        }
    }
}
