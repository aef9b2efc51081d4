package com.quarilix.rmaserver.handlers.metaphor.filters;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

class FilterTokenizer {

	public static final int EOF = -1;

    private static final String CHAR_CLASS_PACKED =
        "\11\3\1\1\1\32\1\3\1\1\1\32"+
        "\22\3\1\1\1\11\1\17\3\0\1\7"+
        "\1\20\1\15\1\16\1\0\1\4\1\0"+
        "\1\4\1\5\1\0\12\2\2\0\1\13"+
        "\1\12\1\14\6\0\1\6\26\0\1\31"+
        "\4\0\1\26\3\0\1\24\1\25\5\0"+
        "\1\27\5\0\1\22\1\30\1\21\1\23"+
        "\6\0\1\10\u7fc1\0\u7fc2\0";

    private static final char[] CHAR_CLASS_MAP = unpackCharClasses( CHAR_CLASS_PACKED );

    public static final int INITIAL = 0;

    private static final int[] ACCEPT_ACTIONS = unpackActions();

    private static final String ACTION_PACKED =
        "\4\0\1\1\1\3\1\31\1\25\2\1"+
        "\1\4\1\5\1\6\1\10\1\13\1\15"+
        "\1\11\1\12\1\17\1\20\2\1\1\21"+
        "\1\22\1\23\1\21\1\26\1\32\1\34"+
        "\1\21\1\30\1\27\1\2\2\0\1\4"+
        "\1\5\1\7\1\10\1\14\1\16\2\0"+
        "\1\32\1\24\1\33\3\0\1\35\1\0"+
        "\1\36";

    private static final int[] ROW_OFFSETS = unpackOffsets();

    public static final int IN_NAME = 2;

    public static final int IN_STRING = 4;

    public static final int IN_CHAR = 6;

    private static final String ROW_OFFSETS_PACKED =
        "\0\0\0\33\0\66\0\121\0\154\0\207"+
        "\0\242\0\154\0\275\0\330\0\363\0\u010e"+
        "\0\u0129\0\u0144\0\u015f\0\u017a\0\154\0\154"+
        "\0\154\0\154\0\u0195\0\u01b0\0\u01cb\0\154"+
        "\0\154\0\u01e6\0\154\0\u0201\0\u021c\0\u0237"+
        "\0\154\0\154\0\u0252\0\u026d\0\330\0\154"+
        "\0\154\0\154\0\154\0\154\0\154\0\u0288"+
        "\0\u02a3\0\154\0\154\0\u02be\0\u02be\0\u02d9"+
        "\0\u02f4\0\154\0\u030f\0\154";

    private static final int[] TRANSITIONS = unpackTransitions();

    public void pushBack( int number ) {
        if( number > getMatchedLength() )
            throwInternalError(ZZ_PUSHBACK_2BIG);
        markedPos -= number;
    }

    private int returnToken(int code) {
        tokenHolder.lastToken = new Token(code,column);
        return code;
    }

    private int returnValueToken(int code,Object value) {
        tokenHolder.lastToken = new Token(code,column);
        tokenHolder.lastToken.info = new TypedValue(code,value,getMatchedText());
        return code;
    }

    private int lineNumber;

    public int getLine()  {
        return lineNumber;
    }

    private int column;

    public int getColumn() {
        return column;
    }

    private void throwInternalError(int code)  {
        String message;
        try {
            message = ERROR_MESSAGES[code];
        } catch( ArrayIndexOutOfBoundsException e ) {
            message = ERROR_MESSAGES[ZZ_UNKNOWN_ERROR];
        }
        throw new Error(message);
    }

    FilterTokenizer( InputStream istrm ) {
		this( new InputStreamReader( istrm ) );
	}

    private boolean freshStart = true;

    private static char[] unpackCharClasses( String packed ) {
        char[] map = new char[0x10000];
        int i = 0;
        int j = 0;
        while( i < 92 ) {
            int  count = packed.charAt( i++ );
            char value = packed.charAt( i++ );
            do map[j++] = value; while( --count > 0 );
        }
        return map;
    }

    private boolean fillBuffer() throws IOException{
        if( startRead > 0 ) {
        System.arraycopy( buffer, startRead,
                         buffer, 0,
                         endRead-startRead );
        endRead -= startRead;
        currentPos -= startRead;
        markedPos -= startRead;
        startRead = 0;
        }
        if( currentPos >= buffer.length ) {
            char newBuffer[] = new char[currentPos * 2];
            System.arraycopy( buffer, 0, newBuffer, 0, buffer.length );
            buffer = newBuffer;
        }
        int numRead = reader.read( buffer, endRead,
                                              buffer.length-endRead );
        if( numRead > 0 ) {
            endRead += numRead;
            return false;
        }
        if( numRead == 0 ) {
            int c = reader.read();
            if( c == -1 ) {
                return true;
            } else {
                buffer[endRead++] = (char) c;
                return false;
            }
    	}
        return true;
    }

