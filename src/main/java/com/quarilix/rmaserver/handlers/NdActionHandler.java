package com.quarilix.rmaserver.handlers;

import com.quarilix.rmaserver.common.NdRmaServerException;

import org.w3c.dom.Document;

/**
 * Entry point for one kind of action. It receives the parsed request and returns the whole
 * response as a DOM document.
 */
public interface NdActionHandler {
    /** Executes named action
     *
     * @param request Action request instance
     * @return Document instance that contains response
     */
    public Document execute(NdActionRequest request) throws NdRmaServerException;

    }
