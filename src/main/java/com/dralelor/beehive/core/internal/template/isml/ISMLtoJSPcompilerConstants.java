/*
 * Defines the integer codes shared by the ISML to JSP compiler: token kinds from 0 to 202, lexical
 * states from 0 to 9, and tokenImage, the display text for each kind. A kind's value is its index
 * into tokenImage, so tokenImage[ISIF] is "\"<ISIF\"" and tokenImage[EXP_STOP] is "\"#\"". An
 * image in double quotes is the exact text matched, and an image in angle brackets names a
 * pattern. Classes that implement this interface can use all of these names without qualifying
 * them.
 */
package com.dralelor.beehive.core.internal.template.isml;

/**
 * Token kinds, lexical states and token images used by the ISML to JSP
 * compiler.
 */
public interface ISMLtoJSPcompilerConstants {

	/** End of File. */
	public static final int EOF = 0;
	
	 /** tokens  */
    int INC_TAG = 1;
    /**
     * Kinds 1 to 42 mark tags and markers found in ordinary template text.
     */
    int JSP_TAG = 2;
    /**
     * The image "<BEAN" has no closing bracket, because attributes follow it. Images such as
     * "<ISSCRIPT>" or "<ISREPLACE/>" include the bracket and are matched whole.
     */
    int BEAN_TAG = 3;
    int SERVLET_TAG = 4;
    int ISCOMMENT = 5;
    int LOSTCOMMENT_END = 6;
    int ISSCRIPT = 7;
    /**
     * Has the same image "</ISSCRIPT>" as ISSCRIPT_END (56), but it is a separate kind. A parser
     * must compare kinds, not images.
     */
    int LOSTISSCRIPT_END = 8;
    int ISBREAK = 9;
    int ISCONTINUE = 10;
    int ISCACHE = 11;
    int ISCACHEKEY = 12;
    int ISCONTENT = 13;
    int ISCOOKIE = 14;
    int ISELSE = 15;
    int ISELSIF = 16;
    int ISIF = 17;
    /**
     * Each closing kind (ISIF_END, ISLOOP_END, ISDECORATE_END, ISOBJECT_END, ISX_END) has its own
     * value, different from its opener.
     */
    int ISIF_END = 18;
    int ISINCLUDE = 19;
    int ISSLOT = 20;
    int ISLOOP = 21;
    int ISLOOP_END = 22;
    int ISDECORATE = 23; 
    int ISDECORATE_END = 24;
    int ISREPLACE = 25;
    int ISMODULE = 26;
    int ISNEXT = 27;
    int ISPRINT = 28;
    int ISREDIRECT = 29;
    int ISSELECT = 30;
    int ISSET = 31;
    int ISREMOVE = 32;
    int ISSTATUS = 33;
    int ISOBJECT = 34;
    int ISOBJECT_END = 35;
    int ISACTIVEDATAHEAD = 36;
    int ISACTIVEDATACONTEXT = 37;
    /**
     * The image is "</BODY>", a plain HTML closing tag and not an IS tag.
     */
    int BODY_END = 38;
    int ISANALYTICSOFF = 39;
    int ISCOMPONENT = 40;
    int ISX = 41;
    int ISX_END = 42;
    /**
     * The text "#" is the image of four kinds: IS_EXPRESSION (43), CUST_EXPR (71), ATT_EXPR (130)
     * and EXP_STOP (191). The kind reported depends on the lexical state in which "#" is read.
     */
    int IS_EXPRESSION = 43;
    int IS_EXP_PREVIEW = 44;
    int SCRIPT_EXPRESSION = 45;
    /**
     * The seven NO_EXPRESSION kinds are named patterns with no literal image, so their matched
     * text has to be read from the token itself.
     */
    int NO_EXPRESSION_1 = 46;
    int NO_EXPRESSION_2 = 47;
    int NO_EXPRESSION_3 = 48;
    int NO_EXPRESSION_4 = 49;
    int NO_EXPRESSION_5 = 50;
    int NO_EXPRESSION_6 = 51;
    int NO_EXPRESSION_7 = 52;
    /**
     * Kinds 53 to 61 cover the text inside comments, script, bean and servlet blocks, together
     * with the end tags that close those blocks.
     */
    int CONTENT = 53;
    int COMMENT_CONTENT = 54;
    int ISCOMMENT_END = 55;
    int ISSCRIPT_END = 56;
    int ISSCRIPT_CONTENT = 57;
    int BEAN_CONTENT = 58;
    int BEAN_ETAG = 59;
    int SERVLET_CONTENT = 60;
    int SERVLET_ETAG = 61;
    /**
     * Kinds 62 to 71 are the attribute tokens of custom tags. They follow the same name, script
     * expression, value, space, "=", quote and "#" layout as the IS tag attributes at 72 to 130.
     */
    int CUST_ATT_NAME = 62;
    int CUST_ATT_SCRIPT_EXP1 = 63;
    int CUST_ATT_SCRIPT_EXP2 = 64;
    int CUST_ATT_VALUE1 = 65;
    int CUST_ATT_VALUE2 = 66;
    int CUST_SPACE = 67;
    /**
     * Has the same image "=" as ASSIGN (127). The same is true of the quote at 70 and 129.
     */
    int CUST_ASSIGN = 68;
    int CUST_END = 69;
    int CUST_QUOTE = 70;
    int CUST_EXPR = 71;
    /**
     * Kinds 72 to 121 are attribute names of IS tags. Each is a named pattern, so the image shows
     * no spelling.
     */
    int ATT_ATTRIBUTE = 72;
    int ATT_CHARSET = 73;
    int ATT_COMMENT = 74;
    int ATT_COMPACT = 75;
    int ATT_CONDITION = 76;
    int ATT_DESCRIPTION = 77;
    int ATT_DOMAIN = 78;
    int ATT_HOUR = 79;
    int ATT_LOCATION = 80;
    int ATT_KEYWORD = 81;  
    int ATT_MAXAGE = 82;
    int ATT_MINUTE = 83;
    int ATT_NAME = 84;
    int ATT_PADDING = 85;
    int ATT_PASSWORD = 86;
    int ATT_PATH = 87; 
    int ATT_PERSONALIZED = 88;
    int ATT_VARYBY = 89;
    int ATT_TEMPLATE = 90;
    int ATT_SF_TOOLKIT = 91;
    int ATT_TYPE = 92;
    int ATT_URL = 93;
    int ATT_USERNAME = 94;
    int ATT_VALUE = 95;
    int ATT_VERSION = 96;
    int ATT_ITEMS = 97;
    int ATT_ITERATOR = 98;
    int ATT_BEGIN = 99;
    int ATT_END = 100;
    int ATT_STEP = 101;
    int ATT_ID = 102;
    int ATT_CONTEXT = 103;
    int ATT_CONTEXT_OBJECT = 104;
    int ATT_PREVIEW_URL = 105;
    int ATT_OBJECT = 106;
    int ATT_CATEGORY = 107;
    int ATT_VIEW = 108;
    int ATT_ALIAS = 109;
    int ATT_ENCODE = 110;
    int ATT_FORMAT = 111;
    int ATT_MODE = 112;
    int ATT_PERMANENT = 113;
    int ATT_PREVIEW = 114;
    int ATT_SECURE = 115;
    int ATT_SESSION = 116;
    int ATT_STYLE = 117;
    int ATT_TIMEZONE = 118;
    int ATT_SCOPE = 119;
    int ATT_STATUS = 120;
    int ATT_VAR = 121;
    /**
     * A script expression and a plain value each come in two kinds, numbered 1 and 2.
     */
    int ATT_SCRIPT_EXP1 = 122;
    int ATT_SCRIPT_EXP2 = 123;
    int ATT_VALUE1 = 124;
    int ATT_VALUE2 = 125;
    int TAG_SPACE = 126;
    int ASSIGN = 127;
    int END_TAG = 128;
    int QUOTE = 129;
    int ATT_EXPR = 130;
    /**
     * VALUE_Q and VALUE_N follow ATT_EXPR and come before the expression operators.
     */
    int VALUE_Q = 131;
    int VALUE_N = 132;
    /**
     * Kinds 133 to 150 are expression operators with literal images, such as "(" for BRACKET_OPEN
     * and "+" for ADD.
     */
    int BRACKET_OPEN = 133;
    int BRACKET_CLOSE = 134;
    int ADD = 135;
    int SUB = 136;
    int MUL = 137;
    int DIV = 138;
    /**
     * The image of I_EG is "==". The image of CAT is ".", which is a dot and not a plus sign.
     */
    int I_EG = 139;
    int I_NE = 140;
    int I_GE = 141;
    int I_LE = 142;
    int I_GT = 143;
    int I_LT = 144;
    int CAT = 145;
    int EQ = 146;
    int NE = 147;
    /**
     * Word operators such as AND and OR have uppercase literal images ("AND", "OR", "NOT").
     */
    int AND = 148;
    int OR = 149;
    int NOT = 150;
    /**
     * F1 is a named pattern. F2 to F43 have literal images that are function names, for example F2
     * is "isSSSenabled" and F43 is "stringToJson".
     */
    int F1 = 151;
    int F2 = 152;
    int F3 = 153;
    int F4 = 154;
    int F5 = 155;
    int F6 = 156;
    int F7 = 157;
    int F8 = 158;
    int F9 = 159;
    int F10 = 160;
    int F11 = 161;
    int F12 = 162;
    int F13 = 163;
    int F14 = 164;
    int F15 = 165;
    int F16 = 166;
    int F17 = 167;
    int F18 = 168;
    int F19 = 169;
    int F20 = 170;
    int F21 = 171;
    /**
     * The names jump from F21 to F25, but the values stay consecutive: F21 is 171 and F25 is 172.
     * So F25's image is "sessionlessURL", at index 172.
     */
    int F25 = 172;
    int F26 = 173;
    int F27 = 174;
    int F28 = 175;
    int F29 = 176;
    int F30 = 177;
    int F31 = 178;
    int F32 = 179;
    int F33 = 180;
    int F34 = 181;
    int F35 = 182;
    int F36 = 183;
    int F37 = 184;
    int F38 = 185;
    int F39 = 186;
    int F40 = 187;
    int F41 = 188;
    int F42 = 189;
    int F43 = 190;
    /**
     * Has the image "#", the same text as IS_EXPRESSION.
     */
    int EXP_STOP = 191;
    int STRING_SINGLEQUOTED = 192;
    int STRING_DOUBLEQUOTED = 193;
    /**
     * Kinds 192 to 194 are literal values in expressions: two quoted string forms and a number.
     */
    int DOUBLE = 194;
    int COLON = 195;
    int COMMA = 196;
    int VARNAME = 197;
    /**
     * Kinds 198 to 201 have the images " ", "\t", "\n" and "\r" but no named constant. ALL is
     * therefore 202, the last index of tokenImage.
     */
    int ALL = 202;
    /** Lexical states. */
    int DEFAULT = 0;
    /**
     * Lexical states are numbered apart from token kinds. COMMENT (state 1) and INC_TAG (kind 1)
     * share a value but mean different things, as do DEFAULT and EOF at 0.
     */
    int COMMENT = 1;
    int ISSCRIPT_TAG = 2;
    int BEAN = 3;
    int SERVLET = 4;
    int CUST_TAG = 5;
    int IS_TAG = 6;
    int ATTVALUE = 7;
    int EXPRESSION = 8;
    /**
     * SKIPPER is the highest state, 9. A state number should only be compared with other state
     * numbers, never with token kinds.
     */
    int SKIPPER = 9;