    public final void closeInput() throws IOException {
        atEof = true;
        endRead = startRead;
        if( reader != null ) {
          reader.close();
        }
    }

    public final int getState() {
        return lexicalState;
    }

    public final char getCharAt(int i) {
        return buffer[startRead+i];
    }

    private int startRead;

    private boolean atEof;

    private static final String TRANSITIONS_PACKED =
        "\1\5\1\6\1\7\1\10\1\11\1\12"+
        "\1\5\1\13\1\14\1\15\1\16\1\17"+
        "\1\20\1\21\1\22\1\23\1\24\1\25"+
        "\3\5\1\26\4\5\1\6\1\27\1\30"+
        "\1\27\1\31\3\27\12\30\11\27\1\30"+
        "\17\32\1\33\11\32\1\34\1\35\20\36"+
        "\1\37\11\36\1\40\34\0\1\6\30\0"+
        "\1\6\2\0\1\7\2\0\1\41\1\42"+
        "\15\0\1\42\10\0\1\7\2\0\1\43"+
        "\27\0\1\41\37\0\1\44\33\0\1\45"+
        "\34\0\1\46\32\0\1\47\32\0\1\50"+
        "\1\0\1\46\30\0\1\51\42\0\1\52"+
        "\36\0\1\53\4\0\1\27\1\0\1\27"+
        "\1\0\3\27\12\0\11\27\1\0\17\32"+
        "\1\0\11\32\2\0\31\54\1\55\1\54"+
        "\32\0\1\35\20\36\1\0\11\36\3\0"+
        "\1\41\3\0\1\42\15\0\1\42\10\0"+
        "\1\56\1\0\1\57\51\0\1\60\36\0"+
        "\1\61\5\0\1\56\54\0\1\62\36\0"+
        "\1\63\26\0\1\64\6\0";

    private int currentPos;

    public final int getMatchedLength() {
        return markedPos-startRead;
    }

    private FilterParser tokenHolder;

    private char[] buffer = new char[ZZ_BUFFERSIZE];

    public FilterTokenizer( Reader in, FilterParser token_helper ) {
        this(in);
        tokenHolder = token_helper;
    }

    private boolean closed;

    private void closeOnce() throws IOException {
        if( closed != true ) {
            closed = true;
            closeInput();
        }
    }

    private static final String STATE_FLAGS_PACKED =
        "\4\0\1\11\2\1\1\11\10\1\4\11"+
        "\3\1\2\11\1\1\1\11\3\1\2\11"+
        "\1\1\2\0\6\11\2\0\2\11\1\1"+
        "\3\0\1\11\1\0\1\11";

    private int markedPos;

    private int spareCounter;

    private int lexicalState = INITIAL;

