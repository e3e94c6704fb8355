package com.dralelor.beehive.core.internal.domain.query;

import com.dralelor.beehive.core.internal.domain.query.syntaxtree.BasicExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.BooleanLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.DateLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.DoubleLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.Identifier;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.LogicalExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.LongLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeChoice;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeListOptional;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeOptional;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeSequence;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeToken;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NullLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NumberLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.Parameter;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.QLExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.RelationalExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.RelationalValue;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.StringLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.UnaryLogicalExpression;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser of the object query language. Reads the query text from a reader and builds the syntax
 * tree the visitors of the package walk. The grammar, with the token kinds of
 * {@link QLParserConstants}:
 * <pre>
 * QLExpression           ::= ( LogicalExpression )? &lt;EOF&gt;
 * LogicalExpression      ::= UnaryLogicalExpression ( &lt;LOGICAL_OR&gt; UnaryLogicalExpression
 *                                                  | &lt;LOGICAL_AND&gt; UnaryLogicalExpression )*
 * UnaryLogicalExpression ::= &lt;LOGICAL_NOT&gt; BasicExpression | BasicExpression
 * BasicExpression        ::= &lt;LPAREN&gt; LogicalExpression &lt;RPAREN&gt; | RelationalExpression
 * RelationalExpression   ::= Identifier ( "=" | "!=" | "&lt;" | "&gt;" | "&lt;=" | "&gt;=" | "LIKE" | "ILIKE" ) RelationalValue
 * Identifier             ::= ( &lt;CUSTOM_PREFIX&gt; )? &lt;IDENTIFIER&gt;
 * RelationalValue        ::= ( &lt;MINUS&gt; )? NumberLiteral | StringLiteral | BooleanLiteral
 *                          | DateLiteral | Parameter | NullLiteral
 * Parameter              ::= &lt;LBRACE&gt; &lt;LONG_LITERAL&gt; &lt;RBRACE&gt;
 * NumberLiteral          ::= LongLiteral | DoubleLiteral
 * </pre>
 * Keywords (OR, AND, NOT, LIKE, ILIKE, TOLOWER, NULL, true, false) are matched ignoring case; the
 * custom attribute prefix is "custom.". Each choice node records the index of its alternative in
 * the order written above, which the visitors rely on.
 */
public class QLParser implements QLParserConstants
{
    /** Integer literal: decimal, hexadecimal or octal, with an optional long suffix. */
    private static final Pattern LONG_PATTERN = Pattern.compile(
        "(?:[1-9][0-9]*|0[xX][0-9a-fA-F]+|0[0-7]*)[lL]?");

    /** Floating point literal with optional exponent and type suffix. */
    private static final Pattern DOUBLE_PATTERN = Pattern.compile(
        "[0-9]+\\.[0-9]*(?:[eE][+-]?[0-9]+)?[fFdD]?"
        + "|\\.[0-9]+(?:[eE][+-]?[0-9]+)?[fFdD]?"
        + "|[0-9]+[eE][+-]?[0-9]+[fFdD]?"
        + "|[0-9]+(?:[eE][+-]?[0-9]+)?[fFdD]");

    /** Date with optional time (minutes, optionally seconds) and time zone letter. */
    private static final Pattern DATE_PATTERN = Pattern.compile(
        "[0-9]{4}-[0-9]{2}-[0-9]{2}(?:T[0-9]{2}:[0-9]{2}(?::[0-9]{2})?)?[ZIS]?");

    /** The prefix of custom attribute names. */
    private static final String CUSTOM_PREFIX_IMAGE = "custom.";

    /** The tokens of the query text, ending with the EOF token. */
    private final List<Token> tokens;

    /** Index of the next token to consume. */
    private int position = 0;

    /** The reader of the query text, read once on first use. */
    private Reader reader;

    /**
     * Creates a parser reading the whole query text from the given reader. The text is split into
     * tokens when the first production is called.
     *
     * @param stream
     *            the query text
     */
    public QLParser(Reader stream)
    {
        // Filled by tokenize() on the first production call and not changed after that.
        this.tokens = new ArrayList<Token>();
        this.reader = stream;
    }

