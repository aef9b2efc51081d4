/*
 * Looks up localized strings for this package through one NdStringsLoader, bound to the NdStrings
 * class and created when the class loads. The package-private lookup and the formatting methods,
 * which take one to four arguments or an array, pass their key and values straight to the loader.
 */
package com.quarilix.rmaserver.handlers.sessioninfo;

import com.quarilix.util.NdStringsLoader;

/**
 * Resource string handler.
 *
 */
public class NdStrings {
  private static NdStringsLoader loader;

  static {
    loader = new NdStringsLoader(NdStrings.class);
  }

  static String get(String key) {
    return loader.get(key);
  }

  static String formatArray(String key, Object[] replacValues) {
    return loader.format(key, replacValues);
  }

  static String formatWith1Arg(String key, Object arg0) {
    return loader.format(key, arg0);
  }

  static String formatWith2Args(String key, Object arg0, Object arg1) {
    return loader.format(key, arg0, arg1);
  }

  static String formatWith3Args(String key, Object arg0, Object arg1, Object arg2) {
    return loader.format(key, arg0, arg1, arg2);
  }

  static String formatWith4Args(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
    return loader.format(key, arg0, arg1, arg2, arg3);
  }
}
