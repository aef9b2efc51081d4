/*
 * Holds six text and background attributes (bold, italic, font, size, text colour, background
 * colour) for one named group, told apart by prefix. The property prefix and the category are both
 * built from prefix when they are asked for, so calling setPrefix renames them. copyFrom copies
 * the properties and then the prefix, and createWithDefaults wraps the object in
 * DefaultedFontAndBackgroundOptions with the same prefix. That wrapper uses NdRMADCommonDefaults
 * keyed by the built prefix.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.rma.NdRMAOptionNames;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

public class NdRMADFontAndBackgroundOptions extends NdRMAConfigDefinition
                                         implements NdRMAOptionNames
{
  /**
   * An instance field, unlike the static arrays in the metaphor options classes; the keys have no
   * prefix of their own.
   */
  private String[] propertyNames = {
      "textBold",
      "textItalic",
      "textFont",
      "textSize",
      "textColor",
      "bgColor",
  };
  
  /**
   * Names the attribute group. It can be null, and it is used as is when the prefix and category
   * strings are built.
   */
  private String prefix;

  public NdRMADFontAndBackgroundOptions()
  {
    // Builds options with no parent and a null prefix.
    this(null, null);
  }

  public NdRMADFontAndBackgroundOptions(NdRMADefinition parent, String prefix)
  {
    this(parent, null, null, prefix);
  }

  public NdRMADFontAndBackgroundOptions(NdRMADefinition parent,
                                        NdRMADFontAndBackgroundOptions delegate,
                                        NdConfigDefaultsContext defaultsContext,
                                        String prefix)
  {
    // The delegate goes to the superclass, and this class has no base options parameter of its
    // own.
    super(parent, delegate);
    if (parent != null)
    {
      // getPropertyPrefix is overridden below to build from prefix, so it does not return the
      // value stored here.
      setPropertyPrefix(parent.getPropertyPrefix());
    }
    setDefaultsContext(defaultsContext);
    // prefix is set last, so until this line getPropertyPrefix and getCategory build from a null
    // prefix.
    this.prefix = prefix;
  }

  @Override
  public void copyFrom(NdConfigDefinition definition) throws NdConfigurationException
  {
    // Properties are copied first and the prefix after, so both come from the source.
    super.copyFrom(definition);
    // The cast requires the source to be an NdRMADFontAndBackgroundOptions; any other type throws
    // ClassCastException.
    setPrefix(((NdRMADFontAndBackgroundOptions)definition).getPrefix());
  }


  public Boolean getBold()
  {
    return getBoolean("textBold");
  }

  public void setBold(Boolean isBold)
  {
    setBoolean("textBold", isBold);
  }

  public Boolean getItalic()
  {
    return getBoolean("textItalic");
  }

  public void setItalic(Boolean isItalic)
  {
    setBoolean("textItalic", isItalic);
  }

  public String getFont()
  {
    return get("textFont");
  }

  public void setFont(String theFont)
  {
    set("textFont", theFont == null ? null : theFont);
  }

  public String getSize()
  {
    return get("textSize");
  }

  public void setSize(String theSize)
  {
    set("textSize", theSize == null ? null : theSize);
  }

  public String getColor()
  {
    return get("textColor");
  }

  public void setColor(String theColor)
  {
    set("textColor", theColor == null ? null : theColor);
  }

  public String getBackgroundColor()
  {
    return get("bgColor");
  }

  public void setBackgroundColor(String theBackgroundColor)
  {
    set("bgColor", theBackgroundColor == null ? null : theBackgroundColor);
  }


  public String getPrefix()
  {
    return prefix;
  }


  public void setPrefix(String prefix)
  {
    // Changing the prefix changes what getPropertyPrefix and getCategory return on their next
    // call.
    this.prefix = prefix;
  }

  @Override
  public String getPropertyPrefix()
  {
    // Built each time it is called: a prefix of "title" gives "iwag.title", and a null prefix
    // gives "iwag.null".
    return "iwag." + prefix;
  }


  @Override
  public String getCategory()
  {
    // With a prefix of "title" this gives "GraphicalAttributes_title".
    return "GraphicalAttributes_" + prefix;
  }

  @Override
  protected String[] getPropertyNames()
  {
    // Returns this instance's own array.
    return propertyNames;
  }

  @Override
  public NdConfigDefinition createWithDefaults(NdConfigDefinition parent,
                                               NdConfigDefaultsContext defaultsContext)
  {
    // The wrapper gets the same prefix, so its defaults are keyed by the same "iwag." prefix; a
    // non-NdRMADefinition parent makes the cast throw.
    return new DefaultedFontAndBackgroundOptions((NdRMADefinition)parent, this, defaultsContext,
                                                 getPrefix());
  }

  
  /**
   * Options that take their defaults from NdRMADCommonDefaults.
   */
  static class DefaultedFontAndBackgroundOptions
    extends NdRMADFontAndBackgroundOptions
  {

    public DefaultedFontAndBackgroundOptions(NdRMADefinition parent,
                                             NdRMADFontAndBackgroundOptions delegate,
                                             NdConfigDefaultsContext defaultsContext,
                                             String prefix)
    {
      super(parent, delegate, defaultsContext, prefix);
      // By this point the super call has set prefix, so NdRMADCommonDefaults gets the full "iwag."
      // prefix.
      setDefaults(new NdRMADCommonDefaults(getPropertyPrefix()));
    }
    /**
     * Prevents "defaulted" define-to-deploy definitions
     * from becoming even more "defaulted".
     */
    @Override
    public NdConfigDefinition createWithDefaults(NdConfigDefinition parent,
                                                 NdConfigDefaultsContext defaultsContext)
    {
      // Both arguments are ignored, which keeps the wrapper to one layer.
      return this;
    }

    @Override
    public void copyFrom(NdConfigDefinition definition) throws NdConfigurationException
    {
      // This skips the prefix copy in the outer copyFrom and hands the whole copy to the object
      // getDelegate() returns.
      getDelegate().copyFrom(definition);
    }


    @Override
    public String getFont()
    {
      // Gives the same result as the inherited getFont.
      return super.getFont();
    }
  }
  
}
