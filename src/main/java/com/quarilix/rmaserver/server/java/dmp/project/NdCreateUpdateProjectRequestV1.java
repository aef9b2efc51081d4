package com.quarilix.rmaserver.server.java.dmp.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Unknown JSON properties fail deserialization. Binding uses getters and setters only, never
 * fields.
 */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonPropertyOrder({
    "name", "description", "uricomponentEncoded" })
public class NdCreateUpdateProjectRequestV1 {

	private String name;

	private String description;
	
	private boolean uriComponentEncoded;

	/**
	 * @return The name
	 */
	public String getName() {
		// Decoding happens lazily on the first read of name or description, so setters called
		// afterwards store raw text that is never decoded.
		decodeFields();
		return name;
	}
	
	/**
	 * @param name
	 *            The name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return The description
	 */
	public String getDescription() {
		decodeFields();
		return description;
	}

	/**
	 * @param description
	 *            The description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * @return The url Component Encoding flag
	 */
	public boolean isURIComponentEncoded() {
		return uriComponentEncoded;
	}
	
	/**
	 * @param uriComponentEncoded
	 *            The url Component Encoding flag
	 */
	public void setURIComponentEncoded(boolean uriComponentEncoded) {
		this.uriComponentEncoded = uriComponentEncoded;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String urlEncodingStr;

		if (uriComponentEncoded) {
			urlEncodingStr = "true";
		} else {
			urlEncodingStr = "false";
		}

		sb.append("Name: " + name + ", Description: " + description + ", URIComponentEncoded: " + urlEncodingStr);

		return sb.toString();
	}

	// Decodes once, then clears the flag so that "%2520" decodes only to "%20". A null name or
	// description is left null. The flag change also shows up in toString and
	// isURIComponentEncoded.
	private void decodeFields() {
		if (uriComponentEncoded) {
			try {
				name = name == null ? null : URLDecoder.decode(name, "UTF-8");
				description = description == null ? null : URLDecoder.decode(description, "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				// this will never happen
			}

			uriComponentEncoded = false;
		}
	}
	
}
