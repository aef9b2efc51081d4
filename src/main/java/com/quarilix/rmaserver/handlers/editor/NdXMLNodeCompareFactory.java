package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.config.NdFactory;

public class NdXMLNodeCompareFactory extends NdFactory
{
  public NdXMLNodeCompareFactory()
  {
    this(null);
  }
  
  public NdXMLNodeCompareFactory(String compareClassName)
  {
    this(compareClassName, new Object[0]);
  }
  
  private static String defaultCompareClassName()
  {
    // With .NET support enabled there is no default class name, so creation depends on an explicit
    // name.
    String className = NdDotNETLib.isDotNETSupportEnabled() ? null
        : "com.quarilix.rmaserver.handlers.editor.NdJavaXMLNodeCompare";
    return className;
  }
  
  public NdXMLNodeCompareFactory(String compareClassName, Object[] constructArgs)
  {
    super(compareClassName == null ? defaultCompareClassName() : compareClassName,
        constructArgs);
  }
  
  /**
   * Create a new instance of the compare object, using the class name and
   * constructor arguments from the factory.
   * 
   * @return an instance of an NdXMLNodeCompare
   * 
   * @throws IllegalArgumentException
   *           if the object created isn't an instance of NdXMLNodeCompare
   */
  public NdXMLNodeCompare newInstanceXMLNodeCompare()
  {
    // A class that is not an NdXMLNodeCompare is rejected with a localized message naming the
    // configured class.
    Object obj = newInstance();
    if (obj instanceof NdXMLNodeCompare)
      return (NdXMLNodeCompare)obj;
    throw new IllegalArgumentException(NdStrings.formatWithOne(
        "InvalidXMLNodeCompareClass", getJavaName()));
  }

}