    /**
     * QLExpression ::= ( LogicalExpression )? &lt;EOF&gt;
     *
     * @return the root of the syntax tree
     * @throws ParseException
     *             if the text is not a query of the language
     */
    public final QLExpression QLExpression() throws ParseException
    {
        // Reading happens here, so a failing reader surfaces as a ParseException from this call
        // rather than from the constructor.
        tokenize();
        final NodeOptional n0 = new NodeOptional();
        // Only tokens that can begin an expression start one; anything else must be EOF. Empty or
        // blank text gives an empty optional, and a stray token fails at consume(EOF).
        switch (nextKind())
        {
            case LOGICAL_NOT:
            case LPAREN:
            case CUSTOM_PREFIX:
            case IDENTIFIER:
                n0.addNode(LogicalExpression());
                break;
            default:
                break;
        }
        // Rejects trailing text, such as a second ')' after a complete expression.
        final NodeToken n1 = consume(EOF);
        return new QLExpression(n0, n1);
    }

    /**
     * LogicalExpression ::= UnaryLogicalExpression ( &lt;LOGICAL_OR&gt; UnaryLogicalExpression
     * | &lt;LOGICAL_AND&gt; UnaryLogicalExpression )*
     *
     * @return the expression node
     * @throws ParseException
     *             if an operand is malformed
     */
    private LogicalExpression LogicalExpression() throws ParseException
    {
        final UnaryLogicalExpression n0 = UnaryLogicalExpression();
        final NodeListOptional n1 = new NodeListOptional();
        while (nextKind() == LOGICAL_OR || nextKind() == LOGICAL_AND)
        {
            // Index 0 means OR and 1 means AND; visit(LogicalExpression) reads these indices.
            final int which = nextKind() == LOGICAL_OR ? 0 : 1;
            final NodeSequence seq = new NodeSequence();
            // Cannot fail, since the kind was just checked.
            seq.addNode(consume(nextKind()));
            seq.addNode(UnaryLogicalExpression());
            n1.addNode(new NodeChoice(seq, which));
        }
        return new LogicalExpression(n0, n1);
    }

    /**
     * UnaryLogicalExpression ::= &lt;LOGICAL_NOT&gt; BasicExpression | BasicExpression
     *
     * @return the expression node
     * @throws ParseException
     *             if the operand is malformed
     */
    private UnaryLogicalExpression UnaryLogicalExpression() throws ParseException
    {
        final NodeChoice n0;
        if (nextKind() == LOGICAL_NOT)
        {
            final NodeSequence seq = new NodeSequence();
            seq.addNode(consume(LOGICAL_NOT));
            seq.addNode(BasicExpression());
            // NOT applies only to a BasicExpression. "NOT NOT a = 1" fails, while "NOT (NOT a =
            // 1)" parses.
            n0 = new NodeChoice(seq, 0);
        }
        else
        {
            n0 = new NodeChoice(BasicExpression(), 1);
        }
        return new UnaryLogicalExpression(n0);
    }

    /**
     * BasicExpression ::= &lt;LPAREN&gt; LogicalExpression &lt;RPAREN&gt; | RelationalExpression
     *
     * @return the expression node
     * @throws ParseException
     *             if neither a parenthesis nor an attribute name comes next
     */
    private BasicExpression BasicExpression() throws ParseException
    {
        final NodeChoice n0;
        switch (nextKind())
        {
            case LPAREN:
                final NodeSequence seq = new NodeSequence();
                seq.addNode(consume(LPAREN));
                seq.addNode(LogicalExpression());
                seq.addNode(consume(RPAREN));
                n0 = new NodeChoice(seq, 0);
                break;
            case CUSTOM_PREFIX:
            case IDENTIFIER:
                n0 = new NodeChoice(RelationalExpression(), 1);
                break;
            default:
                throw unexpected(LPAREN, CUSTOM_PREFIX, IDENTIFIER);
        }
        return new BasicExpression(n0);
    }

    /**
     * RelationalExpression ::= Identifier ( "=" | "!=" | "&lt;" | "&gt;" | "&lt;=" | "&gt;=" | "LIKE" |
     * "ILIKE" ) RelationalValue
     *
     * @return the comparison node
     * @throws ParseException
     *             if the operator or the value is missing or malformed
     */
    private RelationalExpression RelationalExpression() throws ParseException
    {
        final Identifier n0 = Identifier();
        final int which;
        switch (nextKind())
        {
            // These indices must stay in step with the operator switch in
            // visit(RelationalExpression).
            case LOGICAL_EQUALS: which = 0; break;
            case LOGICAL_NOT_EQUALS: which = 1; break;
            case LOGICAL_LT: which = 2; break;
            case LOGICAL_GT: which = 3; break;
            case LOGICAL_LE: which = 4; break;
            case LOGICAL_GE: which = 5; break;
            case LOGICAL_LIKE: which = 6; break;
            case LOGICAL_ILIKE: which = 7; break;
            default:
                throw unexpected(LOGICAL_EQUALS, LOGICAL_NOT_EQUALS, LOGICAL_LT, LOGICAL_GT, LOGICAL_LE, LOGICAL_GE,
                                 LOGICAL_LIKE, LOGICAL_ILIKE);
        }
        final NodeSequence seq = new NodeSequence();
        // Cannot fail, since the switch above accepted the kind.
        seq.addNode(consume(nextKind()));
        seq.addNode(RelationalValue());
        return new RelationalExpression(n0, new NodeChoice(seq, which));
    }

