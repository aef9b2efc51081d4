/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRMAOptionNames, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRMAOptionNames {

    /** The names of the font and background attribute sets of the graphical options. */
    String[] ATTB_SETS = { "default", "frames", "commands", "tableHeaders", "tableCells",
        "unitTestTableHeaders", "unitTestTableCells", "errors" };
}
