/*
 * Parses query-language strings with QLParser and checks the tree it builds. The walk helper
 * flattens a tree into its token images in source order. Before each relational expression's
 * tokens it inserts an "opN:" marker, where N is the operator alternative chosen, so one string
 * compare checks both the lexing and the operator. The other tests read node fields directly or
 * expect a ParseException.
 */
package com.dralelor.beehive.core.internal.domain.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dralelor.beehive.core.internal.domain.query.syntaxtree.LogicalExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeChoice;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeSequence;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeToken;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.QLExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.RelationalExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.UnaryLogicalExpression;
import com.dralelor.beehive.core.internal.domain.query.visitor.DepthFirstVisitor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class QLParserTest
{
    private static QLExpression parse(String q) throws ParseException
    {
        return new QLParser(new StringReader(q)).QLExpression();
    }

    /** Walks the tree with the depth-first visitor and records the tokens and operator choices. */
    private static String walk(QLExpression expr)
    {
        final List<String> out = new ArrayList<String>();
        expr.accept(new DepthFirstVisitor()
        {
            @Override
            public void visit(NodeToken n)
            {
                out.add(n.tokenImage);
            }

            @Override
            public void visit(RelationalExpression n)
            {
                // The marker goes in before super.visit descends, so it precedes the expression's
                // tokens. Without the super call those tokens would not be recorded at all.
                out.add("op" + n.nodeChoice.which + ":");
                super.visit(n);
            }
        });
        // trim drops a leading or trailing space that an empty token image would leave in the
        // joined text.
        return String.join(" ", out).trim();
    }

    @Test
    public void parsesLogicalQueryInSourceOrderWithTheChoicesTheBuilderReads() throws Exception
    {
        QLExpression expr = parse("custom.size >= {0} AND NOT (name LIKE \"ab*\" OR c_x ILIKE \"x\") ");
        // The expected text fixes >= as alternative 5, LIKE as 6 and ILIKE as 7. It also shows
        // "custom." lexed as one token.
        assertEquals("op5: custom. size >= { 0 } AND NOT ( op6: name LIKE \"ab*\" OR op7: c_x ILIKE \"x\" )",
                     walk(expr));

        LogicalExpression top = (LogicalExpression)expr.nodeOptional.node;
        NodeChoice and = (NodeChoice)top.nodeListOptional.elementAt(0);
        // Alternative 1 of the list's first choice is the AND form. Its sequence holds the operand
        // at index 1, the NOT expression, which is alternative 0 of its own choice.
        assertEquals(1, and.which);
        UnaryLogicalExpression not = (UnaryLogicalExpression)((NodeSequence)and.choice).elementAt(1);
        assertEquals(0, not.nodeChoice.which);
    }

    @Test
    public void lexesLiteralsAndKeywordsByLongestMatch() throws Exception
    {
        assertEquals("op0: d = 2024-01-31T10:15Z", walk(parse("d = 2024-01-31T10:15Z")));
        // Traced here, = is alternative 0, != is 1, < is 2 and > is 3. The minus is its own token,
        // while 1.5e3 and 0x1F stay whole.
        assertEquals("op3: n > - 1.5e3 or op2: m < 0x1F and op1: b != true and op0: s = null",
                     walk(parse("n>-1.5e3 or m<0x1F and b!=true and s=null")));
        assertEquals("op0: customer = \"a\\\"b\"", walk(parse("customer = \"a\\\"b\"")));
        // Blank input parses with the optional root child absent instead of failing.
        assertFalse(parse("  ").nodeOptional.present());
    }

    @Test
    public void refusesMalformedQueries()
    {
        String[] bad = { "name =", "name = {x}", "(a = 1", "a = 1 b = 2", "a == 1", "a = 1 AND", "a # 1",
                         "a = \"open", "NOT", "a = {0x1}", "a = 1)" };
        for (String q : bad)
        {
            try
            {
                parse(q);
                // fail throws an AssertionError, which the ParseException catch does not take, so
                // an accepted query fails the test.
                fail("accepted: " + q);
            }
            catch (ParseException e)
            {
                // expected
            }
        }
    }
}
