/*
 * Wraps one shared NdStringsLoader so this package can look up messages by key or format them with
 * arguments. The handler uses it for its missing-parameter error.
 */
package com.quarilix.rmaserver.handlers.businessterms;

import com.quarilix.util.NdStringsLoader;

/**
 * NdStrings maps localized strings for this package.
 */
public class NdStrings {
	 /**
	  * Created once at class load and shared by every static method below.
	  */
	 static private NdStringsLoader messageLoader =
  			new NdStringsLoader(NdStrings.class);
	
	static String lookup (String key){
		return messageLoader.get(key);
	}
	  
	/**
	 * The array form allows any argument count; the fixed forms cover one to four.
	 */
	static String formatArgs (String key, Object[] args){
		return messageLoader.format(key, args);
	}
	  
	static String formatOne (String key, Object arg){
		return messageLoader.format(key, arg);
	}
	 
	static String formatTwo (String key, Object arg0, Object arg1){
		return messageLoader.format(key, arg0, arg1);
	}
	
	static String formatThree (String key, Object arg0, Object arg1, Object arg2){
		return messageLoader.format(key, arg0, arg1, arg2);
	}
  
	static String formatFour (String key, Object arg0, Object arg1, Object arg2, Object arg3){
		return messageLoader.format(key, arg0, arg1, arg2, arg3);
	}
	
};
