/*
 * Looks up this package's message text by key through one static loader created with
 * NdStrings.class. Each method passes its key and arguments unchanged to that loader.
 */
package com.quarilix.rmaserver.handlers.projectconfig;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{

   private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

   static String getString(String key)
   {
      return loader.get(key);
   }

   /**
    * Takes all arguments as one array, for callers whose argument count is not fixed.
    */
   static String formatArray(String key, Object[] arguments)
   {
      return loader.format(key, arguments);
   }

   /**
    * The fixed-count variants take one to four values and forward them in the order given.
    */
   static String formatOne(String key, Object v1)
   {
      return loader.format(key, v1);
   }

   static String formatTwo(String key, Object v1, Object v2)
   {
      return loader.format(key, v1, v2);
   }

   static String formatThree(String key, Object v1, Object v2, Object v3)
   {
      return loader.format(key, v1, v2, v3);
   }

   static String formatFour(String key, Object v1, Object v2, Object v3, Object v4)
   {
      return loader.format(key, v1, v2, v3, v4);
   }

}