    public int nextToken() throws IOException {
        int zz_input;
        int zz_action;
        int zz_currentPosL;
        int zz_markedPosL;
        int zz_endReadL = endRead;
        char[] zz_bufferL = buffer;
        char[] zz_cmapL = CHAR_CLASS_MAP;
        int [] zz_transL = TRANSITIONS;
        int [] zz_rowMapL = ROW_OFFSETS;
        int [] zz_attrL = STATE_FLAGS;

        while( true ) {
            zz_markedPosL = markedPos;

            // count lines and columns of the previous match
            boolean afterCarriageReturn = false;
            for (zz_currentPosL = startRead; zz_currentPosL < zz_markedPosL; zz_currentPosL++) {
                switch (zz_bufferL[zz_currentPosL]) {
                    case '\n':
                        if (afterCarriageReturn) {
                            afterCarriageReturn = false;
                            break;
                        }
                        lineNumber++;
                        column = 0;
                        break;
                    case '\u000B':
                    case '\u000C':
                    case '\u0085':
                    case '\u2028':
                    case '\u2029':
                        lineNumber++;
                        column = 0;
                        afterCarriageReturn = false;
                        break;
                    case '\r':
                        lineNumber++;
                        column = 0;
                        afterCarriageReturn = true;
                        break;
                    default:
                        afterCarriageReturn = false;
                        column++;
                        break;
                }
            }

            // a "\r\n" pair counts as a single line break
            if (afterCarriageReturn) {
                boolean zz_peek;
                if (zz_markedPosL < zz_endReadL)
                    zz_peek = zz_bufferL[zz_markedPosL] == '\n';
                else if (atEof)
                    zz_peek = false;
                else {
                    boolean eof = fillBuffer();
                    zz_endReadL = endRead;
                    zz_markedPosL = markedPos;
                    zz_bufferL = buffer;
                    if (eof)
                        zz_peek = false;
                    else
                        zz_peek = zz_bufferL[zz_markedPosL] == '\n';
                }
                if (zz_peek) lineNumber--;
            }

            zz_action = -1;

            zz_currentPosL = startRead = currentPos = zz_markedPosL;
            currentState = STATE_GROUP[lexicalState];

            zz_forAction: {
                while (true) {

                    if (zz_currentPosL < zz_endReadL)
                        zz_input = zz_bufferL[zz_currentPosL++];
                    else if (atEof) {
                        zz_input = EOF;
                        break;
                    }
                    else {
                        // store back cached positions
                        currentPos  = zz_currentPosL;
                        markedPos   = zz_markedPosL;
                        boolean eof = fillBuffer();
                        // get translated positions and possibly new buffer
                        zz_currentPosL  = currentPos;
                        zz_markedPosL   = markedPos;
                        zz_bufferL      = buffer;
                        zz_endReadL     = endRead;
                        if (eof) {
                            zz_input = EOF;
                            break;
                        }
                        else {
                            zz_input = zz_bufferL[zz_currentPosL++];
                        }
                    }
                    int zz_next = zz_transL[ zz_rowMapL[currentState] + zz_cmapL[zz_input] ];
                    if (zz_next == -1) break zz_forAction;
                    currentState = zz_next;

                    int zz_attributes = zz_attrL[currentState];
                    if ( (zz_attributes & 1) == 1 ) {
                        zz_action = currentState;
                        zz_markedPosL = zz_currentPosL;
                        if ( (zz_attributes & 8) == 8 ) break zz_forAction;
                    }

                }
            }

            // store back cached position
            markedPos = zz_markedPosL;

            switch (zz_action < 0 ? zz_action : ACCEPT_ACTIONS[zz_action]) {
                case 1:
                    {
                  setState(IN_NAME);
                  textBuffer.setLength(0);
                  textBuffer.append( getMatchedText() );
                }
                    break;
                case 2:
                    {
                  return returnValueToken( 269, NumberParser.parseDouble( getMatchedText() ) );
                }
                case 3:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                    break;
                case 4:
                    {
                  return returnToken( 257 );
                }
                case 5:
                    {
                  return returnToken( 258 );
                }
                case 6:
                    {
                  return returnToken( 259 );
                }
                case 7:
                    {
                  return returnToken( 263 );
                }
                case 8:
                    {
                  return returnToken( 262 );
                }
                case 9:
                    {
                  return returnToken( 260 );
                }
                case 10:
                    {
                  return returnToken( 261 );
                }
                case 11:
                    {
                  return returnToken( 264 );
                }
                case 12:
                    {
                  return returnToken( 265 );
                }
                case 13:
                    {
                  return returnToken( 266 );
                }
                case 14:
                    {
                  return returnToken( 267 );
                }
                case 15:
                    {
                  setState(IN_STRING);
                  textBuffer.setLength(0);
                }
                    break;
                case 16:
                    {
                  setState(IN_CHAR);
                  textBuffer.setLength( 0 );
                }
                    break;
                case 17:
                    {
                    textBuffer.append( getMatchedText() );
                }
                    break;
                case 18:
                    {
                  setState(INITIAL);
                  pushBack(1);
                  int keyword = NumberParser.lookupKeyword( textBuffer.toString() );
                  if( keyword != -1 ) return returnToken( keyword );
                  return returnValueToken( 270, textBuffer.toString() );
                }
                case 19:
                    {
                  setState(INITIAL);
                  pushBack(1);
                  return returnValueToken( 270, textBuffer.toString() );
                }
                case 20:
                    {
                    textBuffer.append('\\');
                }
                    break;
                case 21:
                    {
                  throw new FilterParseException( NdStrings.format( "IllegalCharacter", getMatchedText() ) );
                }
                case 22:
                    {
                      setState(INITIAL);
                      return returnValueToken(270,textBuffer.toString());
                }
                case 23:
                    {
                  throw new FilterParseException( NdStrings.get("UnterminatedCharLiteral") );
                }
                case 24:
                    {
                  setState(INITIAL);
                  int rc = 0;
                  String value = textBuffer.toString();
                  try {
                    rc = returnValueToken(273,NumberParser.parseIntegerLiteral(value));
                  } catch( Throwable doh ) {}
                  if( rc == 0 ) {
                    try {
                      rc = returnValueToken(271,NumberParser.parseLongLiteral(value));
                     } catch( Throwable doh ) {}
                  }
                  if( rc == 0 ) {
                    try {
                       rc = returnValueToken(272,NumberParser.parseFloatLiteral(value));
                      } catch( Throwable doh ) {}
                  }
                  if( rc == 0 ) {
                    try {
                       rc = returnValueToken(274,NumberParser.parseDoubleLiteral(value));
                      } catch( Throwable doh ) {}
                  }
                  if( rc == 0 ) {
                    try {
                      rc = returnValueToken(275,NumberParser.parseCharLiteral(value));
                     } catch( Throwable doh ) {}
                  }
                  if( rc == 0 ) {
                    throw new FilterParseException( NdStrings.get("InvalidCharconstant") );
                  }
                  return rc;
                }
                case 25:
                    {
                  return returnValueToken( 268, NumberParser.parseDouble( getMatchedText() ) );
                }
                case 26:
                    {
                  throw new FilterParseException( NdStrings.format( "IllegalEscapeSequence", getMatchedText() ) );
                }
                case 27:
                    {
                  return returnValueToken( 269, NumberParser.parseDouble( getMatchedText() ) );
                }
                case 28:
                    {
                    textBuffer.append( ' ' );
                }
                    break;
                case 29:
                    {
                  return returnValueToken(276, new Boolean( true ));
                }
                case 30:
                    {
                  return returnValueToken(276, new Boolean( false ));
                }
                default:
                    if (zz_input == EOF && startRead == currentPos) {
                    atEof = true;
                    closeOnce();
                        switch (lexicalState) {
                            case IN_NAME:
                        {
                              setState(INITIAL);
                          return returnValueToken(270,textBuffer.toString());
                        }
                            case IN_STRING:
                        {
                                throw new FilterParseException( NdStrings.get("UnterminatedStringLiteral") );
                        }
                            case 54:
                            case 55:
                                continue;
                            default:
                                return 0;
                    }
                    }
                    throwInternalError(ZZ_NO_MATCH);
                    break;
            }
        }
    }

