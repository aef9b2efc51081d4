/*
 * Holds a mutable pair of DOM elements, left and right, which both start null and are set or read
 * independently.
 */
package com.quarilix.rmaserver.handlers.editor;

import org.w3c.dom.Element;

/**
 * ElementPair holds a left and a right DOM element.
 */
public class ElementPair {

    /**
     * Neither setter checks its argument, so null can be stored again.
     */
    private Element leftElement = null;
    private Element rightElement = null;
    
    public Element getRightElement()
    {
        return rightElement;
    }
    
    public void setRightElement(Element rightElement)
    {
        this.rightElement = rightElement;
    }
        
    public Element getLeftElement()
    {
        return leftElement;
    }
    
    public void setLeftElement(Element leftElement)
    {
        this.leftElement = leftElement;
    }

}
