package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.rma.NdRMAOptionNames;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.NdConfigPropertyChangeListener;
import com.quarilix.server.deploygen.definitions.NdConfigPropertyChangedEvent;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Stores graphical values for several different attribute sets. Contains a set of NdRMADFontAndBackgroundOptions objects.
 */
public class NdRMADGraphicalOptions
    extends NdRMAConfigDefinition
    implements NdRMAOptionNames
{
    /**
     * Maps an attribute-set name (one of ATTB_SETS) to its NdRMADFontAndBackgroundOptions. A name
     * with no entry gives null from getDisplayOptions.
     */
    private HashMap displayOptionsByName;

    /**
     * Default constructor.
     */
    public NdRMADGraphicalOptions()
    {
        this(null);
    }


    /**
     * Constructor with only <code>parent</code> specified.
     * 
     * @param parent definition object which contains this options definition.
     */
    public NdRMADGraphicalOptions(NdRMADefinition parent)
    {
        this(parent, null, null);
    }


    public NdRMADGraphicalOptions(NdRMADefinition parent, NdRMADGraphicalOptions delegate, NdConfigDefaultsContext defaultsContext)
    {
        super(parent, delegate);

        if (parent != null)
        {
            setPropertyPrefix(parent.getPropertyPrefix());
        }

        setDefaultsContext(defaultsContext);

        // Created empty for every instance. Filled right away only when there is no delegate.
        displayOptionsByName = new HashMap();

        // With a delegate, the sets are not built here. GraphicalOptionsWithDefaults creates each
        // one on first access from the delegate's set.
        if (delegate == null)
        {
            initResource();
        }
    }


    /*
     * (non-Javadoc)
     * @see com.quarilix.server.deploygen.definitions.NdConfigDefinition#copyFrom(com.quarilix.server.deploygen.definitions.NdConfigDefinition)
     */
    @Override
    public void copyFrom(NdConfigDefinition src)
        throws NdConfigurationException
    {
        // src must be an NdRMADGraphicalOptions, or this cast throws ClassCastException.
        NdRMADGraphicalOptions srcObject = (NdRMADGraphicalOptions) src;

        for (int i = 0; i < ATTB_SETS.length; i++)
        {
            String name = ATTB_SETS[i];
            NdRMADFontAndBackgroundOptions attb = getDisplayOptions(name);
            // A fresh listener for each set, attached only while copying, so changes made by the
            // copy raise events on this object under the set's category.
            DisplayOptionsListener listener = new DisplayOptionsListener();
            attb.addPropertyChangeListener(listener);
            // The source's set with the same name is copied. Every name in ATTB_SETS must be
            // present on both sides.
            attb.copyFrom(srcObject.getDisplayOptions(name));
            // Removed right after, so later direct edits to the set are not forwarded by this
            // listener.
            attb.removePropertyChangeListener(listener);
        }
    }


    /*
     * (non-Javadoc)
     * @see com.quarilix.server.deploygen.definitions.NdConfigDefinition#clone()
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        NdRMADGraphicalOptions c = (NdRMADGraphicalOptions) super.clone();
        c.displayOptionsByName = new HashMap();

        // Each set is cloned and stored in the clone, so the clone's entries are separate option
        // objects from this instance's.
        for (int i = 0; i < ATTB_SETS.length; i++)
        {
            String name = ATTB_SETS[i];
            c.setDisplayOptions(name, (NdRMADFontAndBackgroundOptions) getDisplayOptions(name).clone());
        }

        return c;
    }


    /**
     * Gets the display options with the supplied name.
     * 
     * @param name
     * @return the display options with the supplied name, or null if no such options are defined.
     */
    public NdRMADFontAndBackgroundOptions getDisplayOptions(String name)
    {
        return (NdRMADFontAndBackgroundOptions) displayOptionsByName.get(name);
    }


    /**
     * @see NdConfigDefinition#getPropertyNames()
     */
    @Override
    protected String[] getPropertyNames()
    {
        // The property names here are the attribute-set names, not individual font or background
        // keys.
        return ATTB_SETS;
    }


    /**
     * Get DefaultDisplay.
     * 
     * @return the display attributes for the DefaultDisplay
     */
    public NdRMADFontAndBackgroundOptions getDefaultDisplay()
    {
        return getDisplayOptions("default");
    }


    /**
     * Set DefaultDisplay
     * 
     * @param display DefaultDisplay to set
     */
    public void setDefaultDisplay(NdRMADFontAndBackgroundOptions display)
    {
        setDisplayOptions("default", display);
    }


    /**
     * Get TOCAndBannerDisplay.
     * 
     * @return the display attributes for the TOCAndBannerDisplay
     */
    public NdRMADFontAndBackgroundOptions getTOCAndBannerDisplay()
    {
        return getDisplayOptions("frames");
    }


    /**
     * Set TOCAndBannerDisplay
     * 
     * @param display TOCAndBannerDisplay to set
     */
    public void setTOCAndBannerDisplay(NdRMADFontAndBackgroundOptions display)
    {
        setDisplayOptions("frames", display);
    }


    /**
     * Get TOCLinkDisplay.
     * 
     * @return the display attributes for the TOCLinkDisplay
     */
    public NdRMADFontAndBackgroundOptions getTOCLinkDisplay()
    {
        return getDisplayOptions("commands");
    }


    /**
     * Set TOCLinkDisplay
     * 
     * @param display TOCLinkDisplay to set
     */
    public void setTOCLinkDisplay(NdRMADFontAndBackgroundOptions display)
    {
        setDisplayOptions("commands", display);
    }


    /**
     * Get TableColHeaderDisplay.
     * 
     * @return the display attributes for the TableColHeaderDisplay
     */
    public NdRMADFontAndBackgroundOptions getTableColHeaderDisplay()
    {
        return getDisplayOptions("tableHeaders");
    }


    /**
     * Set TableColHeaderDisplay
     * 
     * @param display TableColHeaderDisplay to set
     */
    public void setTableColHeaderDisplay(NdRMADFontAndBackgroundOptions display)
    {
        setDisplayOptions("tableHeaders", display);
    }


    /**
     * Get TableCellDisplay.
     * 
     * @return the display attributes for the TableCellDisplay
     */
    public NdRMADFontAndBackgroundOptions getTableCellDisplay()
    {
        return getDisplayOptions("tableCells");
    }


    /**
     * Set TableCellDisplay
     * 
     * @param display TableCellDisplay to set
     */
    public void setTableCellDisplay(NdRMADFontAndBackgroundOptions display)
    {
        setDisplayOptions("tableCells", display);
    }


    /**
     * Get brUnitTableColHeaderDisplay.
     * 
     * @return the display attributes for the brUnitTableColHeaderDisplay
     */
    public NdRMADFontAndBackgroundOptions getbrUnitTableColHeaderDisplay()
    {
        return getDisplayOptions("unitTestTableHeaders");
    }


    /**
     * Set brUnitTableColHeaderDisplay
     * 
     * @param display brUnitTableColHeaderDisplay to set
     */
    public void setbrUnitTableColHeaderDisplay(NdRMADFontAndBackgroundOptions display)
    {
        setDisplayOptions("unitTestTableHeaders", display);
    }


    /**
     * Get brUnitTableCellDisplay.
     * 
     * @return the display attributes for the brUnitTableCellDisplay
     */
    public NdRMADFontAndBackgroundOptions getbrUnitTableCellDisplay()
    {
        return getDisplayOptions("unitTestTableCells");
    }


    /**
     * Set brUnitTableCellDisplay
     * 
     * @param display brUnitTableCellDisplay to set
     */
    public void setbrUnitTableCellDisplay(NdRMADFontAndBackgroundOptions display)
    {
        setDisplayOptions("unitTestTableCells", display);
    }


    /**
     * Get ErrorMessageDisplay.
     * 
     * @return the display attributes for the ErrorMessageDisplay
     */
    public NdRMADFontAndBackgroundOptions getErrorMessageDisplay()
    {
        return getDisplayOptions("errors");
    }


    /**
     * Set ErrorMessageDisplay
     * 
     * @param display ErrorMessageDisplay to set
     */
    public void setErrorMessageDisplay(NdRMADFontAndBackgroundOptions display)
    {
        setDisplayOptions("errors", display);
    }


    /**
     * Retrieve the category that this definition belongs to. The category identifies sections in the Remote Management console used
     * to configure settings of the connection groups.
     * 
     * @return name of the category
     */
    @Override
    public String getCategory()
    {
        return "GraphicalAttributes";
    }


    /**
     * Initialize the attribute sets to an initial defaults.
     */
    protected void initResource()
    {
        for (int i = 0; i < ATTB_SETS.length; i++)
        {
            setDisplayOptions(ATTB_SETS[i], new NdRMADFontAndBackgroundOptions((NdRMADefinition) getParentDefinition(), ATTB_SETS[i]));
        }
    }


    /**
     * create a definition that provides default values for this one.
     */
    @Override
    public NdConfigDefinition createWithDefaults(NdConfigDefinition parent, NdConfigDefaultsContext context)
    {
        return new GraphicalOptionsWithDefaults((NdRMADefinition) parent, this, context);
    }


    /*
     * (non-Javadoc)
     * @see com.quarilix.server.deploygen.definitions.NdConfigDefinition#getProperty(java.lang.String)
     */
    @Override
    public String getProperty(String name)
    {
        // Full names look like prefix, one separator character, set name, ".", then a
        // sub-property.
        String suffix = name;
        if (suffix.startsWith(getPropertyPrefix())) {
            // Skips the prefix plus the one character after it. For example, prefix "p" and
            // "p.errors.font" give "errors.font".
            suffix = suffix.substring(getPropertyPrefix().length() + 1);
        }
        if (suffix.indexOf(".") != -1) { //$NON-NLS-1$
            // The text before the first "." picks the set. "errors.font" gives "errors".
            String attbName = suffix.substring(0, suffix.indexOf(".")); //$NON-NLS-1$
            if (displayOptionsByName.containsKey(attbName) || Arrays.asList(ATTB_SETS).contains(attbName)) {
                // The full name, not the suffix, is handed to the set, which resolves it with its
                // own prefix.
                return getDisplayOptions(attbName).getProperty(name);
            }
        }
        // Null when there is no "." or the set name is unknown.
        return null;
    }


    /*
     * (non-Javadoc)
     * @see com.quarilix.server.deploygen.definitions.NdConfigDefinition#ownsProperty(java.lang.String)
     */
    @Override
    public boolean ownsProperty(String name)
    {
        String suffix = name;
        // Same name parsing as getProperty, so ownership and lookup agree on which set a name
        // belongs to.
        if (name.startsWith(getPropertyPrefix())) {
            suffix = name.substring(getPropertyPrefix().length() + 1);
        }
        if (suffix.indexOf(".") != -1) { //$NON-NLS-1$
            String attbName = suffix.substring(0, suffix.indexOf(".")); //$NON-NLS-1$
            if (displayOptionsByName.containsKey(attbName) || Arrays.asList(ATTB_SETS).contains(attbName)) {
                return getDisplayOptions(attbName).ownsProperty(name);
            }
        }
        // Names with no set part, or naming an unknown set, are not owned by this definition.
        return false;
    }


    /**
     * Sets the display options with the supplied name.
     * 
     * @param name
     * @param display
     */
    protected void setDisplayOptions(String name, NdRMADFontAndBackgroundOptions display)
    {
        displayOptionsByName.put(name, display);
    }


    /**
     * NdRMADFontAndBackgroundOptions -> Gfx
     */
    private class DisplayOptionsListener
        implements NdConfigPropertyChangeListener
    {

        /**
         * Passes a set's pending change on as this definition's own event, using the set's
         * category.
         */
        public void propertyAboutToChange(NdConfigPropertyChangedEvent event)
        {
            if (event.getSource() instanceof NdRMADFontAndBackgroundOptions)
            {
                NdRMADFontAndBackgroundOptions src = (NdRMADFontAndBackgroundOptions) event.getSource();
                // Both the category and the set object are passed, so listeners on this definition
                // can tell which set is about to change.
                notifyPropertyAboutToChange(src.getCategory(), src);
            }
        }


        /**
         * Counterpart of propertyAboutToChange, fired after the set has changed.
         */
        public void propertyChanged(NdConfigPropertyChangedEvent event)
        {
            if (event.getSource() instanceof NdRMADFontAndBackgroundOptions)
            {
                NdRMADFontAndBackgroundOptions src = (NdRMADFontAndBackgroundOptions) event.getSource();
                notifyPropertyChange(src.getCategory(), src);
            }
        }

    }

    /**
     * Defaults view of a graphical definition. Its sets are built lazily from the delegate's sets.
     */
    static class GraphicalOptionsWithDefaults
        extends NdRMADGraphicalOptions
    {
        public GraphicalOptionsWithDefaults(NdRMADefinition parent, NdRMADGraphicalOptions delegate, NdConfigDefaultsContext defaultsContext)
        {
            super(parent, delegate, defaultsContext);
            // Graphical options have no special cases, so only the common defaults apply.
            setDefaults(new NdRMADCommonDefaults(getPropertyPrefix()));
        }


        @Override
        public NdConfigDefinition createWithDefaults(NdConfigDefinition parent, NdConfigDefaultsContext context)
        {
            // Already the defaults view. Returning this avoids wrapping it a second time.
            return this;
        }


        @Override
        public void copyFrom(NdConfigDefinition src)
            throws NdConfigurationException
        {
            // Copies into the delegate that stores the values. This view's cached sets are not
            // refreshed.
            getDelegate().copyFrom(src);
        }


        @Override
        public NdRMADFontAndBackgroundOptions getDisplayOptions(String optionSetName)
        {
            // The constructor skipped initResource, so a set is created the first time it is asked
            // for and then cached.
            if (super.getDisplayOptions(optionSetName) == null)
            {
                // Requires the delegate to hold a set under this name. Otherwise getDisplayOptions
                // returns null and createWithDefaults throws NullPointerException.
                setDisplayOptions(optionSetName, (NdRMADFontAndBackgroundOptions) ((NdRMADGraphicalOptions) getDelegate()).getDisplayOptions(optionSetName).createWithDefaults(getParentDefinition(), getDefaultsContext()));
            }
            return super.getDisplayOptions(optionSetName);
        }
    }

}