    public final void reset( Reader in ) {
        reader = in;
        freshStart = true;
        atEof = false;
        closed = false;
        startRead = 0;
        endRead = 0;
        markedPos = 0;
        currentPos = 0;
        column  = 0;
        spareCounter = 0;
        lineNumber = 0;
        lexicalState = INITIAL;
    }

    private int currentState;

    private static int[] unpackTransitions() {
        int[] result = new int[868];
        unpackDecrementRuns( TRANSITIONS_PACKED, 0, result );
        return result;
    }

    public final void setState(int newState) {
        lexicalState = newState;
    }

    private static final String[] ERROR_MESSAGES = {
        "Unkown internal scanner error",
            "Error: could not match input",
            "Error: pushback value was too large"
        };

    private static final int ZZ_PUSHBACK_2BIG = 2;

    FilterTokenizer( Reader in ) {
        reader = in;
    }

    private int endRead;

    // values are stored incremented by one
    private static int unpackDecrementRuns( String packed, int offset,
                                              int [] result ) {
        int i = 0;
        int j = offset;
        int l = packed.length();
        while( i < l ) {
            int count = packed.charAt( i++ );
            int value = packed.charAt( i++ );
            value--;
        do result[j++] = value; while( --count > 0 );
        }
        return j;
    }

    StringBuffer textBuffer = new StringBuffer();

    private static final int[] STATE_FLAGS = unpackStateFlags();

    private Reader reader;

    private static final int[] STATE_GROUP = { 0, 0, 1, 1, 2, 2, 3, 3 };

    private static int[] unpackOffsets() {
        int[] result = new int[53];
        unpackWordPairs( ROW_OFFSETS_PACKED, 0, result );
        return result;
    }

    private static int[] unpackStateFlags() {
        int[] result = new int[53];
        unpackFlagRuns( STATE_FLAGS_PACKED, 0, result );
        return result;
    }

    private static int unpackWordPairs( String packed, int offset,
                                          int [] result ) {
        int i = 0;
        int j = offset;
        int l = packed.length();
        while( i < l ) {
            int highhalf = packed.charAt( i++ ) << 16;
            result[j++] = highhalf | packed.charAt( i++ );
        }
        return j;
    }

    private static int unpackFlagRuns( String packed, int offset,
                                       int [] result ) {
        int i = 0;
        int j = offset;
        int l = packed.length();
        while( i < l ) {
            int count = packed.charAt( i++ );
            char value = packed.charAt( i++ );
        do result[j++] = value; while( --count > 0 );
        }
        return j;
    }

    private static final int ZZ_BUFFERSIZE = 16384;

    private static int unpackActionRuns( String packed, int offset,
                                         int [] result ) {
        int i = 0;
        int j = offset;
        int l = packed.length();
        while( i < l ) {
            int  count = packed.charAt( i++ );
            char value = packed.charAt( i++ );
            do result[j++] = value; while( --count > 0 );
        }
        return j;
    }

    public final String getMatchedText() {
        return new String( buffer, startRead, markedPos - startRead );
    }

    private static final int ZZ_UNKNOWN_ERROR = 0;

    private static int[] unpackActions() {
        int[] result = new int[53];
        unpackActionRuns( ACTION_PACKED, 0, result );
        return result;
    }

    private static final int ZZ_NO_MATCH = 1;

}
