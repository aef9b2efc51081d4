/*
 * Holds the decision-graph display options as named properties. Each typed setter stores a value
 * under a fixed "decgraph." key through the inherited setBoolean or set, and the matching getter
 * reads the same key back with getBoolean or get. getPropertyNames hands the list of these keys to
 * the superclass, so an accessor's key string and its entry in propertyNames must be changed
 * together. createWithDefaults wraps this object in DefaultedDecGraphOptions, which keeps it as
 * its base and installs NdRMADCommonDefaults for the property prefix. That wrapper returns itself
 * from createWithDefaults, so asking it for defaults again gives the same wrapper and does not
 * nest another layer.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.template.metaphor.decgraph.DecGraphOptions;

/**
 * Flags travel as Boolean objects rather than boolean, so a caller can pass null as well as true
 * or false; this class hands the value on unchanged.
 */
public class NdRMADDecGraphOptions
  extends NdRMADMetaphorOptions  implements DecGraphOptions
{

  /**
   * Builds options with no parent, by chaining to the one-argument constructor with null.
   */
  public NdRMADDecGraphOptions()
  {
    this(null);
  }

  public NdRMADDecGraphOptions(NdRMADefinition parent)
  {
    // Chains to the full constructor with no base options and no defaults context, so no
    // defaulting wrapper is involved.
    this(parent, (NdRMADDecGraphOptions)null, null);
  }

  public NdRMADDecGraphOptions(NdRMADefinition parent,
                               NdRMADDecGraphOptions baseDecTableOptions,
                               NdConfigDefaultsContext defaultsContext)
  {
    // Every constructor ends here, and the arguments go to the superclass unchanged; the second
    // argument is the options object this one is based on.
    super(parent, baseDecTableOptions, defaultsContext);
  }


  /**
   * Each Boolean option is a setter and getter pair that share one key string; that string also
   * has to appear in propertyNames.
   */
  public void setShowNameField(Boolean aFlag)
  {
    setBoolean("decgraph.show.name.field", aFlag);
  }

  public Boolean getShowNameField()
  {
    return getBoolean("decgraph.show.name.field");
  }

  public void setShowLabelsOnTopInHorizView(Boolean aFlag)
  {
    setBoolean("decgraph.show.labelsontop", aFlag);
  }  

  public Boolean getShowLabelsOnTopInHorizView()
  {
    return getBoolean("decgraph.show.labelsontop");
  }
  

  public void setAllowVarsToBeRepeated(Boolean aFlag)
  {
    setBoolean("decgraph.variablerepetition",aFlag);
  }

  public Boolean getAllowVarsToBeRepeated()
  {
    return getBoolean("decgraph.variablerepetition");
  }

  public void setPreserveLevelsBetweenViews(Boolean aFlag)
  {
    setBoolean("decgraph.preservelevelsbetweenviews",aFlag);
  }

  public Boolean getPreserveLevelsBetweenViews()
  {
    return getBoolean("decgraph.preservelevelsbetweenviews");
  }
  
  public void setShowCounts(Boolean aFlag)
  {
    setBoolean("decgraph.show.counts",aFlag);
  }

  public Boolean getShowCounts()
  {
    return getBoolean("decgraph.show.counts");
  }
	
  public void setShowSegmentIds(Boolean aFlag)
  {
    setBoolean("decgraph.show.segmentids", aFlag);
  }

  public Boolean getShowSegmentIds()
  {
    return getBoolean("decgraph.show.segmentids");
  }	

  public void setShowArrowHeads(Boolean aFlag)
  {
    setBoolean("decgraph.show.arrowheads", aFlag);
  }

  public Boolean getShowArrowHeads()
  {
    return getBoolean("decgraph.show.arrowheads");
  }

  public void setUseCurvesByDefault(Boolean aFlag)
  {
    setBoolean("decgraph.use.curves", aFlag);
  }

  /**
   * Reads the same "decgraph.use.curves" key that setUseCurvesByDefault writes.
   */
  public Boolean getUseCurvesBydefault()
  {
    return getBoolean("decgraph.use.curves");
  }

  /**
   * String-valued options go through set and get rather than the Boolean helpers, so the text is
   * stored as given with no parsing in this class.
   */
  public void setViewClass(String viewclass)
  {
    set("decgraph.view.class", viewclass);
  }

  public String getViewClass()
  {
    return get("decgraph.view.class");
  }
  

  /**
   * The width is kept as a String and is not checked or converted here.
   */
  public void setLinkWidth(String aWidth)
  {
    set("decgraph.link.width", aWidth);
  }

  public String getLinkWidth()
  {
    return get("decgraph.link.width");
  }
  

  public void setLinkColor(String aColor)
  {
    set("decgraph.color.link", aColor);
  }

  public String getLinkColor()
  {
    return get("decgraph.color.link");
  }
  

  public void setBackgroundColor(String aColor)
  {
    set("decgraph.color.background", aColor);
  }

  public String getBackgroundColor()
  {
    return get("decgraph.color.background");
  }
  

  public void setConditionNodeColor(String aColor)
  {
    set("decgraph.color.condition.node", aColor);
  }

  public String getConditionNodeColor()
  {
    return get("decgraph.color.condition.node");
  }

  public void setConditionNodeTextColor(String aColor)
  {
    set("decgraph.color.condition.node.text", aColor);
  }

  public String getConditionNodeTextColor()
  {
    return get("decgraph.color.condition.node.text");
  }
  
  public void setConditionNodeBoundaryColor(String aColor)
  {
    set("decgraph.color.condition.node.boundary", aColor);
  }

  public String getConditionNodeBoundaryColor()
  {
    return get("decgraph.color.condition.node.boundary");
  }
  
  /**
   * The name says types, but the stored key is the condition-node label style.
   */
  public void setNodeDescTypes(String type)
  {
    set("decgraph.condition.node.label.style", type);
  }

  public String getNodeDescTypes()
  {
    return get("decgraph.condition.node.label.style");
  }

  public void setHighlightType(String type)
  {
    set("decgraph.highlight.type", type);
  }

  public String getHighlightType()
  {
    return get("decgraph.highlight.type");
  }

  public void setHighlightMode(String mode)
  {
    set("decgraph.highlight.mode", mode);
  }

  public String getHighlightMode()
  {
    return get("decgraph.highlight.mode");
  }

  @Override
  public String getMetaphorKey()
  {
    // The key matches the "decgraph." start of every name in propertyNames.
    return "decgraph";
  }

  @Override
  public String getCategory()
  {
    // The category label is a fixed string and is the same for every instance.
    return "DecisionGraphOptions";
  }

  @Override
  protected String[] getPropertyNames()
  {
    // Returns the shared static array itself, not a copy, so changing an element would change it
    // for every instance.
    return propertyNames;
  }

  @Override
  public NdConfigDefinition createWithDefaults(NdConfigDefinition parent,
                                               NdConfigDefaultsContext defaultsContext)
  {
    // The cast requires parent to be an NdRMADefinition or null; any other definition type throws
    // ClassCastException. This object becomes the base of the new wrapper.
    return new DefaultedDecGraphOptions((NdRMADefinition)parent, this, defaultsContext);
  }

  /**
   * The property names defined by this entity (not the ones inherited).
   */
  private static final String[] propertyNames = {
      "decgraph.show.name.field",
      "decgraph.show.labelsontop",
      "decgraph.variablerepetition",
      "decgraph.preservelevelsbetweenviews",
      "decgraph.show.counts",
      "decgraph.show.segmentids",
      "decgraph.show.arrowheads",
      "decgraph.use.curves",
      "decgraph.color.background",
      "decgraph.link.width",
      "decgraph.color.link",
      "decgraph.color.condition.node",
      "decgraph.color.condition.node.text",
      "decgraph.color.condition.node.boundary",
      "decgraph.condition.node.label.style",
      "decgraph.highlight.type",
      "decgraph.highlight.mode",
      "decgraph.view.class",
  };

  
  
  
  /**
   * Options that take their defaults from NdRMADCommonDefaults.
   */
  static class DefaultedDecGraphOptions
    extends NdRMADDecGraphOptions
  {
    public DefaultedDecGraphOptions(NdRMADefinition parent,
                                    NdRMADDecGraphOptions delegate,
                                    NdConfigDefaultsContext defaultsContext)
    {
      // The options being wrapped go to the superclass as the base options.
      super(parent, delegate, defaultsContext);
      // setDefaults has to follow the super call, and NdRMADCommonDefaults is keyed by whatever
      // getPropertyPrefix returns at that point.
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
      // Ignores both arguments and returns this, so repeated defaulting stays one layer deep.
      return this;
    }

    @Override
    public void copyFrom(NdConfigDefinition definition) throws NdConfigurationException
    {
      // Sends the copy to the object getDelegate() returns instead of copying into this wrapper,
      // so the copied values land in the options being wrapped.
      getDelegate().copyFrom(definition);
    }
  }  
}
