package com.quarilix.rmaserver.server.java.dmp;

/**
 * Encapsulates an HTTP response from the FICO DMP REST API.
 */
public class NdRestAPIResponse {
    
    /**
     * Creates a new instance of the class NdRestAPIResponse.
     * 
     * @param apiRequest HTTP request that was sent to the server.
     * @param responseText Response from the server.
     * @param responseStatusCode Status code obtained from the REST API call.
     * @param requestException The exception that was generated, if the API call failed.
     */
    public NdRestAPIResponse(NdRestAPIRequest apiRequest, String responseText, int responseStatusCode, Exception requestException){
        // A null requestException marks success; a non-null one makes getRepsonseText throw
        // instead of returning text.
        this.apiRequest = apiRequest;
        this.responseText = responseText;
        this.requestException = requestException;
        // The status code is kept even when the call failed, so it can be read without triggering
        // the stored exception.
        this.responseStatusCode = responseStatusCode;
    }
    
    /**
     * 
     * @return NdRestAPIRequest sent to the DMP server.
     */
    public NdRestAPIRequest getApiRequest() {
        return apiRequest;
    }
    
    /**
     * 
     * @return Status code of the response.
     */
    public int getResponseStatusCode() {
        return responseStatusCode;
    }
    
    /**
     * 
     * @return Exception that was generated as a result of the request, if it occurred. If the returned value is null,
     * the request was successful.
     */
    public Exception getRequestException() {
        return requestException;
    }
    
    /**
     * Retrieves the response text of the API call.
     * 
     * @return The raw response text of the HTTP call.
     * @throws Exception The exception of the request, if the request was not successful.
     */
    public String getRepsonseText() throws Exception {
        // The stored exception is rethrown as it is, not wrapped, so callers see its original
        // type.
        if (requestException != null) {
            throw requestException;
        }
        
        // May be null on success if the server returned no body.
        return responseText;
    }
    
    /**
     * Response text of the API call.
     */
    private String responseText;
    
    /**
     * HTTP request that was sent.
     */
    private NdRestAPIRequest apiRequest;
    
    /**
     * The exception that was generated, if the API call failed.
     */
    private Exception requestException;
    
    /**
     * HTTP status code of the response.
     */
    private int responseStatusCode;
}