    /**
     * Identifier ::= ( &lt;CUSTOM_PREFIX&gt; )? &lt;IDENTIFIER&gt;
     *
     * @return the attribute name node
     * @throws ParseException
     *             if no attribute name comes next
     */
    private Identifier Identifier() throws ParseException
    {
        final NodeOptional n0 = new NodeOptional();
        if (nextKind() == CUSTOM_PREFIX)
        {
            n0.addNode(consume(CUSTOM_PREFIX));
        }
        // A name spelled like a keyword, such as "like" or "custom.null", becomes the keyword
        // token and is rejected here.
        final NodeToken n1 = consume(IDENTIFIER);
        return new Identifier(n0, n1);
    }

    /**
     * RelationalValue ::= ( &lt;MINUS&gt; )? NumberLiteral | StringLiteral | BooleanLiteral | DateLiteral
     * | Parameter | NullLiteral
     *
     * @return the value node
     * @throws ParseException
     *             if no value comes next
     */
    private RelationalValue RelationalValue() throws ParseException
    {
        final NodeChoice n0;
        switch (nextKind())
        {
            case MINUS:
            case LONG_LITERAL:
            case DOUBLE_LITERAL:
                final NodeSequence seq = new NodeSequence();
                final NodeOptional sign = new NodeOptional();
                if (nextKind() == MINUS)
                {
                    // Whitespace may separate the sign from the number. A minus before any other
                    // value fails in NumberLiteral().
                    sign.addNode(consume(MINUS));
                }
                seq.addNode(sign);
                seq.addNode(NumberLiteral());
                n0 = new NodeChoice(seq, 0);
                break;
            case STRING_LITERAL:
                n0 = new NodeChoice(new StringLiteral(consume(STRING_LITERAL)), 1);
                break;
            case BOOLEAN_LITERAL:
                n0 = new NodeChoice(new BooleanLiteral(consume(BOOLEAN_LITERAL)), 2);
                break;
            case DATE_LITERAL:
                n0 = new NodeChoice(new DateLiteral(consume(DATE_LITERAL)), 3);
                break;
            case LBRACE:
                n0 = new NodeChoice(Parameter(), 4);
                break;
            case NULL_LITERAL:
                n0 = new NodeChoice(new NullLiteral(consume(NULL_LITERAL)), 5);
                break;
            default:
                throw unexpected(MINUS, LONG_LITERAL, DOUBLE_LITERAL, STRING_LITERAL, BOOLEAN_LITERAL, DATE_LITERAL,
                                 LBRACE, NULL_LITERAL);
        }
        return new RelationalValue(n0);
    }

    /**
     * Parameter ::= &lt;LBRACE&gt; &lt;LONG_LITERAL&gt; &lt;RBRACE&gt;, the index written in decimal digits.
     *
     * @return the parameter node
     * @throws ParseException
     *             if the braces or the decimal index are missing
     */
    private Parameter Parameter() throws ParseException
    {
        final NodeToken n0 = consume(LBRACE);
        final Token index = current();
        // Only plain decimal digits are accepted, so "{0x1}" and "{1L}" are rejected even though
        // both are integer literals. A non-integer token is left for consume() below to reject.
        if (index.kind == LONG_LITERAL && !index.image.matches("[0-9]+"))
        {
            throw new ParseException("Encountered \"" + index.image + "\" at column " + index.column
                                     + ". Was expecting a decimal parameter index.");
        }
        final NodeToken n1 = consume(LONG_LITERAL);
        final NodeToken n2 = consume(RBRACE);
        return new Parameter(n0, n1, n2);
    }

