/*
 * Base for factories that turn a file name and model into an NdDataSetParser, sharing lowercase
 * extension constants that subclasses compare against lowercased file names.
 */
package com.quarilix.rmaserver.util.parser;

import com.quarilix.template.metaphor.NdMetaphorModel;
import com.quarilix.util.data.NdDataSetParser;

/**
 * Base class for classes that can produce NdDataSetParsers.
 */
public abstract class ParserFactory {

    protected static String csvExtension = ".csv";
    protected static String xmlExtension = ".xml";

    public abstract NdDataSetParser createParser(String fileName, NdMetaphorModel model) throws Exception;
}
