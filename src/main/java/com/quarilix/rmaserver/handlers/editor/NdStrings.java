/*
 * Static facade over a single NdStringsLoader bound to this class. It looks up message text by key
 * and formats it with an argument array or with one to four arguments.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
  /**
   * Created once when the class is initialized and shared by every call.
   */
  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
  
  public static String getString(String key)
  {
    return loader.get(key);
  }
  
  /**
   * The format helpers are package-private, so only this package can use them; getString is
   * public.
   */
  static String formatWithArray(String key, Object[] args)
  {
    return loader.format(key, args);
  }
  
  static String formatWithOne(String key, Object arg0)
  {
    return loader.format(key, arg0);
  }

  static String formatWithTwo(String key, Object arg0, Object arg1)
  {
    return loader.format(key, arg0, arg1);
  }
  
  static String formatWithThree(String key,
      Object arg0, Object arg1, Object arg2)
  {
    return loader.format(key, arg0, arg1, arg2);
  }
  
  static String formatWithFour(String key,
      Object arg0, Object arg1, Object arg2, Object arg3)
  {
    return loader.format(key, arg0, arg1, arg2, arg3);
  }
}
