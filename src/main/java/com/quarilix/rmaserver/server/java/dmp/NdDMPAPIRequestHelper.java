/*
 * Runs DMP REST calls and returns one NdRestAPIResponse per request, in input order. The calls run
 * either on the caller's thread or on a shared cached thread pool. Every public
 * executeDMPAPIRequest overload passes its requests to the three-argument one, which wraps each
 * request in a RestApiCallable. That callable builds a client, dispatches on the GET, PUT or POST
 * type and turns the response body into JSON. Errors raised during the HTTP call itself are stored
 * in the response; client setup errors, unsupported types, timeouts and interruptions surface as
 * NdDMPRestClientException.
 */
package com.quarilix.rmaserver.server.java.dmp;

import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.rest.client.DMPResponseWrapper;
import com.fico.dmp.rest.client.DMPRestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to invoke DMP REST APIs.
 */
public class NdDMPAPIRequestHelper {
    private NdDMPAPIRequestHelper() {}

    private static final NdLogger LOGGER = NdLog4JConsoleFactory.getLogger(NdDMPAPIRequestHelper.class.getName());

    /**
     * Cached pool creates threads on demand; it is static, shared by every parallel batch and not
     * shut down anywhere in this class.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Evaluated once when the class is loaded, so every request in the process uses the same base
     * URL.
     */
    private static final String DMP_BASE_URL = NdDMPUtil.getDMPBaseURL(true);

    /**
     * Performs one request and returns a response object for GET, PUT and POST, recording any
     * invocation error in it instead of throwing.
     */
    private static class RestApiCallable<T> implements Callable<NdRestAPIResponse> {

        private NdRestAPIRequest request;

        RestApiCallable(NdRestAPIRequest request) {
            this.request = request;
        }

        @Override
        public NdRestAPIResponse call() throws Exception {
            long startTime = System.currentTimeMillis();

            String responseString = null;
            int responseCode = 0;
            Exception exception = null;

            ObjectMapper mapper = NdDMPUtil.getObjectMapper();
            DMPRestClient dmpClient = null;
            if (this.request.getAccessToken() == null) { // Create client using user token if accessToken is not specified.
                dmpClient = createClient(DMP_BASE_URL);
            } else {
                dmpClient = createClientWithToken(DMP_BASE_URL, this.request.getAccessToken());
            }

            DMPResponseWrapper<?> wrapper = null;
            TypeReference<?> returnType = null;
            // Without an explicit return type the body is read as a wrapper around a generic map,
            // so responseString becomes the JSON text of that map.
            if (this.request.getReturnType() == null) {
                returnType = new TypeReference<DMPResponseWrapper<Map<String, Object>>>() {};
            } else {
                returnType = (TypeReference<?>) this.request.getReturnType();
            }
            
            LOGGER.info("Executing API Request: " + this.request);
            // Each branch leaves responseString null and responseCode 0 when the client returns no
            // wrapper. Each branch also catches invocation errors, so a failing call in a
            // sequential batch does not stop the later requests.
            if (this.request.getRequestType() == NdRestAPIRequest.RequestType.GET) {
                try {
                    wrapper = (DMPResponseWrapper<?>) dmpClient.invokeGetAPI(this.request.getRequestURL(), returnType);
                    if (wrapper != null) {
                        responseString = mapper.writeValueAsString(wrapper.getResponse());
                        responseCode = wrapper.getResponseStatusCode();
                    }
                    LOGGER.info("Executed API Request: " + this.request + ". Time taken: " + (System.currentTimeMillis() - startTime) + " ms."  + " responseCode:" + responseCode);
                } catch (Exception e) {
                    exception = e;
                }
            } else if (this.request.getRequestType() == NdRestAPIRequest.RequestType.PUT) {
                // A PUT request must be an NdDMPPutRestAPIRequest to carry a payload; any other
                // class fails this cast outside the try, so the exception leaves call().
                NdDMPPutRestAPIRequest putRequest = (NdDMPPutRestAPIRequest) this.request;
                try {
                    wrapper = (DMPResponseWrapper<?>) dmpClient.invokePutAPI(putRequest.getRequestURL(), returnType, putRequest.getPayload());
                    if (wrapper != null) {
                        responseString = mapper.writeValueAsString(wrapper.getResponse());
                        responseCode = wrapper.getResponseStatusCode();
                    }
                    LOGGER.info("Executed API Request: " + this.request + ". Time taken: " + (System.currentTimeMillis() - startTime) + " ms."  + " responseCode:" + responseCode);
                } catch (Exception e) {
                    exception = e;
                }
            } else if (this.request.getRequestType() == NdRestAPIRequest.RequestType.POST) {
                // A POST request must likewise be an NdDMPPostRestAPIRequest; the cast sits
                // outside the try block.
                NdDMPPostRestAPIRequest postRequest = (NdDMPPostRestAPIRequest) this.request;
                try {
                    wrapper = (DMPResponseWrapper<?>) dmpClient.invokePostAPI(postRequest.getRequestURL(), returnType, postRequest.getPayload());
                    if (wrapper != null) {
                        responseString = mapper.writeValueAsString(wrapper.getResponse());
                        responseCode = wrapper.getResponseStatusCode();
                    }
                    LOGGER.info("Executed API Request: " + this.request + ". Time taken: " + (System.currentTimeMillis() - startTime) + " ms."  + " responseCode:" + responseCode);
                } catch (Exception e) {
                    exception = e;
                }
            } else {
                // Thrown rather than recorded, so one request of an unsupported type fails the
                // whole batch with NdDMPRestClientException.
                throw new IllegalStateException("Unsupported DMP API request type: " + this.request.getRequestType());
            }

            return new NdRestAPIResponse(request, responseString, responseCode, exception);
        }
    }

