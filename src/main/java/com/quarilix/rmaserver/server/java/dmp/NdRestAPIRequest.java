package com.quarilix.rmaserver.server.java.dmp;

/**
 * Encapsulates an HTTP call to the FICO DMP REST API of a project.
 *
 * @param <T> Return type the request should be deserialized to.
 */
public class NdRestAPIRequest<T> {
    
    /**
     * HTTP Request Methods used for the FICO DMP REST API of a project.
     */
    public static enum RequestType {
        /**
         * The HTTP verb of a request is limited to these four values.
         */
        GET, POST, PUT, DELETE
    }
    
    /**
     * Creates a new instance of the class NdRestAPIRequest.
     * 
     * @param requestType HTTP method of the request.
     * @param requestUrl URL of the request.
     */
    public NdRestAPIRequest(RequestType requestType, String requestUrl) {
        // Access token and return type stay null with this constructor, so callers must allow for
        // a request with no token.
        this.requestType = requestType;
        this.requestUrl = requestUrl;
    }
    
    
    
    /**
     * Creates a new instance of the class NdRestAPIRequest.
     * 
     * @param requestType HTTP method of the request.
     * @param requestUrl  URL of the request.
     * @param returnType  Return type the response payload should be deserialized to.
     */
    public NdRestAPIRequest(RequestType requestType, String requestUrl, T returnType){
        // The returnType value is stored only as a marker of the target type; nothing here
        // deserializes with it.
        this.requestType = requestType;
        this.requestUrl = requestUrl;
        this.returnType = returnType;
    }
    
    /**
     * Creates a new instance of the class NdRestAPIRequest.
     * 
     * @param requestType HTTP method of the request.
     * @param requestUrl  URL of the request.
     * @param accessToken Access token for the DMP server.
     */
    public NdRestAPIRequest(RequestType requestType, String requestUrl, String accessToken) {
        // Return type stays null here, so getReturnType() returns null for token-only requests.
        this.requestType = requestType;
        this.requestUrl = requestUrl;
        this.accessToken = accessToken;
    }
    
    /**
     * Creates a new instance of the class NdRestAPIRequest.
     * 
     * @param requestType HTTP method of the request.
     * @param requestUrl  URL of the request.
     * @param accessToken Access token for the DMP server.
     * @param returnType  Return type the response payload should be deserialized to.
     */
    public NdRestAPIRequest(RequestType requestType, String requestUrl, String accessToken, T returnType){
        this.requestType = requestType;
        this.requestUrl = requestUrl;
        this.accessToken = accessToken;
        this.returnType = returnType;       
    }
    
    /**
     * 
     * @return HTTP method of this request.
     */
    public RequestType getRequestType() {
        return requestType;
    }
    
    /**
     * 
     * @return URL of this request.
     */
    public String getRequestURL(){
        return requestUrl;
    }
    
    /**
     * 
     * @return Access token for the DMP server.
     */
    public String getAccessToken() {
        return accessToken;
    }
    
    /**
     * 
     * @return Return type that is associated with this request.
     */
    public T getReturnType() {
        return returnType;
    } 
    
    /** {@inheritDoc} */
    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(requestType.name()).append(":");
        buffer.append(requestUrl);
        
        return buffer.toString();
    }
    
    /**
     * HTTP method of this request.
     */
    private RequestType requestType;
    
    /**
     * URL of this request.
     */
    private String requestUrl;
    
    /**
     * Access token of the DMP server.
     */
    private String accessToken; 
    
    /**
     * Return type associated with this request.
     */
    private T returnType;
}
