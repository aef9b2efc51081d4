/*
 * Looks up localized text by key for this package through a loader tied to this class.
 */
package com.quarilix.rmaserver.server.java.rest;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

  private static NdStringsLoader	loader = new NdStringsLoader(NdStrings.class);
        
  static String getString (String key) {
	  return loader.get(key);
  }

  /**
   * The array form accepts any number of arguments; the other variants fix the count at one to
   * four, and each delegates to loader.format.
   */
  static String formatWithArray (String key, Object[] objs) {
    return loader.format(key,objs);
  }

  static String formatWithOne (String key, Object one) {
	  return loader.format(key, one);
  }
  
  static String formatWithTwo (String key, Object one, Object two) {
	  return loader.format(key, one, two);
  }
  
  static String formatWithThree (String key, Object one, Object two, Object three) {
	  return loader.format(key, one, two, three);
  }
  
  static String formatWithFour (String key, Object one, Object two, Object three, Object four) {
	  return loader.format(key, one, two, three, four);
  }
  
}
