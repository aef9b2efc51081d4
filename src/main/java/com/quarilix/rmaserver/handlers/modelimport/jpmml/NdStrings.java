/*
 * Static helpers that return keyed text or format it with arguments through one NdStringsLoader
 * shared by the whole class; the fixed-arity variants pass one to four arguments straight to the
 * loader's format call, and formatString passes them as an array.
 */
package com.quarilix.rmaserver.handlers.modelimport.jpmml;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

  static String getString(String key) {
    return loader.get(key);
  }
  static String formatString(String key, Object[] args) {
    return loader.format(key, args);
  }
  static String formatStringOne(String key, Object arg) {
    return loader.format(key, arg);
  }
  static String formatStringTwo(String key, Object arg, Object arg2) {
    return loader.format(key, arg, arg2);
  }
  static String formatStringThree(String key, Object arg, Object arg2, Object arg3) {
    return loader.format(key, arg, arg2, arg3);
  }
  static String formatStringFour(String key, Object arg, Object arg2, Object arg3, Object arg4) {
    return loader.format(key, arg, arg2, arg3, arg4);
  }
}
