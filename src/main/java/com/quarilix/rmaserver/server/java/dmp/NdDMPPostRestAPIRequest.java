/*
 * A POST REST request that passes its path and description to the base type and keeps an arbitrary
 * payload object.
 */
package com.quarilix.rmaserver.server.java.dmp;

public class NdDMPPostRestAPIRequest extends NdRestAPIRequest {

	private Object payload;

	public NdDMPPostRestAPIRequest(String restPath, Object payload, String description) {
		super(NdRestAPIRequest.RequestType.POST, restPath, description);
		this.payload = payload;
	}
	
	public Object getPayload() {
		return payload;
	}

}
