/*
 * Gives this package static access to its localized strings: each method forwards an id, and any
 * format arguments, to one NdStringsLoader bound to this class.
 */
package com.quarilix.rmaserver.security;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
   /**
    * Created once when the class loads and shared by every call.
    */
   private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

   static String get(String id)
   {
      return loader.get(id);
   }

   static String format(String id, Object[] arguments)
   {
      return loader.format(id, arguments);
   }

   static String format(String id, Object arg1)
   {
      return loader.format(id, arg1);
   }

   static String format(String id, Object arg1, Object arg2)
   {
      return loader.format(id, arg1, arg2);
   }

   static String format(String id, Object arg1, Object arg2, Object arg3)
   {
      return loader.format(id, arg1, arg2, arg3);
   }

   static String format(String id, Object arg1, Object arg2, Object arg3, Object arg4)
   {
      return loader.format(id, arg1, arg2, arg3, arg4);
   }

}
