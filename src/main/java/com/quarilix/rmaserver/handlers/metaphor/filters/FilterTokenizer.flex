/*
 * Scanner spec of FilterTokenizer: the tokens of a decision table filter expression (names and the
 * and/or/not keywords, numbers, strings, character literals, operators, parentheses), with the token
 * codes 257-276 that FilterParser reads. The tables of FilterTokenizer (CHAR_CLASS_PACKED, ACTION_PACKED,
 * ROW_OFFSETS_PACKED, TRANSITIONS_PACKED, STATE_FLAGS_PACKED) were made from this spec by JFlex 1.6.1
 * (de.jflex:jflex:1.6.1, run by hand: java -jar jflex-1.6.1.jar FilterTokenizer.flex; not part of the
 * build): each action is marked with the number of its case in FilterTokenizer.nextToken (/*An*\/), the
 * generated action numbers were renumbered to those cases, and the character map was cut to 0-0xFFFF
 * and written as the 46 runs FilterTokenizer unpacks.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

%%

%class FilterTokenizer
%int
%16bit
%line
%column
%state IN_NAME IN_STRING IN_CHAR

WS = [ \t\r\n\f]
NameStart = [^ \t\r\n\f()<>=!&|\"'\u0000-\u001f0-9]
NameChar = [^ \t\r\n\f()<>=!&|\"'\u0000-\u001f]
Digits = [0-9]+
Decimal = [+-]? ({Digits} "." [0-9]* | "." {Digits})
Exponent = [+-]? ({Digits} | {Digits} "." [0-9]* | "." {Digits}) [eE] [+-]? {Digits}

%%

<YYINITIAL> {
  {WS}+              { /*A3*/ }
  "&&" | "&"         { /*A4*/ return returnToken( 257 ); }
  "||" | "|"         { /*A5*/ return returnToken( 258 ); }
  "!"                { /*A6*/ return returnToken( 259 ); }
  "!=" | "<>"        { /*A7*/ return returnToken( 263 ); }
  "=" | "=="         { /*A8*/ return returnToken( 262 ); }
  "("                { /*A9*/ return returnToken( 260 ); }
  ")"                { /*A10*/ return returnToken( 261 ); }
  "<"                { /*A11*/ return returnToken( 264 ); }
  "<="               { /*A12*/ return returnToken( 265 ); }
  ">"                { /*A13*/ return returnToken( 266 ); }
  ">="               { /*A14*/ return returnToken( 267 ); }
  \"                 { /*A15*/ yybegin(IN_STRING); textBuffer.setLength(0); }
  \'                 { /*A16*/ yybegin(IN_CHAR); textBuffer.setLength( 0 ); }
  [+-]? {Digits}     { /*A25*/ return returnValueToken( 268, NumberParser.parseDouble( yytext() ) ); }
  {Decimal}          { /*A2*/ return returnValueToken( 269, NumberParser.parseDouble( yytext() ) ); }
  {Exponent}         { /*A27*/ return returnValueToken( 269, NumberParser.parseDouble( yytext() ) ); }
  "true"             { /*A29*/ return returnValueToken(276, new Boolean( true )); }
  "false"            { /*A30*/ return returnValueToken(276, new Boolean( false )); }
  {NameStart}        { /*A1*/ yybegin(IN_NAME); textBuffer.setLength(0); textBuffer.append( yytext() ); }
  [^]                { /*A21*/ throw new FilterParseException( NdStrings.format( "IllegalCharacter", yytext() ) ); }
}

<IN_NAME> {
  {NameChar}+        { /*A17*/ textBuffer.append( yytext() ); }
  [ \t\r\n\f()<>=!&|\"']  { /*A18*/ yybegin(YYINITIAL); yypushback(1); int keyword = NumberParser.lookupKeyword( textBuffer.toString() ); if( keyword != -1 ) return returnToken( keyword ); return returnValueToken( 270, textBuffer.toString() ); }
  [^]                { /*A19*/ yybegin(YYINITIAL); yypushback(1); return returnValueToken( 270, textBuffer.toString() ); }
}

<IN_STRING> {
  [^\"\\\r\n]+       { /*A17*/ textBuffer.append( yytext() ); }
  \\                 { /*A26*/ throw new FilterParseException( NdStrings.format( "IllegalEscapeSequence", yytext() ) ); }
  "\\\\"             { /*A20*/ textBuffer.append('\\'); }
  \\ [^\\]           { /*A26*/ throw new FilterParseException( NdStrings.format( "IllegalEscapeSequence", yytext() ) ); }
  [\r\n]+            { /*A28*/ textBuffer.append( ' ' ); }
  \"                 { /*A22*/ yybegin(YYINITIAL); return returnValueToken(270,textBuffer.toString()); }
}

<IN_CHAR> {
  [^\'\r\n]+         { /*A17*/ textBuffer.append( yytext() ); }
  [\r\n]             { /*A23*/ throw new FilterParseException( NdStrings.get("UnterminatedCharLiteral") ); }
  \'                 { /*A24*/ yybegin(YYINITIAL);
                       int rc = 0;
                       String value = textBuffer.toString();
                       try { rc = returnValueToken(273,NumberParser.parseIntegerLiteral(value)); } catch( Throwable doh ) {}
                       if( rc == 0 ) { try { rc = returnValueToken(271,NumberParser.parseLongLiteral(value)); } catch( Throwable doh ) {} }
                       if( rc == 0 ) { try { rc = returnValueToken(272,NumberParser.parseFloatLiteral(value)); } catch( Throwable doh ) {} }
                       if( rc == 0 ) { try { rc = returnValueToken(274,NumberParser.parseDoubleLiteral(value)); } catch( Throwable doh ) {} }
                       if( rc == 0 ) { try { rc = returnValueToken(275,NumberParser.parseCharLiteral(value)); } catch( Throwable doh ) {} }
                       if( rc == 0 ) { throw new FilterParseException( NdStrings.get("InvalidCharconstant") ); }
                       return rc; }
}
