/*
 * A PUT REST request that keeps a payload object. The two-argument constructor passes a null
 * description, and the path and description go to the base type.
 */
package com.quarilix.rmaserver.server.java.dmp;

public class NdDMPPutRestAPIRequest extends NdRestAPIRequest {
	private Object payload;
	
	public NdDMPPutRestAPIRequest(String restPath, Object payload) {
		this(restPath, payload, null);
	}
	
	public NdDMPPutRestAPIRequest(String restPath, Object payload, String description) {
		super(RequestType.PUT, restPath, description);
		this.payload = payload;
	}
	
	public Object getPayload() {
		return payload;
	}
}
