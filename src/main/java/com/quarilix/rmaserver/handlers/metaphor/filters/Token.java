package com.quarilix.rmaserver.handlers.metaphor.filters;

/**
 * One token read by the FilterTokenizer: its code, the column it starts at and, for literals and
 * names, the typed value.
 */
class Token {
    int code;
    int column;
    /**
     * Stays null unless set; FilterParser rejects a value token that has no info.
     */
    TypedValue info;

    Token(int code, int column) {
        this.code = code;
        this.column = column;
    }
}
