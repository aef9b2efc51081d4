/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImImportException, which is not available to this build.
 * A working replacement: the checked exception of a refused decision table CSV import.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

public class NdDecTableExImImportException extends Exception {

    private static final long serialVersionUID = 1L;

    public NdDecTableExImImportException(String message) {
        super(message);
    }
}
