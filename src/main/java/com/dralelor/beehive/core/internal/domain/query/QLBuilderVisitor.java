/*
 * Walks a parsed query syntax tree and turns it into an Expression tree whose leaves are
 * QueryObjectValueCondition objects for one object type. Logical nodes fold their child results
 * left to right with OR, AND and NOT, while each relational node resolves its identifier against
 * the type's custom or internal attribute definitions, checks the literal against the attribute's
 * value type and builds the condition. Literal visits return plain Java values (Integer, Double,
 * String, Boolean, Date or null) that the relational visit consumes, and positional parameters
 * come from the array given to the constructor. Attribute comparisons are counted as they are
 * visited, so the counters hold totals only after the whole tree has been accepted. Whether the
 * current request is an OCAPI request chooses between the "c_" and "custom." prefixes and decides
 * whether names are camel-cased before lookup.
 */
package com.dralelor.beehive.core.internal.domain.query;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.search.AttributeOperatorConstants;
import com.dralelor.beehive.core.capi.search.Expression;
import com.dralelor.beehive.core.capi.search.QueryObjectValueCondition;
import com.dralelor.beehive.core.capi.util.RestHelper;
import com.dralelor.beehive.core.internal.domain.meta.ObjectAttributeDefinitionPO;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.BasicExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.BooleanLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.DateLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.DoubleLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.Identifier;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.LogicalExpression;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.LongLiteral;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.Node;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeChoice;
import com.dralelor.beehive.core.internal.domain.query.syntaxtree.NodeList;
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
import com.dralelor.beehive.core.internal.domain.query.visitor.GJVisitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

/**
 * Class which visits the nodes of the parsed query and builds up the
 * representation of the expression.
 */
public class QLBuilderVisitor implements GJVisitor
{
  /**
   * Counts every relational expression visited, custom or system; it is never reset, so reusing
   * one visitor for a second tree adds to the earlier total.
   */
  private int attrExprCount = 0;
  /**
   * Counts only comparisons whose identifier carried the custom prefix, so it never exceeds
   * attrExprCount.
   */
  private int customAttrExprCount = 0;
  private final ObjectTypeDefinition typeDef;
  /**
   * When true, key custom attributes are compared on the key columns instead of through their
   * attribute definition.
   */
  private final boolean isCustomObject;
  /**
   * Values for {n} placeholders, indexed from 0; may be null.
   */
  private final Object[] parameter;
  /**
   * Used only for system attributes, to turn the ORM attribute name into a database column name.
   */
  private Factory objFactory = null;

  public QLBuilderVisitor(final ObjectTypeDefinition typeDef, final boolean customObject, final Object[] parameter)
  {
    this.typeDef = typeDef;
    this.isCustomObject = customObject;
    this.parameter = parameter;
    // The factory is looked up eagerly, so typeDef must be non-null and name a registered factory
    // when the visitor is built.
    this.objFactory = NamingMgr.getInstance().lookupFactory(LegacyUtils.safeGet(typeDef.getObjectFactoryName()));
  }

  public int getExpressionCount()
  {
    return this.attrExprCount;
  }

  public int getCustomExpressionCount()
  {
    return this.customAttrExprCount;
  }

  /**
   * QLExpression ::= ( LogicalExpression )? EOF
   */
  public Object visit(final QLExpression n, final Object argu)
  {
    // An empty query yields null instead of an Expression, so callers must handle a missing
    // filter.
    if (n.nodeOptional.present())
    {
      return n.nodeOptional.accept(this,argu);
    }
    else
    {
      return null;
    }
  }
  
  /**
   * LogicalExpression ::= UnaryLogicalExpression ( LOGICAL_OR UnaryLogicalExpression | 
   *                            LOGICAL_AND UnaryLogicalExpression )*
   */
  public Object visit(final LogicalExpression n, final Object argu)
  {
    // There is no precedence between AND and OR: each operator folds onto the accumulated result,
    // so "a OR b AND c" becomes AND(OR(a,b),c).
    Expression expr = (Expression)n.unaryLogicalExpression.accept(this,argu);
    final Enumeration exprEnum = n.nodeListOptional.elements();
    while (exprEnum.hasMoreElements())
    {
      final NodeChoice nc = (NodeChoice)exprEnum.nextElement();
      // Each repeated choice is a sequence of the operator token followed by a
      // UnaryLogicalExpression, so element 1 is the right operand.
      final NodeSequence ns = (NodeSequence)nc.choice;
      final Expression exprN = (Expression)ns.elementAt(1).accept(this,argu);
      if (nc.which == 0)
      {
        expr = Expression.OR(expr,exprN);
      }
      else if (nc.which == 1)
      {
        expr = Expression.AND(expr,exprN);
      }
    }
    return expr;
  }
  