    /**
     * NumberLiteral ::= LongLiteral | DoubleLiteral
     *
     * @return the number node
     * @throws ParseException
     *             if no number comes next
     */
    private NumberLiteral NumberLiteral() throws ParseException
    {
        if (nextKind() == LONG_LITERAL)
        {
            return new NumberLiteral(new NodeChoice(new LongLiteral(consume(LONG_LITERAL)), 0));
        }
        // Any other token fails here, with DOUBLE_LITERAL reported as the expected kind.
        return new NumberLiteral(new NodeChoice(new DoubleLiteral(consume(DOUBLE_LITERAL)), 1));
    }

    /**
     * Returns the kind of the next token.
     */
    private int nextKind()
    {
        return current().kind;
    }

    /**
     * Returns the next token without consuming it.
     */
    private Token current()
    {
        return this.tokens.get(this.position);
    }

    /**
     * Consumes the next token, which must be of the given kind.
     */
    private NodeToken consume(final int kind) throws ParseException
    {
        final Token token = current();
        if (token.kind != kind)
        {
            throw unexpected(kind);
        }
        // EOF is never consumed, so repeated calls at the end keep returning it and current()
        // stays within the list.
        if (kind != EOF)
        {
            this.position++;
        }
        return new NodeToken(token.image);
    }

    /**
     * Builds the exception for an unexpected next token.
     */
    private ParseException unexpected(final int... expected)
    {
        final Token token = current();
        final StringBuilder msg = new StringBuilder("Encountered ");
        msg.append(token.kind == EOF ? "end of query" : "\"" + token.image + "\"");
        msg.append(" at column ").append(token.column).append(". Was expecting one of:");
        for (int i = 0; i < expected.length; i++)
        {
            // tokenImage is indexed by token kind.
            msg.append(i == 0 ? " " : ", ").append(tokenImage[expected[i]]);
        }
        return new ParseException(msg.toString());
    }

    /**
     * Reads the query text and splits it into tokens, once. Whitespace separates tokens; at each
     * position the longest token wins, and a keyword wins over an identifier of the same text.
     */
    private void tokenize() throws ParseException
    {
        // A null reader means the text was already read; the tokens from that first call are kept.
        if (this.reader == null)
        {
            return;
        }
        final String text;
        try
        {
            final StringBuilder buf = new StringBuilder();
            final char[] chunk = new char[1024];
            int read;
            while ((read = this.reader.read(chunk)) > 0)
            {
                buf.append(chunk, 0, read);
            }
            text = buf.toString();
        }
        catch (final IOException e)
        {
            throw new ParseException("Query text could not be read.", e);
        }
        this.reader = null;

        int i = 0;
        final int len = text.length();
        while (i < len)
        {
            final char c = text.charAt(i);
            // Only these four characters separate tokens. Any other whitespace reaches operator()
            // and is a lexical error.
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
            {
                i++;
                continue;
            }
            final Token token;
            // A dot followed by a digit starts a number such as ".5"; any other dot is a DOT
            // token.
            if (Character.isDigit(c) || (c == '.' && i + 1 < len && Character.isDigit(text.charAt(i + 1))))
            {
                token = numberOrDate(text, i);
            }
            else if (Character.isJavaIdentifierStart(c))
            {
                token = word(text, i);
            }
            else if (c == '"')
            {
                token = string(text, i);
            }
            else
            {
                token = operator(text, i);
            }
            token.column = i + 1;
            this.tokens.add(token);
            // A token's image always equals the text it was read from, so its length is the step
            // to the next token. For the custom prefix this holds because startsWith was checked.
            i += token.image.length();
        }
        final Token eof = new Token(EOF, "");
        // Points one past the last character, so errors at the end report the column after the
        // text.
        eof.column = len + 1;
        this.tokens.add(eof);
    }

    /**
     * Reads the longest of an integer, a floating point number and a date at the position.
     */
    private static Token numberOrDate(final String text, final int start)
    {
        final int[] kinds = { LONG_LITERAL, DOUBLE_LITERAL, DATE_LITERAL };
        final Pattern[] patterns = { LONG_PATTERN, DOUBLE_PATTERN, DATE_PATTERN };
        Token best = null;
        for (int k = 0; k < kinds.length; k++)
        {
            final Matcher m = patterns[k].matcher(text).region(start, text.length());
            // Only a strictly longer match replaces the best so far, so on a tie the earlier
            // pattern wins. "1e5" is a double because the integer match is only "1", and a date
            // beats the four-digit integer it starts with.
            if (m.lookingAt() && (best == null || m.end() - start > best.image.length()))
            {
                best = new Token(kinds[k], m.group());
            }
        }
        // Never null: a leading digit always matches the integer pattern, and a dot followed by a
        // digit matches the double pattern.
        return best;
    }

