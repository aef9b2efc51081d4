/*
 * Provides static lookups into a string table that an NdStringsLoader loads, keyed on this class.
 * getString returns the text for a key, and the format variants pass one to four arguments, or an
 * array, to the loader's format. The methods are package-private, so only classes in this package
 * can call them.
 */
package com.quarilix.rmaserver.handlers.daas.config;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

  static String getString(java.lang.String key) {
    return loader.get(key);
  }
  
  static String formatWithArgArray(java.lang.String key, java.lang.Object[] arg) {
    return loader.format(key, arg);
  }
  
  static String formatWithArg(java.lang.String key, java.lang.Object arg) {
    return loader.format(key, arg);
  }

  static String formatWithTwoArgs(java.lang.String key, java.lang.Object arg1, java.lang.Object arg2) {
    return loader.format(key, arg1, arg2);
  }
  
  static String formatWithThreeArgs(java.lang.String key, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3) {
    return loader.format(key, arg1, arg2, arg3);
  }
  
  static String formatWithFourArgs(java.lang.String key, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.lang.Object arg4) {
    return loader.format(key, arg1, arg2, arg3, arg4);
  }

}