  /**
   * UnaryLogicalExpression ::= BasicExpression
   *                          | LOGICAL_NOT BasicExpression
   */
  public Object visit(final UnaryLogicalExpression n, final Object argu)
  {
    // When the chosen branch is a sequence, the NodeSequence visit returns its last element's
    // result, because the NOT token's visit only passes its argument through.
    final Expression expr = (Expression)n.nodeChoice.accept(this,argu);
    if (n.nodeChoice.which == 0)
    {
      return Expression.NOT(expr);
    }
    else
    {
      return expr;
    }
  }
  
  /**
   * BasicExpression ::= LPAREN LogicalExpression RPAREN
   *                        | RelationalExpression
   * 
   */
  public Object visit(final BasicExpression n, final Object argu)
  {
    // For the parenthesised branch the sequence threads results: LPAREN passes through,
    // LogicalExpression returns the Expression, and RPAREN returns its argument, which is that
    // same Expression.
    return (n.nodeChoice.accept(this,argu));
  }
  
  /**
   * RelationalExpression ::= Identifier followed by a comparison operator and a RelationalValue
   */
  public Object visit(final RelationalExpression n, final Object argu)
  {
    // Stays 0 if the choice index falls outside the eight known operator branches.
    int operator = 0;
    
    // The Identifier visit re-attaches the prefix that matches the request kind, so the startsWith
    // check below sees the same prefix it was built with.
    String identifier = (String)n.identifier.accept(this,argu);
    // Reads Request.getCurrent(), as the Identifier visit does, so this visitor must run while a
    // current request is set.
    final String customPrefix = Request.getCurrent().isOCAPIRequest() ? "c_" : "custom.";
    final boolean isCustom = identifier.startsWith(customPrefix);
    if (isCustom)
    {
      identifier = identifier.substring(customPrefix.length());
      // Counting happens before validation, so a comparison that later throws has still been
      // counted.
      this.customAttrExprCount++;
    }
    this.attrExprCount++;
    
    // The result is ignored and the operator comes from the choice index, while the right-hand
    // value is visited again at 209.
    n.nodeChoice.accept(this,argu);
    // map the chosen operator token to the condition operator code
    switch (n.nodeChoice.which)
    {
     case 0: operator = AttributeOperatorConstants.EQ; break;
     case 1: operator = AttributeOperatorConstants.NEQ; break;
     case 2: operator = AttributeOperatorConstants.LT; break;
     case 3: operator = AttributeOperatorConstants.GT; break;
     case 4: operator = AttributeOperatorConstants.LTE; break;
     case 5: operator = AttributeOperatorConstants.GTE; break;
     case 6: operator = AttributeOperatorConstants.LIKE; break;
     case 7: operator = AttributeOperatorConstants.CASEINSENSITIVE_LIKE; break;
     default: break;
    }
    // Every operator choice is a sequence of the operator token then the RelationalValue.
    final NodeSequence ns = (NodeSequence)n.nodeChoice.choice;
    final Node rvalue = ns.elementAt(1);	 
    // The value may be Integer, Double, String, Boolean, Date, null, or any object from the
    // parameter array; null comes from NULL, an unparseable date, or a missing parameter array.
    final Object value = rvalue.accept(this,argu);
    QueryObjectValueCondition condition = null;
    
	// OCAPI names are camel-cased for the lookup only, and error messages still quote the name as
	// written without its prefix.
	String camelCaseIdentfier = 
			Request.getCurrent().isOCAPIRequest() ? RestHelper.toCamelCase(identifier) : identifier;
    
    if (isCustom)
    {
      final ObjectAttributeDefinition attrDef = this.typeDef.getCustomAttributeDefinition(camelCaseIdentfier);
      // Definitions marked to be deleted are treated exactly like unknown ones.
      if (attrDef == null || attrDef.isToBeDeleted())
      {
        throw new MetaDataException("Unknown custom attribute '" + identifier + "'.");
      }
      // The cast assumes the definition is the PO implementation and fails with ClassCastException
      // otherwise.
      if (!((ObjectAttributeDefinitionPO)attrDef).isQueryable())
      {
    	throw new MetaDataException("Custom attribute '" + identifier + "' of value type '" + 
                                    attrDef.getValueTypeName() + "' is not queryable.");
      }
      // Key attributes of a custom object are compared by column name with category 1, and only
      // int and string keys are accepted.
      if (this.isCustomObject && attrDef.isKey())
      {
        switch (attrDef.getValueTypeCode())
        {
          case MetaDataConstants.VALUE_TYPE_INT:
            // A NULL value is not instanceof Number, so a NULL comparison on a key attribute ends
            // in a type mismatch.
            if (!(value instanceof Number))
              throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");
            
            // intValue truncates, so a literal 2.9 compares as 2.
            condition = new QueryObjectValueCondition("keyIntValue", 1,
                                                      operator, ((Number)value).intValue());
            break;
            
          case MetaDataConstants.VALUE_TYPE_STRING:
            if (!(value instanceof String))
              throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");
            
            condition = new QueryObjectValueCondition("keyStringValue", 1,
                                                      operator, (String)value);
            break;

          default:
            throw new MetaDataException("Unsupported primary key type.");
        }
      }
      else
      {
        // NULL turns "=" into IS_NULL and "!=" into IS_NOT_NULL, and every other operator is
        // rejected.
        if (value == null)  // special handling for NULL comparison
        {
			if (operator == AttributeOperatorConstants.EQ)
			{
				operator = AttributeOperatorConstants.IS_NULL;
			}
			else if (operator == AttributeOperatorConstants.NEQ)
			{
				operator = AttributeOperatorConstants.IS_NOT_NULL;
			}
			else
			{
				throw new MetaDataException("'NULL' value condition can only be used with '=' or '!='.");
			}
        	
        	// The condition is still given a value, here a placeholder whose Java type matches the
        	// attribute's value type; booleans get an Integer, as on the non-null path at 336.
        	Object dummy = null;
            switch (attrDef.getValueTypeCode())
            {
              case MetaDataConstants.VALUE_TYPE_INT:
              case MetaDataConstants.VALUE_TYPE_BOOLEAN:
              case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
              case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
            	dummy = new Integer( 1 ); 
                break;
              
              case MetaDataConstants.VALUE_TYPE_DOUBLE:
              case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
                dummy = new Double(1.0);
                break;

              case MetaDataConstants.VALUE_TYPE_DATE:
              case MetaDataConstants.VALUE_TYPE_DATETIME:
                dummy = new Date();
                break;
                
              default:
            	// All remaining value types, strings among them, get a String placeholder.
            	dummy = "pittiplatsch";	  
            }
            condition = new QueryObjectValueCondition(attrDef, operator, dummy);
        }
    	else
    	{
          // Each branch checks the Java type of the value and converts it to the stored form, with
          // ints through intValue, doubles through doubleValue and booleans as 1 or 0.
          switch (attrDef.getValueTypeCode())
          {
            case MetaDataConstants.VALUE_TYPE_INT:
            case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
            case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
              if (!(value instanceof Number))
                throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");
              
              // A Double literal such as 3.7 on an int attribute is accepted and compared as 3.
              condition = new QueryObjectValueCondition(attrDef, operator, Integer.valueOf(((Number)value).intValue()));
              break;
              
            case MetaDataConstants.VALUE_TYPE_DOUBLE:
            case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
              if (!(value instanceof Number))
                throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");

              condition = new QueryObjectValueCondition(attrDef, operator, Double.valueOf(((Number)value).doubleValue()));
              break;
              
            case MetaDataConstants.VALUE_TYPE_STRING:
            case MetaDataConstants.VALUE_TYPE_EMAIL:
            case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
            case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
              if (!(value instanceof String))
                throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");
              
              condition = new QueryObjectValueCondition(attrDef, operator, value);
              break;

            case MetaDataConstants.VALUE_TYPE_DATE:
            case MetaDataConstants.VALUE_TYPE_DATETIME:
              if (!(value instanceof Date))
                throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");

              condition = new QueryObjectValueCondition(attrDef, operator, value);
              break;
              
            case MetaDataConstants.VALUE_TYPE_BOOLEAN:
              if (!(value instanceof Boolean))
                throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");
              
              // true is stored as 1 and false as 0.
              condition = new QueryObjectValueCondition(attrDef, operator, Integer.valueOf(((Boolean)value).booleanValue() ? 1 : 0) );
              break;

            default:
              // Any value type not listed above cannot be queried.
              throw new MetaDataException("Type of custom attribute '" + identifier + "' not supported for in queries.");
          }
    	}
      }
    }
    else
    {
      // System attributes are looked up among the internal definitions, again after optional
      // camel-casing.
      final ObjectAttributeDefinition attrDef = this.typeDef.getInternalAttributeDefinition( camelCaseIdentfier );
      if (attrDef == null || attrDef.isToBeDeleted())
      {
        throw new MetaDataException("Unkown attribute '" + identifier + "'.");
      }      
      // Non-native, that is localized, system attributes are rejected before the queryable check.
      if (!attrDef.isNative())
      {
        throw new MetaDataException("Query on localized system attributes not supported.");
      }
      if (!((ObjectAttributeDefinitionPO)attrDef).isQueryable())
      {
        throw new MetaDataException("System attribute '" + identifier + "' of value type '" + 
                                    attrDef.getValueTypeName() + "' is not queryable.");
      }

      // This column lookup runs for every system comparison, though only the NULL branch at 380
      // uses the result.
      final String ormAttr = MetaDataConstants.getORMAttributeName(attrDef.getStorageName(),
                                                                   attrDef.getValueTypeCode());
      final String columnName = this.objFactory.getClassDescription().getAttributeDescription(ormAttr).getColumnName();
      if (value == null)  // special handling for NULL comparison
      {
		if (operator == AttributeOperatorConstants.EQ)
		{
			operator = AttributeOperatorConstants.IS_NULL;
		}
		else if (operator == AttributeOperatorConstants.NEQ)
		{
			operator = AttributeOperatorConstants.IS_NOT_NULL;
		}
		else
		{
			throw new MetaDataException("'NULL' value condition can only be used with '=' or '!='.");
		}
		
		// Unlike the custom path, a system NULL test addresses the column directly with category 1
		// and an empty string operand.
		condition = new QueryObjectValueCondition(columnName, 1, operator, "");
      }
      else
      {
    	  // Mirrors the custom non-null switch, with SET_OF_INT kept as its own case that uses the
    	  // same int conversion.
    	  switch (attrDef.getValueTypeCode())
    	  {
    	  case MetaDataConstants.VALUE_TYPE_INT:
    	  case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
    		  if (!(value instanceof Number))
    			  throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");

    		  condition = new QueryObjectValueCondition(attrDef, operator, Integer.valueOf(((Number) value).intValue()));
    		  break;

    	  // Set-of-int values are compared against a single Integer, taken from the number through
    	  // intValue.
    	  case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
    		  if (!(value instanceof Number))
    			  throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");

    		  condition = new QueryObjectValueCondition(attrDef, operator, Integer.valueOf(((Number) value).intValue()));
    		  break;

    	  case MetaDataConstants.VALUE_TYPE_DOUBLE:
    	  case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
    		  if (!(value instanceof Number))
    			  throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");

    		  condition = new QueryObjectValueCondition(attrDef, operator, Double.valueOf(((Number) value).doubleValue()));
    		  break;

    	  case MetaDataConstants.VALUE_TYPE_DATETIME:
    	  case MetaDataConstants.VALUE_TYPE_DATE:
    		  if (!(value instanceof Date))
    			  throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");

    		  condition = new QueryObjectValueCondition(attrDef, operator, value);
    		  break;

    	  case MetaDataConstants.VALUE_TYPE_STRING:
    	  case MetaDataConstants.VALUE_TYPE_EMAIL:
    	  case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
    	  case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
    		  if (!(value instanceof String))
    			  throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");

    		  condition = new QueryObjectValueCondition(attrDef, operator, value);
    		  break;

    	  case MetaDataConstants.VALUE_TYPE_BOOLEAN:
    		  if (!(value instanceof Boolean))
    			  throw new MetaDataException("Type mismatch for attribute '" + identifier + "'");

    		  condition = new QueryObjectValueCondition(attrDef, operator, Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0));
    		  break;

    	  default:
    		  throw new MetaDataException("Type of system attribute '" + identifier + "' not supported in queries.");
    	  }
      }
    }
   
