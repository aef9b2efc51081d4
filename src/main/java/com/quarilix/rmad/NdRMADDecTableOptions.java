/*
 * Holds the decision-table options: a few Boolean switches, and colours and a default font kept as
 * strings, each stored under a "dectable." key. Each getter reads back the key its setter writes,
 * through the inherited get, set, getBoolean and setBoolean. propertyNames lists exactly these
 * keys, and getPropertyNames gives that list to the superclass. createWithDefaults wraps the
 * object in DefaultedDecTableOptions, which layers NdRMADCommonDefaults over it. That wrapper will
 * not wrap itself again, and it passes copyFrom on to the options it wraps.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.template.metaphor.dectable.DecTableOptions;

/**
 * The shape is the same as the graph and tree options classes; only the key strings, the metaphor
 * key and the category differ.
 */
public class NdRMADDecTableOptions
  extends NdRMADMetaphorOptions  implements DecTableOptions
{

  /**
   * Builds options with no parent, by delegating to the one-argument constructor.
   */
  public NdRMADDecTableOptions()
  {
    this(null);
  }

  public NdRMADDecTableOptions(NdRMADefinition parent)
  {
    // The typed null picks the full constructor, with no base options and no defaults context.
    this(parent, (NdRMADDecTableOptions)null, null);
  }

  public NdRMADDecTableOptions(NdRMADefinition parent,
                               NdRMADDecTableOptions baseDecTableOptions,
                               NdConfigDefaultsContext defaultsContext)
  {
    // All constructors end here. The second argument is the options object this one is based on,
    // and it may be null.
    super(parent, baseDecTableOptions, defaultsContext);
  }
  
  
  
  
  
/**
 * Stores the flag as a Boolean object, so null can be passed and is handed on unchanged.
 */
public void setShowNameField(Boolean bool)
  {
    setBoolean("dectable.show.name.field", bool);    
  }
  
  public Boolean getShowNameField()
  {
    return getBoolean("dectable.show.name.field");
  }
  
  /**
   * The method name and the stored key differ in wording ("csvexportimport.default"), so anything
   * that reads the key directly has to use the key string.
   */
  public void setEnableCSVImportExport(Boolean enabled)
  {
  	setBoolean("dectable.csvexportimport.default", enabled);
  }

  public Boolean getEnableCSVImportExport()
  {
  	return getBoolean("dectable.csvexportimport.default");
  }

  /**
   * The key that backs this pair is "dectable.show.formats.button".
   */
  public void setUseCellFormatsButton(Boolean enabled)
  {
  	setBoolean("dectable.show.formats.button", enabled);
  }

  public Boolean getUseCellFormatsButton()
  {
  	return getBoolean("dectable.show.formats.button");
  }

  /**
   * This flag is stored under "dectable.show.action.headers"; the setter and getter must keep
   * using the same string.
   */
  public void setShowActionHeadersIn2DTables(Boolean enabled)
  {
  	setBoolean("dectable.show.action.headers", enabled);
  }

  public Boolean getShowActionHeadersIn2DTables()
  {
  	return getBoolean("dectable.show.action.headers");
  }
  
  /**
   * The font is kept as an opaque string and is not parsed or checked here.
   */
  public String getDefaultFont()
  {
  	return get("dectable.font.default");
  }

  public void setDefaultFont(String theFont)
  {
  	set("dectable.font.default", theFont);
  }  


  /**
   * Getters in this class come before their setters; each pair still shares one key, which also
   * appears in propertyNames.
   */
  public String getListCellBorderColor()
  {
  	return get("dectable.color.cell.listelement.border");
  }

  public void setListCellBorderColor(String theColor)
  {
  	set("dectable.color.cell.listelement.border", theColor);
  }

  public String getBackground()
  {
  	return get("dectable.color.background");
  }
  
  public void setBackground(String theColor)
  {
  	set("dectable.color.background", theColor);
  }  

  public String getGridColor()
  {
  	return get("dectable.color.grid");
  }

  public void setGridColor(String theColor)
  {
  	set("dectable.color.grid", theColor);
  }
  
  /**
   * The margin colour key is listed in propertyNames like every other accessor key in this class.
   */
  public String getMarginColor()
  {
    return get("dectable.color.margin");
  }
  
  public void setMarginColor(String theColor)
  {
    set("dectable.color.margin", theColor);
  }  
  
  /**
   * Condition colours are split four ways, column and row each with a body colour and a header
   * colour, and each has its own key.
   */
  public String getConditionColumnColor()
  {
  	return get("dectable.color.condition.column");
  }  
  
  public void setConditionColumnColor(String theColor)
  {
  	set("dectable.color.condition.column",theColor);
  }  
 
  public String getConditionColumnHeaderColor()
  {
  	return get("dectable.color.condition.column.header");
  }
  
  public void setConditionColumnHeaderColor(String theColor)
  {
  	set("dectable.color.condition.column.header",theColor);
  }  
  
  public String getConditionRowColor()
  {
  	return get("dectable.color.condition.row");
  }  
  
  public void setConditionRowColor(String theColor)
  {
  	set("dectable.color.condition.row",theColor);
  }  
 
  public String getConditionRowHeaderColor()
  {
  	return get("dectable.color.condition.row.header");
  }
  
  public void setConditionRowHeaderColor(String theColor)
  {
  	set("dectable.color.condition.row.header",theColor);
  }

  /**
   * The action colours have a body key and a separate header key, just as the condition colours
   * do.
   */
  public String getActionColor()
  {
  	return get("dectable.color.action");
  }
  
  public void setActionColor(String theColor)
  {
  	set("dectable.color.action",theColor);
  }  

  public String getActionHeaderColor()
  {
  	return get("dectable.color.action.header");
  }
  
  public void setActionHeaderColor(String theColor)
  {
  	set("dectable.color.action.header",theColor);
  }  

  public String getCellTextColor()
  {
  	return get("dectable.color.cell.text");
  }
  
  public void setCellTextColor(String theColor)
  {
  	set("dectable.color.cell.text",theColor);
  }  

  public String getHeaderTextColor()
  {
  	return get("dectable.color.header.text");
  }
  
  public void setHeaderTextColor(String theColor)
  {
  	set("dectable.color.header.text",theColor);
  }  

  /**
   * This is the last accessor pair; every key used above also appears in propertyNames below.
   */
  public String getSelectionBorderColor()
  {
  	return get("dectable.color.selection.border");
  }
  
  public void setSelectionBorderColor(String theColor)
  {
  	set("dectable.color.selection.border",theColor);
  }  


  @Override
  public String getMetaphorKey()
  {
    // This key is the "dectable." start shared by every name in propertyNames.
    return "dectable";
  }
  
  @Override
  public String getCategory() {
    // Returns a fixed label that is the same for every instance.
    return "DecisionTableOptions";
  }

  @Override
  protected String[] getPropertyNames()
  {
    // Returns the static array directly, so all instances share one list and no copy is made.
    return propertyNames;
  }

  @Override
  public NdConfigDefinition createWithDefaults(NdConfigDefinition parent,
                                               NdConfigDefaultsContext defaultsContext)
  {
    // parent must be an NdRMADefinition or null, or the cast throws ClassCastException. The new
    // wrapper keeps this object as its base.
    return new DefaultedDecTableOptions((NdRMADefinition)parent, this, defaultsContext);
  }

  /**
   * The property names defined by this entity (not the ones inherited).
   */
  private static final String[] propertyNames = {
      "dectable.show.name.field",
      "dectable.csvexportimport.default",
      "dectable.show.formats.button",
      "dectable.show.action.headers",
      "dectable.color.background",
      "dectable.font.default",
      "dectable.color.cell.listelement.border",
      "dectable.color.grid",
      "dectable.color.margin",
      "dectable.color.condition.column",
      "dectable.color.condition.column.header",
      "dectable.color.condition.row",
      "dectable.color.condition.row.header",
      "dectable.color.action",
      "dectable.color.action.header",
      "dectable.color.cell.text",
      "dectable.color.header.text",
      "dectable.color.selection.border",
  };

  
  /**
   * Options that take their defaults from NdRMADCommonDefaults.
   */
  static class DefaultedDecTableOptions
    extends NdRMADDecTableOptions
  {
    public DefaultedDecTableOptions(NdRMADefinition parent,
                                    NdRMADDecTableOptions delegate,
                                    NdConfigDefaultsContext defaultsContext)
    {
      // The wrapped options become the base options in the superclass, the same way the public
      // constructors pass theirs.
      super(parent, delegate, defaultsContext);
      // Installing the defaults after the super call lets getPropertyPrefix give the prefix that
      // NdRMADCommonDefaults is keyed by.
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
      // Both arguments are ignored, and returning this keeps only one defaulting layer.
      return this;
    }

    @Override
    public void copyFrom(NdConfigDefinition definition) throws NdConfigurationException
    {
      // Sends the copy to the object getDelegate() returns, so values are copied into the wrapped
      // options and not into the wrapper.
      getDelegate().copyFrom(definition);
    }
  }
}
