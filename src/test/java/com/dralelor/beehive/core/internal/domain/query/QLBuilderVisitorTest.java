/*
 * Parses query text with QLParser and turns it into a condition tree with QLBuilderVisitor,
 * against a custom type faked in memory. The static TYPE answers attribute lookups from ATTRS,
 * which each Attr fills in its constructor, so setUpQueryContext must create the attributes before
 * any test builds a query. The tests check the shape of a nested logical query, and the error
 * messages for an unknown attribute, a value of the wrong type, a NULL value and a parameter index
 * that has no argument.
 */
package com.dralelor.beehive.core.internal.domain.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.search.Operator;
import com.dralelor.beehive.core.capi.search.QueryObjectValueCondition;
import com.dralelor.beehive.core.internal.domain.StageableCustomObjectPO;
import com.dralelor.beehive.core.internal.domain.meta.ObjectAttributeDefinitionPO;
import com.dralelor.beehive.core.internal.domain.meta.ObjectTypeDefinitionPO;
import com.dralelor.beehive.orm.internal.state2.ObjectInstanceState;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Builds the query condition of custom attribute queries with QLBuilderVisitor from parsed text.
 */
public class QLBuilderVisitorTest
{
    /**
     * Filled only by the Attr constructor and read by TYPE.
     */
    private static final Map<String, Attr> ATTRS = new HashMap<String, Attr>();

    /** A custom object type whose custom attributes are those of ATTRS. */
    private static final ObjectTypeDefinitionPO TYPE = new ObjectTypeDefinitionPO()
    {
        // An unknown id gives null from the map, which is the unknown attribute case below.
        @Override public ObjectAttributeDefinition getCustomAttributeDefinition(String id) { return ATTRS.get(id); }
        @Override public boolean isCustomType() { return true; }
        @Override public String getObjectFactoryName() { return StageableCustomObjectPO.class.getName(); }
    };

    /** A queryable custom attribute definition of the type. */
    static class Attr extends ObjectAttributeDefinitionPO
    {
        private final String name;
        private final int type;

        Attr(String name, int type)
        {
            this.name = name;
            this.type = type;
            // conditions refer to their attribute definition by its ORM key
            ormSetState(new ObjectInstanceState(NamingMgr.getInstance().lookupFactory(ObjectAttributeDefinitionPO.class)
                .getClassDescription(), new PersistentObjectPOKey(name), false));
            // Registering here is what lets TYPE find the attribute; creating the same name twice
            // replaces the earlier one.
            ATTRS.put(name, this);
        }

        @Override public boolean isToBeDeleted() { return false; }
        @Override public boolean isQueryable() { return true; }
        @Override public boolean isKey() { return false; }
        @Override public boolean isNative() { return false; }
        /**
         * The type code is passed in by the test and decides which values the builder accepts for
         * this attribute.
         */
        @Override public int getValueTypeCode() { return this.type; }
        @Override public ObjectTypeDefinitionPO getTypeDefinition() { return TYPE; }
        /**
         * The storage name and the id are the same, so either can show up as the attribute name in
         * a condition.
         */
        @Override public String getAttributeStorageName() { return this.name; }
    }

    @BeforeClass
    public static void setUpQueryContext()
    {
        // An in-memory H2 database in Oracle mode; DB_CLOSE_DELAY=-1 keeps it for as long as the
        // JVM runs, not only while a connection is open.
        System.setProperty("dralelor.jdbc.url", "jdbc:h2:mem:qltest;MODE=Oracle;DB_CLOSE_DELAY=-1");
        System.setProperty("dralelor.jdbc.user", "dral_s01");
        System.setProperty("dralelor.jdbc.password", "");
        // A current request built from null arguments, for code that looks up Request.getCurrent.
        Request.setCurrent(new Request(null, null));
        // The three attributes get different value type codes; the mismatch case relies on size
        // refusing a string.
        new Attr("size", 1);
        new Attr("name", 3);
        new Attr("flag", 8);
    }

    /**
     * Parses the text, then visits the resulting tree; params fill the placeholders {0}, {1} and
     * so on by index.
     */
    private static Object build(String query, Object... params) throws ParseException
    {
        return new QLParser(new StringReader(query)).QLExpression().accept(new QLBuilderVisitor(TYPE, true, params), null);
    }

    @Test
    public void buildsConditionTreeOfLogicalQuery() throws Exception
    {
        // Placeholder {0} takes 5, and NOT applies to the whole parenthesised OR.
        Operator and = (Operator)build("custom.size >= {0} AND NOT (custom.name LIKE \"ab*\" OR custom.flag = true)", 5);
        assertEquals(Operator.AND, and.getOperation());
        QueryObjectValueCondition size = (QueryObjectValueCondition)and.getLeftOperand();
        // Operations are int codes, checked here by value.
        assertEquals(6, size.getOperation());
        assertEquals(5, size.getValue());
        Operator not = (Operator)and.getRightOperand();
        assertEquals(Operator.NOT, not.getOperation());
        Operator or = (Operator)not.getLeftOperand();
        QueryObjectValueCondition like = (QueryObjectValueCondition)or.getLeftOperand();
        assertEquals(7, like.getOperation());
        // The LIKE pattern is kept as written, star included.
        assertEquals("ab*", like.getValue());
        assertEquals("name", like.getFirstAttributeName());
        // The boolean literal true for flag is stored as 1.
        assertEquals(1, ((QueryObjectValueCondition)or.getRightOperand()).getValue());
    }

    @Test
    public void refusesUnknownAttributeMismatchedValueAndMissingParameter() throws Exception
    {
        // Each case pairs a query with text its error message must contain; every query is built
        // with the single parameter 5, so {1} has no argument.
        String[][] cases = { { "custom.nosuch = 1", "Unknown custom attribute 'nosuch'" },
                             { "custom.size = \"x\"", "Type mismatch for attribute 'size'" },
                             { "custom.name LIKE NULL", "'NULL' value condition" },
                             { "custom.size = {1}", "Parameter {1}" } };
        for (String[] c : cases)
        {
            try
            {
                build(c[0], 5);
                // Reached only if build did not throw; fail names the query.
                fail(c[0]);
            }
            catch (MetaDataException | IllegalQueryExpressionException e)
            {
                // The message is passed to assertTrue, so a failing check shows what was actually
                // thrown.
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }
}