    // Every path either assigns a condition or throws, so the result is never null here.
    return condition;
  }
  
  /**
   * Identifier ::= ( CUSTOM_PREFIX )? IDENTIFIER
   */
  public Object visit(final Identifier n, final Object argu)
  {
	// The prefix text is rebuilt from the request kind rather than taken from the token, so a
	// prefixed token "color" becomes "c_color" for OCAPI and "custom.color" otherwise.
	if( Request.getCurrent().isOCAPIRequest() )
	{
      final String prefix = n.nodeOptional.present() ? "c_" : "";
      return prefix + n.nodeToken.tokenImage;
	}
	else
	{
      final String prefix = n.nodeOptional.present() ? "custom." : "";
      return prefix + n.nodeToken.tokenImage;
	}
  }

  /** RelationalValue ::= ( ( MINUS ) )? NumberLiteral
                | StringLiteral
                | BooleanLiteral
              | DateLiteral
            | Parameter
            | NullLiteral
  */
  public Object visit(final RelationalValue n, final Object argu)
  {
    // Branch 0 is a sequence of an optional MINUS and a NumberLiteral, and the sequence visit
    // returns the literal's value.
    final Object value = n.nodeChoice.accept(this,argu);
    // a written MINUS negates the number literal that follows it
    if (n.nodeChoice.which == 0 && ((NodeOptional)((NodeSequence)n.nodeChoice.choice).elementAt(0)).present())
    {
      // A Double is negated as a double and anything else is cast to Integer, so "-5" yields
      // Integer -5.
      return value instanceof Double ? (Object)(-((Double)value).doubleValue()) : (Object)(-((Integer)value).intValue());
    }
    return value;
  }

  /**
   * Resolves a positional parameter {n} from the parameter array.
   */
  public Object visit(final Parameter n, final Object argu)
  {
    // nodeToken1 is the number between the braces.
    final int num = Integer.parseInt(n.nodeToken1.tokenImage);
    // Without a parameter array every placeholder becomes null, which the relational visit treats
    // as a NULL comparison.
    if (this.parameter == null)
    {
      return null;
    }
    // Indexes are 0-based: with two parameters, {0} and {1} resolve and {2} throws; a null element
    // is returned and becomes a NULL comparison.
    if (num < 0 || num >= this.parameter.length)
    {
      throw new IllegalQueryExpressionException( "Parameter {" + num + "} in query is null or not defined.");
    }
    return this.parameter[num];
  }
  
  /**
   * StringLiteral ::= STRING_LITERAL
   */
  public Object visit(final StringLiteral n, final Object argu)
  {
    String s = n.nodeToken.tokenImage;
    // Strips only the first and last characters, the delimiters; escape sequences inside are not
    // processed here.
    s = s.substring(1,s.length()-1);
    return s;
  }

  /** NumberLiteral ::= LongLiteral
            | DoubleLiteral
  */
  public Object visit(final NumberLiteral n, final Object argu)
  {
    return n.nodeChoice.accept(this,argu);
  }

  /**
   * LongLiteral ::= LONG_LITERAL
   */
  public Object visit(final LongLiteral n, final Object argu)
  {
    String s = n.nodeToken.tokenImage;
    // A trailing L or l is dropped; Integer.decode also reads hex and leading-zero octal, so
    // "0x1F" gives 31 and "017" gives 15, and values beyond int range throw NumberFormatException.
    if (s.toUpperCase().endsWith("L"))
      s = s.substring(0,s.length()-1);
    return Integer.decode(s);
  }

  /**
   * DoubleLiteral ::= DOUBLE_LITERAL
   */
  public Object visit(final DoubleLiteral n, final Object argu)
  {
    // Uppercasing lets one check cover f/F and d/D, so "1.5f" becomes "1.5" and then 1.5; an
    // exponent "e" becomes "E", which Double.valueOf accepts.
    String s = n.nodeToken.tokenImage.toUpperCase();
    if (s.endsWith("F") || s.endsWith("D"))
      s = s.substring(0,s.length()-1);
    return Double.valueOf(s);
  }

  /**
   * DateLiteral ::= DATE_LITERAL
   */
  public Object visit(final DateLiteral n, final Object argu)
  {
    final String s = n.nodeToken.tokenImage;
    SimpleDateFormat format;
    
    // The pattern is chosen by shape: a 'T' with two colons uses the seconds pattern, a single
    // colon uses the minutes pattern, and anything else is parsed as date only.
    if (s.indexOf("T") >= 0 && s.indexOf(":") >= 0)
    {
      if (s.indexOf(":") < s.lastIndexOf(":"))
      {
        // also seconds specified
        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      }
      else
      {
        // no seconds specified
        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
      }
    }
    else
    {
      format = new SimpleDateFormat("yyyy-MM-dd");	  
    }
    
    // A 'Z' suffix and no suffix are both parsed in UTC, while 'I' or 'S' leaves the JVM default
    // zone; parseObject stops at the end of the pattern, so the suffix letter itself is not
    // parsed.
    if (s.endsWith("Z"))
    {
      // 'Z' suffix: UTC
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    else if (s.endsWith("I") || s.endsWith("S"))
    {
      // 'I' or 'S' suffix: keep the default time zone
    }
    else
    {
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
	
    try
    {
      return format.parseObject(s);
    }
    catch (final java.text.ParseException exc)
    {
      // An unparseable date becomes null and is then handled as a NULL comparison.
      return null;
    }
  }

  /**
   * BooleanLiteral ::= BOOLEAN_LITERAL
   */
  public Object visit(final BooleanLiteral n, final Object argu)
  {
    final String s = n.nodeToken.tokenImage;
    // Matched case-insensitively, so any other token text becomes FALSE.
    if (s.toLowerCase().equals("true")) 
		return Boolean.TRUE;
	
    return Boolean.FALSE;
  }
  
  /**
   * NullLiteral ::= NULL_LITERAL
   */
  public Object visit(final NullLiteral n, final Object argu)
  {
    // Null is the signal for the IS_NULL / IS_NOT_NULL handling in the relational visit.
    return null;
  }

  /**
   * Each child receives the original argument, and the last child's result is returned, or argu
   * when the list is empty.
   */
  public Object visit(final NodeList n, final Object argu)
  {
    Object _ret = argu;
    int _count=0;
    final Enumeration e = n.elements();
    while (e.hasMoreElements())
    {
      final Node _currentNode = (Node) e.nextElement();
      _ret = _currentNode.accept(this,argu);
      _count++;
    }
    return _ret;
  }

  /**
   * An absent list yields null; otherwise this behaves like the NodeList visit.
   */
  public Object visit(final NodeListOptional n, final Object argu)
  {
    if ( n.present() )
    {
      Object _ret = argu;
      int _count=0;
      final Enumeration e = n.elements();
      while (e.hasMoreElements())
      {
        final Node _currentNode = (Node) e.nextElement();
        _ret = _currentNode.accept(this,argu);
        _count++;
      }
      return _ret;
    }
    return null;
  }

  /**
   * An absent optional yields null, which is how an empty query becomes a null result.
   */
  public Object visit(final NodeOptional n, final Object argu)
  {
    if ( n.present() )
    {
      return n.node.accept(this,argu);
    }
    return null;
  }

  /**
   * Unlike NodeList, each child's result becomes the next child's argument, which carries an inner
   * value past trailing tokens such as RPAREN.
   */
  public Object visit(final NodeSequence n, final Object argu)
  {
    Object _ret = argu;
    int _count=0;
    final Enumeration e = n.elements();
    while (e.hasMoreElements())
    {
      final Node _currentNode = (Node) e.nextElement();
      _ret = _currentNode.accept(this,_ret);
      _count++;
    }
    return _ret;
  }

  /**
   * Tokens return their argument unchanged, which is what lets a sequence keep the previous
   * element's result.
   */
  public Object visit(final NodeToken n, final Object argu) { return argu; }
}