    /**
     * Reads a keyword, the custom prefix or an identifier at the position.
     */
    private static Token word(final String text, final int start)
    {
        int end = start + 1;
        while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end)))
        {
            end++;
        }
        final String image = text.substring(start, end);
        // "custom." is longer than the identifier "custom" before the dot, so the prefix wins
        if (text.startsWith(CUSTOM_PREFIX_IMAGE, start) && end - start < CUSTOM_PREFIX_IMAGE.length())
        {
            return new Token(CUSTOM_PREFIX, CUSTOM_PREFIX_IMAGE);
        }
        // Locale.ENGLISH keeps "i" upper-casing to "I" under any default locale, so "like" and
        // "ilike" are recognized everywhere.
        switch (image.toUpperCase(Locale.ENGLISH))
        {
            // The image keeps the written case; visitors compare it themselves, as
            // visit(BooleanLiteral) does.
            case "OR": return new Token(LOGICAL_OR, image);
            case "AND": return new Token(LOGICAL_AND, image);
            case "NOT": return new Token(LOGICAL_NOT, image);
            case "LIKE": return new Token(LOGICAL_LIKE, image);
            case "ILIKE": return new Token(LOGICAL_ILIKE, image);
            // FUNC_TOLOWER, like PLUS and DOT, is produced here but accepted by no production.
            // Such a token makes the parse fail at its column.
            case "TOLOWER": return new Token(FUNC_TOLOWER, image);
            case "NULL": return new Token(NULL_LITERAL, image);
            case "TRUE":
            case "FALSE":
                return new Token(BOOLEAN_LITERAL, image);
            default:
                return new Token(IDENTIFIER, image);
        }
    }

    /**
     * Reads a double quoted string literal at the position; a backslash escapes the next
     * character.
     */
    private static Token string(final String text, final int start) throws ParseException
    {
        int i = start + 1;
        while (i < text.length())
        {
            final char c = text.charAt(i);
            if (c == '"')
            {
                // The image includes both quotes and any escapes as written.
                return new Token(STRING_LITERAL, text.substring(start, i + 1));
            }
            if (c == '\n' || c == '\r')
            {
                break;
            }
            // A backslash skips the next character, so \" does not end the literal. A backslash at
            // the end of the text leaves the loop and reports an unterminated literal.
            i += c == '\\' ? 2 : 1;
        }
        throw new ParseException("Lexical error at column " + (start + 1) + ": unterminated string literal.");
    }

    /**
     * Reads an operator or punctuation token at the position.
     */
    private static Token operator(final String text, final int start) throws ParseException
    {
        final char c = text.charAt(start);
        // At the end of the text next is 0, which matches no second character below.
        final char next = start + 1 < text.length() ? text.charAt(start + 1) : 0;
        switch (c)
        {
            case '(': return new Token(LPAREN, "(");
            case ')': return new Token(RPAREN, ")");
            case '{': return new Token(LBRACE, "{");
            case '}': return new Token(RBRACE, "}");
            case '=': return new Token(LOGICAL_EQUALS, "=");
            case '.': return new Token(DOT, ".");
            case '+': return new Token(PLUS, "+");
            case '-': return new Token(MINUS, "-");
            // The two-character form is checked first, so "<=" is one token rather than "<"
            // followed by "=".
            case '<': return next == '=' ? new Token(LOGICAL_LE, "<=") : new Token(LOGICAL_LT, "<");
            case '>': return next == '=' ? new Token(LOGICAL_GE, ">=") : new Token(LOGICAL_GT, ">");
            case '!':
                if (next == '=')
                {
                    return new Token(LOGICAL_NOT_EQUALS, "!=");
                }
                // A lone "!" is not a token and falls through to the lexical error.
                break;
            default:
                break;
        }
        throw new ParseException("Lexical error at column " + (start + 1) + ": unexpected character '" + c + "'.");
    }

    /**
     * A token of the query text: its kind from {@link QLParserConstants}, its text and its
     * one-based column.
     */
    private static final class Token
    {
        private final int kind;
        private final String image;
        /**
         * Not final, because tokenize() sets it after the token is built.
         */
        private int column;

        private Token(final int kind, final String image)
        {
            this.kind = kind;
            this.image = image;
        }
    }
}
