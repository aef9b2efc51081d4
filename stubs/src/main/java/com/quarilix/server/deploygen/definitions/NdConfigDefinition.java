/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.definitions.NdConfigDefinition, which is not available to this build.
 * It holds only the members that this project calls. Plain stand-in: a definition keeps the named string values a
 * caller sets. A value it does not hold is taken from its delegate (the definition it wraps, if any), else from its
 * defaults in its defaults context. Listeners are told before and after each value changes.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.NdAbstractDynObjConfigurationItem;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NdConfigDefinition extends NdAbstractDynObjConfigurationItem implements Cloneable {

    private Map<String, String> values = new LinkedHashMap<String, String>();
    private NdConfigDefinition parentDefinition;
    private NdConfigDefinition delegate;
    private NdConfigDefinitionDefaults defaults;
    private NdConfigDefaultsContext defaultsContext;
    private List<NdConfigPropertyChangeListener> listeners = new ArrayList<NdConfigPropertyChangeListener>();

    public NdConfigDefinition() {
        this(null, null);
    }

    public NdConfigDefinition(NdConfigDefinition parentDefinition, NdConfigDefinition delegate) {
        this.parentDefinition = parentDefinition;
        this.delegate = delegate;
    }

    /** The value set here, else the delegate's value, else the default value; null if none. */
    public String get(String name) {
        String value = values.get(name);
        if (value == null && delegate != null) {
            value = delegate.get(name);
        }
        if (value == null && defaults != null) {
            value = defaults.getDefaultValue(name, defaultsContext);
        }
        return value;
    }

    /** Sets the value here; null removes it. */
    public void set(String name, String value) {
        notifyPropertyAboutToChange(name, this);
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
        notifyPropertyChange(name, this);
    }

    public Boolean getBoolean(String name) {
        String value = get(name);
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    public void setBoolean(String name, Boolean value) {
        set(name, value == null ? null : value.toString());
    }

    public NdConfigDefinition getParentDefinition() {
        return parentDefinition;
    }

    public NdConfigDefinition getDelegate() {
        return delegate;
    }

    public void setDefaults(NdConfigDefinitionDefaults defaults) {
        this.defaults = defaults;
    }

    public void setDefaultsContext(NdConfigDefaultsContext defaultsContext) {
        this.defaultsContext = defaultsContext;
    }

    public NdConfigDefaultsContext getDefaultsContext() {
        return defaultsContext;
    }

    /** Sets here each value the source holds itself. */
    public void copyFrom(NdConfigDefinition source) throws NdConfigurationException {
        for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(source.values.entrySet())) {
            set(e.getKey(), e.getValue());
        }
    }

    /** A copy holding the same values (its own map) and no listeners. */
    public Object clone() throws CloneNotSupportedException {
        NdConfigDefinition copy = (NdConfigDefinition) super.clone();
        copy.values = new LinkedHashMap<String, String>(values);
        copy.listeners = new ArrayList<NdConfigPropertyChangeListener>();
        return copy;
    }

    /** Takes each value of the resource; each child resource is read by the child definition of its name (see getChildConfigDefinition). */
    public void readResource(NdDynObjConfigLoader loader, NdDynObjObject resource) {
        for (String name : resource.getValueNames()) {
            set(name, resource.getValue(name));
        }
        for (NdDynObjObject child : resource.getChildren()) {
            NdConfigDefinition definition = getChildConfigDefinition(child.getName());
            if (definition != null) {
                definition.readResource(loader, child);
            } else if (loader != null) {
                loader.reportUnusedValue(resource, child.getName());
            }
        }
    }

    /** The child definition of a category (a definition made of others keeps one per category); none here. */
    public NdConfigDefinition getChildConfigDefinition(String category) {
        return null;
    }

    public void addPropertyChangeListener(NdConfigPropertyChangeListener listener) {
        listeners.add(listener);
    }

    public void removePropertyChangeListener(NdConfigPropertyChangeListener listener) {
        listeners.remove(listener);
    }

    protected void notifyPropertyAboutToChange(String propertyName, Object source) {
        NdConfigPropertyChangedEvent event = new NdConfigPropertyChangedEvent(source, propertyName);
        for (NdConfigPropertyChangeListener l : new ArrayList<NdConfigPropertyChangeListener>(listeners)) {
            l.propertyAboutToChange(event);
        }
    }

    protected void notifyPropertyChange(String propertyName, Object source) {
        NdConfigPropertyChangedEvent event = new NdConfigPropertyChangedEvent(source, propertyName);
        for (NdConfigPropertyChangeListener l : new ArrayList<NdConfigPropertyChangeListener>(listeners)) {
            l.propertyChanged(event);
        }
    }
}
