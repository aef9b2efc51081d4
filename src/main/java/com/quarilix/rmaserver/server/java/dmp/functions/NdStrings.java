/*
 * Package-private message lookup: one NdStringsLoader bound to this class resolves keys, and
 * formats them with either an argument array or one to four separate arguments.
 */
package com.quarilix.rmaserver.server.java.dmp.functions;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
  /**
   * Created once when the class loads and shared by every caller in the package.
   */
  private static NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.class);

  static String getString(String key) {
    return stringsLoader.get(key);
  }

  static String formatArgs(String key, Object[] args) {
    return stringsLoader.format(key, args);
  }

  static String formatOne(String key, Object arg) {
    return stringsLoader.format(key, arg);
  }

  static String formatTwo(String key, Object arg1, Object arg2) {
    return stringsLoader.format(key, arg1, arg2);
  }

  static String formatThree(String key, Object arg1, Object arg2, Object arg3) {
    return stringsLoader.format(key, arg1, arg2, arg3);
  }

  static String formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
    return stringsLoader.format(key, arg1, arg2, arg3, arg4);
  }
}
