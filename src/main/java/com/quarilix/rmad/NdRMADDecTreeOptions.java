/*
 * Holds the decision-tree options: a name-field flag, a view class, and colours and fonts for
 * nodes, links, tooltips and panels, each under a "dectree." key. Setters write through the
 * inherited set or setBoolean, and getters read the same key back with get or getBoolean.
 * getPropertyNames gives the superclass the propertyNames list of exactly these keys.
 * createWithDefaults wraps the object in DefaultedDecTreeOptions, which adds NdRMADCommonDefaults
 * for the property prefix and does not wrap itself again.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.template.metaphor.dectree.DecTreeOptions;

/**
 * The structure matches the graph and table options; only the keys, the metaphor key and the
 * category differ.
 */
public class NdRMADDecTreeOptions
  extends NdRMADMetaphorOptions  implements DecTreeOptions
{

  /**
   * Builds options with no parent, through the one-argument constructor.
   */
  public NdRMADDecTreeOptions()
  {
    this(null);
  }

  public NdRMADDecTreeOptions(NdRMADefinition parent)
  {
    // Chains to the full constructor with no base options and no defaults context.
    this(parent, (NdRMADDecTreeOptions)null, null);
  }

  public NdRMADDecTreeOptions(NdRMADefinition parent,
                               NdRMADDecTreeOptions baseDecTreeOptions,
                               NdConfigDefaultsContext defaultsContext)
  {
    // Every constructor ends here, and the base tree options it receives may be null.
    super(parent, baseDecTreeOptions, defaultsContext);
  }


  
  /**
   * The only Boolean option here; it is stored as a Boolean object, so null is passed on as well.
   */
  public void setShowNameField(Boolean aFlag)
  {
    setBoolean("dectree.show.name.field", aFlag);
  }

  public Boolean getShowNameField()
  {
    return getBoolean("dectree.show.name.field");
  }
  
  
  /**
   * The view class is stored as a plain string, and no class is loaded or checked in this class.
   */
  public void setViewClass(String viewclass)
  {
    set("dectree.view.class", viewclass);
  }

  public String getViewClass()
  {
    return get("dectree.view.class");
  }  

  /**
   * Colour values are opaque strings; the format is not checked here.
   */
  public void setBackgroundColor(String aColor)
  {
    set("dectree.color.background", aColor);
  }


  public String getBackgroundColor()
  {
    return get("dectree.color.background");
  }  
  
  
  public void setConditionNodeColor(String aColor)
  {
    set("dectree.color.condition.node", aColor);
  }

  public String getConditionNodeColor()
  {
    return get("dectree.color.condition.node");
  }
  
  public void setConditionNodeTextColor(String aColor)
  {
    set("dectree.color.condition.node.text", aColor);
  }

  public String getConditionNodeTextColor()
  {
    return get("dectree.color.condition.node.text");
  }  
  
  /**
   * Action nodes have their own fill and text colour keys, separate from the condition-node keys.
   */
  public void setActionNodeColor(String aColor)
  {
    set("dectree.color.action.node", aColor);
  }

  public String getActionNodeColor()
  {
    return get("dectree.color.action.node");
  }
  
  public void setActionNodeTextColor(String aColor)
  {
    set("dectree.color.action.node.text", aColor);
  }

  public String getActionNodeTextColor()
  {
    return get("dectree.color.action.node.text");
  }  
  
  /**
   * The shadow colour has its own key and is listed in propertyNames with the others.
   */
  public void setShadowColor(String aColor)
  {
    set("dectree.color.shadow", aColor);
  }

  public String getShadowColor()
  {
    return get("dectree.color.shadow");
  }
  
  
  public void setLinkColor(String aColor)
  {
    set("dectree.color.link", aColor);
  }

  public String getLinkColor()
  {
    return get("dectree.color.link");
  }
  
  /**
   * Link text colour is kept apart from the link line colour under its own key.
   */
  public void setLinkTextColor(String aColor)
  {
    set("dectree.color.link.text", aColor);
  }

  public String getLinkTextColor()
  {
    return get("dectree.color.link.text");
  }    
  

  
  /**
   * The three tooltip colours are border, background and text, each under its own key.
   */
  public void setTooltipBorderColor(String aColor)
  {
    set("dectree.color.tooltip.border", aColor);
  }

  public String getTooltipBorderColor()
  {
    return get("dectree.color.tooltip.border");
  }

  public void setTooltipBackgroundColor(String aColor)
  {
    set("dectree.color.tooltip.background", aColor);
  }

  public String getTooltipBackgroundColor()
  {
    return get("dectree.color.tooltip.background");
  }  
  
  public void setTooltipTextColor(String aColor)
  {
    set("dectree.color.tooltip.text", aColor);
  }

  public String getTooltipTextColor()
  {
    return get("dectree.color.tooltip.text");
  }
  
  /**
   * The name is generic, but the key it writes is the condition-node font.
   */
  public void setNodeFont(String aFont)
  {
    set("dectree.font.condition.node", aFont);
  }

  public String getNodeFont()
  {
    return get("dectree.font.condition.node");
  }
  
  /**
   * The link font is stored as a string, like the node font.
   */
  public void setLinkFont(String aFont)
  {
    set("dectree.font.link", aFont);
  }

  public String getLinkFont()
  {
    return get("dectree.font.link");
  }
  
  
  /**
   * The key that backs this pair is "dectree.color.planet.nav.background", not a name built from
   * the method.
   */
  public void setNavigationPanelBackgroundColor(String aColor)
  {
    set("dectree.color.planet.nav.background", aColor);
  }

  public String getNavigationPanelBackgroundColor()
  {
    return get("dectree.color.planet.nav.background");
  }  

  

  /**
   * The overview background and box colours share the "dectree.color.presenter.overview." key
   * start.
   */
  public void setOverviewBackgroundColor(String aColor)
  {
    set("dectree.color.presenter.overview.background", aColor);
  }

  public String getOverviewBackgroundColor()
  {
    return get("dectree.color.presenter.overview.background");
  }
  
  public void setOverviewBoxColor(String aColor)
  {
    set("dectree.color.presenter.overview.box", aColor);
  }

  public String getOverviewBoxColor()
  {
    return get("dectree.color.presenter.overview.box");
  }
  
  
  
  
  

  

  @Override
  public String getMetaphorKey()
  {
    // This key is the "dectree." start of every name in propertyNames.
    return "dectree";
  }
  
  @Override
  public String getCategory() {
    // Returns a fixed category label, the same for every instance.
    return "DecisionTreeOptions";
  }

  @Override
  protected String[] getPropertyNames()
  {
    // Returns the static array itself, shared by all instances, and makes no copy.
    return propertyNames;
  }

  @Override
  public NdConfigDefinition createWithDefaults(NdConfigDefinition parent,
                                               NdConfigDefaultsContext defaultsContext)
  {
    // parent must be an NdRMADefinition or null, or the cast throws ClassCastException. This
    // object becomes the wrapper's base.
    return new DefaultedDecTreeOptions((NdRMADefinition)parent, this, defaultsContext);
  }

  /**
   * The property names defined by this entity (not the ones inherited).
   */
  private static final String[] propertyNames = {
    "dectree.show.name.field",
    "dectree.view.class",
    "dectree.color.background",
    "dectree.color.condition.node",
    "dectree.color.condition.node.text",
    "dectree.color.action.node",
    "dectree.color.action.node.text",
    "dectree.color.shadow",
    "dectree.color.link",
    "dectree.color.link.text",
    "dectree.color.tooltip.border",
    "dectree.color.tooltip.background",
    "dectree.color.tooltip.text",
    "dectree.font.condition.node",
    "dectree.font.link",
    "dectree.color.planet.nav.background",
    "dectree.color.presenter.overview.background",
    "dectree.color.presenter.overview.box",
  };

  
  
  
  /**
   * Options that take their defaults from NdRMADCommonDefaults.
   */
  static class DefaultedDecTreeOptions
    extends NdRMADDecTreeOptions
  {
    public DefaultedDecTreeOptions(NdRMADefinition parent,
                                    NdRMADDecTreeOptions delegate,
                                    NdConfigDefaultsContext defaultsContext)
    {
      // The wrapped tree options go to the superclass as its base options.
      super(parent, delegate, defaultsContext);
      // The defaults are created after super, keyed by the prefix getPropertyPrefix returns at
      // that moment.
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
      // Both arguments are ignored, so defaulting twice returns the same wrapper.
      return this;
    }

    @Override
    public void copyFrom(NdConfigDefinition definition) throws NdConfigurationException
    {
      // Sends the copy to the object getDelegate() returns, so the wrapped options get the copied
      // values and the wrapper does not.
      getDelegate().copyFrom(definition);
    }
  }
}