    /**
     * Invokes a single DMP REST API
     * 
     * @param request
     *            DMP REST API request details
     * 
     * @return DMP REST API response details
     * @throws NdDMPRestClientException
     */
    public static NdRestAPIResponse executeDMPAPIRequest(NdRestAPIRequest request) throws NdDMPRestClientException {
        // Runs the single request on the caller's thread, with no executor hand-off and no
        // 60-second limit.
        return executeDMPAPIRequest(new NdRestAPIRequest[] {request}, false)[0];
    }
    
    /**
     * Invokes multiple DMP REST APIs in parallel, waits for the invocations to complete and returns the response details.
     * 
     * @param requests
     *            Array of request details for each REST API call that you want to make
     * 
     * @return Array of REST API response details
     * @throws NdDMPRestClientException
     */
    public static NdRestAPIResponse[] executeDMPAPIRequest(NdRestAPIRequest[] requests) throws NdDMPRestClientException {
    	return executeDMPAPIRequest(requests, true);
    }
    
    /**
     * Invokes multiple DMP REST APIs, waits for the invocations to complete and returns the response details.
     * 
     * @param requests
     *            Array of request details for each REST API call that you want to make
     * 
     * @param executeInParallel
     *            whether the requests are executed in parallel
     * 
     * @return Array of REST API response details
     * @throws NdDMPRestClientException
     */
    public static NdRestAPIResponse[] executeDMPAPIRequest(NdRestAPIRequest[] requests, boolean executeInParallel) throws NdDMPRestClientException {
        // Batch start and end are logged only for two or more requests; otherwise startTime stays
        // -1 and is never read.
        NdRestAPIResponse[] response = null;
        long startTime = -1;
        if (requests.length > 1) {
            LOGGER.info("Invoking DMP REST API count: " + requests.length);
            startTime = System.currentTimeMillis();
        }
        try {
            List<Future<NdRestAPIResponse>> futures = new ArrayList<Future<NdRestAPIResponse>>(requests.length);    
            response = new NdRestAPIResponse[requests.length];
            // Index i of response always matches requests[i], whether it is filled directly or
            // taken from the futures list, which is built in the same order.
            for (int i=0; i<requests.length; i++) {
                RestApiCallable<?> restApiCallable = new RestApiCallable<>(requests[i]);
                if (executeInParallel) {
                	futures.add(EXECUTOR.submit(restApiCallable));
                } else {
                	response[i] = restApiCallable.call();
                }
            }
            
            if (executeInParallel) {
	            for (int i=0; i<futures.size(); i++) {
	                // Waits up to 60 seconds for each future in turn, so a batch of three may wait
	                // up to 180 seconds in all. A timeout, an interruption or an
	                // ExecutionException from call() becomes NdDMPRestClientException, and the
	                // responses gathered so far are not returned.
	                response[i] = futures.get(i).get(60, TimeUnit.SECONDS);
	            }
            }
        } catch (Exception e) {
            throw new NdDMPRestClientException(e);
        }
        if (requests.length > 1) {
            LOGGER.info("Invoked DMP REST API count: " + requests.length + ". Time taken: " + (System.currentTimeMillis() - startTime) + " ms.");
        }
        return response;
    }

    /**
     * Uses the current component's user access token, for requests that supply no token of their
     * own.
     */
    private static DMPRestClient createClient(String baseURL) throws DMPException {
        return createClientWithToken(baseURL, getAccessToken());
    }

    private static DMPRestClient createClientWithToken(String baseURL, String accessToken) throws DMPException {
        DMPRestClient client = new DMPRestClient(baseURL, accessToken, false);
        return client;
    }

    /**
     * This method returns AccessToken for the current component.
     *
     * @return accessToken
     * @throws DMPException
     */
    public static String getAccessToken() throws DMPException {
        return NdDMPUtil.getComponentContext().getUserAccessToken();
    }
}
