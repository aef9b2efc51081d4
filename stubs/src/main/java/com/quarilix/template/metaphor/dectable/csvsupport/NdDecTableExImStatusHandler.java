/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImStatusHandler, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

public interface NdDecTableExImStatusHandler {

    /** Records a message; level 0 is plain, 1 a warning, 2 an error. */
    void setMessage(String message, int level);

    void showMessage();

    void showMessage(String message, int level);

    boolean showQuestion(String question, int level);
}