    /** Literal token values. */
    String[] tokenImage = {
        "<EOF>",
        "<INC_TAG>",
        "<JSP_TAG>",
        "\"<BEAN\"",
        "\"<SERVLET\"",
        "<ISCOMMENT>",
        "<LOSTCOMMENT_END>",
        "\"<ISSCRIPT>\"",
        "\"</ISSCRIPT>\"",
        "<ISBREAK>",
        "<ISCONTINUE>",
        "\"<ISCACHE\"",
        "\"<ISCACHEKEY\"",
        "\"<ISCONTENT\"",
        "\"<ISCOOKIE\"",
        "<ISELSE>",
        "<ISELSIF>",
        "\"<ISIF\"",
        "\"</ISIF>\"",
        "\"<ISINCLUDE\"",
        "\"<ISSLOT\"",
        "\"<ISLOOP\"",
        "\"</ISLOOP>\"",
        "\"<ISDECORATE\"",
        "\"</ISDECORATE>\"",
        "\"<ISREPLACE/>\"",
        "\"<ISMODULE\"",
        "<ISNEXT>",
        "\"<ISPRINT\"",
        "\"<ISREDIRECT\"",
        "\"<ISSELECT\"",
        "\"<ISSET\"",
        "\"<ISREMOVE\"",
        "\"<ISSTATUS\"",
        "\"<ISOBJECT\"",
        "\"</ISOBJECT>\"",
        "<ISACTIVEDATAHEAD>",
        "\"<ISACTIVEDATACONTEXT\"", 
		"\"</BODY>\"",
        "<ISANALYTICSOFF>",
        "\"<ISCOMPONENT\"",
        "<ISX>",
        "<ISX_END>",
        "\"#\"", 
        "<IS_EXP_PREVIEW>",
		"<SCRIPT_EXPRESSION>",
        "<NO_EXPRESSION_1>",
        "<NO_EXPRESSION_2>",
        "<NO_EXPRESSION_3>",
        "<NO_EXPRESSION_4>",
        "<NO_EXPRESSION_5>",
        "<NO_EXPRESSION_6>",
        "<NO_EXPRESSION_7>",
        "<CONTENT>",
        "<COMMENT_CONTENT>",
        "<ISCOMMENT_END>",
        "\"</ISSCRIPT>\"",
        "<ISSCRIPT_CONTENT>",
        "<BEAN_CONTENT>",
        "\"</BEAN>\"",
        "<SERVLET_CONTENT>",
        "\"</SERVLET>\"",
        "<CUST_ATT_NAME>",
        "<CUST_ATT_SCRIPT_EXP1>",
        "<CUST_ATT_SCRIPT_EXP2>",
        "<CUST_ATT_VALUE1>",
        "<CUST_ATT_VALUE2>",
        "<CUST_SPACE>",
        "\"=\"",
        "<CUST_END>",
        "\"\\\"\"",
        "\"#\"",
        "<ATT_ATTRIBUTE>",
        "<ATT_CHARSET>",
        "<ATT_COMMENT>",
        "<ATT_COMPACT>",
        "<ATT_CONDITION>",
        "<ATT_DESCRIPTION>",
        "<ATT_DOMAIN>",
        "<ATT_HOUR>",
        "<ATT_LOCATION>",
        "<ATT_KEYWORD>",
        "<ATT_MAXAGE>",
        "<ATT_MINUTE>",
        "<ATT_NAME>",
        "<ATT_PADDING>",
        "<ATT_PASSWORD>",
        "<ATT_PATH>",
        "<ATT_PERSONALIZED>",
        "<ATT_VARYBY>",
        "<ATT_TEMPLATE>",
        "<ATT_SF_TOOLKIT>",
        "<ATT_TYPE>",
        "<ATT_URL>",
        "<ATT_USERNAME>",
        "<ATT_VALUE>",
        "<ATT_VERSION>",
        "<ATT_ITEMS>",
        "<ATT_ITERATOR>",
        "<ATT_BEGIN>",
        "<ATT_END>",
        "<ATT_STEP>",
        "<ATT_ID>",
        "<ATT_CONTEXT>",
        "<ATT_CONTEXT_OBJECT>",
        "<ATT_PREVIEW_URL>",
        "<ATT_OBJECT>",
        "<ATT_CATEGORY>",
        "<ATT_VIEW>",
        "<ATT_ALIAS>",
        "<ATT_ENCODE>",
        "<ATT_FORMAT>",
        "<ATT_MODE>",
        "<ATT_PERMANENT>",
        "<ATT_PREVIEW>",
        "<ATT_SECURE>",
        "<ATT_SESSION>",
        "<ATT_STYLE>",
        "<ATT_TIMEZONE>",
        "<ATT_SCOPE>",
        "<ATT_STATUS>",
        "<ATT_VAR>",
        "<ATT_SCRIPT_EXP1>",
        "<ATT_SCRIPT_EXP2>",
        "<ATT_VALUE1>",
        "<ATT_VALUE2>",
        "<TAG_SPACE>",
        "\"=\"",
        "<END_TAG>",
        "\"\\\"\"",
        "\"#\"",
        "<VALUE_Q>",
        "<VALUE_N>",
        "\"(\"",
        "\")\"",
        "\"+\"",
        "\"-\"",
        "\"*\"",
        "\"/\"",
        "\"==\"",
        "\"!=\"",
        "\">=\"",
        "\"<=\"",
        "\">\"",
        "\"<\"",
        "\".\"",
        "\"EQ\"",
        "\"NE\"",
        "\"AND\"",
        "\"OR\"",
        "\"NOT\"",
        "<F1>",
        "\"isSSSenabled\"",
        "\"getHeader\"",
        "\"getValue\"",
        "\"URL\"",
        "\"URLEx\"",
        "\"Action\"",
        "\"Parameter\"",
        "\"WebRoot\"",
        "\"isDefined\"",
        "\"stringToHtml\"",
        "\"pad\"",
        "\"stringToXml\"",
        "\"trim\"",
        "\"lcase\"",
        "\"ucase\"",
        "\"len\"",
        "\"val\"",
        "\"getCookie\"",
        "\"Servlet\"",
        "\"ContentURL\"",
        "\"sessionlessURL\"",
        "\"sessionlessURLEx\"",
        "\"garble\"",
        "\"truncate\"",
        "\"AbsURL\"",
        "\"HttpURL\"",
        "\"HttpsURL\"",
        "\"AbsWebRoot\"",
        "\"HttpWebRoot\"",
        "\"HttpsWebRoot\"",
        "\"AbsContentURL\"",
        "\"HttpContentURL\"",
        "\"HttpsContentURL\"",
        "\"toString\"",
        "\"Msg\"",
        "\"ContinueURL\"",
        "\"HttpContinueURL\"",
        "\"HttpsContinueURL\"",
        "\"stringToJson\"",
        "\"#\"",
        "<STRING_SINGLEQUOTED>",
        "<STRING_DOUBLEQUOTED>",
        "<DOUBLE>",
        "\":\"",
        "\",\"",
        "<VARNAME>",
        "\" \"",
        "\"\\t\"",
        "\"\\n\"",
        "\"\\r\"",
        "<ALL>"
    };

   
}
