/*
 * Parses and formats function ids whose factory part is "UploadedBTL". An id is either that bare
 * factory id, which has no input, or "input:UploadedBTL". isBTSFunctionId applies the same rules
 * as fromString but returns false instead of throwing.
 */
package com.quarilix.rmaserver.server.java.dmp.functions;

public class NdBTSFunctionId {
	public static final String UPLOADED_BTL_FACTORY_ID = "UploadedBTL";
	
	public NdBTSFunctionId(String input) {
		this.input = input;
	}
	
	public static boolean isBTSFunctionId(String functionId) {
		if (functionId == null) {
			return false;
		}

		if (UPLOADED_BTL_FACTORY_ID.equals(functionId)) {
			return true;
		}
		
		// Only the first ":" splits the id, so in "a:b:UploadedBTL" the factory part is
		// "b:UploadedBTL" and does not match.
		int separator = functionId.indexOf(NdAbstractFunctionId.SEPARATOR);
		// the separator can't be the first char of the id or it isn't present
		if (separator < 1 || functionId.length() <= separator + 1)
			return false;
		
		String factoryId = functionId.substring(separator + 1);
		if (UPLOADED_BTL_FACTORY_ID.equals(factoryId)) {
			return true;
		}
		
		return false;
	}
	
	public static NdBTSFunctionId fromString(String value) {
		if (value == null) {
			throw new IllegalArgumentException(NdStrings.formatOne("InvalidFunctionId", value));
		}
		if (UPLOADED_BTL_FACTORY_ID.equals(value)) {
			// A bare factory id gets a null input. getInput then reports "java.lang.Object" and
			// toString prints the factory id alone.
			return new NdBTSFunctionId(null);
		}
		
		int separator = value.indexOf(NdAbstractFunctionId.SEPARATOR);
		// the separator can't be the first char of the id or it isn't present
		if (separator < 1 || value.length() <= separator + 1)
			throw new IllegalArgumentException(NdStrings.formatOne("InvalidFunctionId", value));
		
		// For example, "MyType:UploadedBTL" gives the input "MyType".
		String input = value.substring(0, separator);
		String factoryId = value.substring(separator + 1);
		if (!UPLOADED_BTL_FACTORY_ID.equals(factoryId)) {
			throw new IllegalArgumentException(NdStrings.formatOne("InvalidBTSFunctionId", value));
		}
		
		return new NdBTSFunctionId(input);
	}
	
	public String getFactoryId() {
		return UPLOADED_BTL_FACTORY_ID;
	}
	
	public String getInput() {
		return input == null ? Object.class.getName() : input;
	}
	
	@Override
	public String toString() {
		if (input == null) {
			return UPLOADED_BTL_FACTORY_ID;
		} else {
			return new StringBuffer(input).append(NdAbstractFunctionId.SEPARATOR).
					append(UPLOADED_BTL_FACTORY_ID.toString()).toString();
		}
	}
	
	private final String input;
}
