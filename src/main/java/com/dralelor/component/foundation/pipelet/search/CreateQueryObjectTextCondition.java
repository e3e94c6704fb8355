package com.dralelor.component.foundation.pipelet.search;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.search.QueryObjectTextCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Assemble a query object text condition expression.<br>
 * <br>
 * The structure of a query object text expression is: <br>
 * <br>
 * name | (location) * operator value <br>
 * <br>
 * The name parameter is the name of the QueryObject attribute to search. The value parameter is
 * the value that the queryObjects should have. operator refers to the comparator in the
 * expression to use. location is used to specify if the attribute is a Native attribute or a
 * custom attribute. A custom attribute is stored in Hash structure. A Native attribute is stored
 * in a member variable.<br>
 * Value tokens starting with '+' are compulsory, tokens starting with '-' are inadmissible,
 * all other tokens are desirable.<br>
 * <br>
 * <h3>Pipelet Interface</h3>
 *
 * <b><u>Pipeline Dictionary Input</u></b><br>
 * Every pipeline dictionary input parameter can be specified in the pipelet configuration.<br>
 * <br>
 * <b>AttributeName (name):</b><br>
 * Identifies the name of the searched QueryObject attribute<br>
 * <br>
 * <b>AttributeNames (iterator):</b><br>
 * Identifies the names of the searched QueryObject attribute. If this parameter is set, the
 * corresponding configuration attribute 'DefaultAttributeName' and parameter attributeName of the
 * pipelet will be ignored.<br>
 * <br>
 * <b>AttributeValue (string):</b><br>
 * Identifies the value to search.<br>
 * <br>
 * <b><u>Configuration Parameters</u></b><br>
 * <b>DefaultAttributeName:</b><br>
 * Identifies the name of the searched QueryObject attribute. <br>
 * <br>
 * <b>DefaultAttributeNames:</b><br>
 * Identifies the comma separated names of the searched QueryObject attributes.<br>
 * <br>
 * <b>DefaultAttributeValue:</b><br>
 * Identifies the value to search.
 * <br>
 * <b><u>Pipeline Dictionary Output</u></b><br>
 * Every pipeline dictionary output parameter can be specified in the pipelet configuration.<br>
 * <br>
 * <b>Condition:</b><br>
 * Output. Contains a query condition to find data objects. The condition is a Text Condition.<br>
 * <br>
 * <br>
 */
public class CreateQueryObjectTextCondition extends Pipelet
{
    public static final String IO_ATTRIBUTENAME_NAME = "AttributeName";
    public static final String IO_ATTRIBUTENAMES_NAME = "AttributeNames";
    public static final String IO_ATTRIBUTEVALUE_NAME = "AttributeValue";
    public static final String IO_CONDITION_NAME = "Condition";

    private String cfg_defaultAttributeName;
    private String cfg_defaultAttributeNames;
    private String cfg_defaultAttributeValue;
    /**
     * Filled once in init and reused by every execution through a fresh iterator.
     */
    private ArrayList<String> cfg_attributeNames = new ArrayList<String>();

    /**
     * Names from DefaultAttributeNames are split on commas only and kept without trimming, so "a,
     * b" registers " b" with a leading space.
     */
    @Override
    public void init() {
        this.cfg_defaultAttributeName = (String)getConfiguration().get("DefaultAttributeName");
        this.cfg_defaultAttributeNames = (String)getConfiguration().get("DefaultAttributeNames");
        this.cfg_defaultAttributeValue = (String)getConfiguration().get("DefaultAttributeValue");

        if ((this.cfg_defaultAttributeNames != null) && (this.cfg_defaultAttributeNames.trim().length() != 0)) {
            StringTokenizer tok = new StringTokenizer(this.cfg_defaultAttributeNames, ",");
            while (tok.hasMoreTokens())
                this.cfg_attributeNames.add(tok.nextToken());
        }
    }

    @Override
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException 
    {
        String attributeName = (String)dict.get(IO_ATTRIBUTENAME_NAME);
        Iterator attributeNames = (Iterator)dict.get(IO_ATTRIBUTENAMES_NAME);
        String attributeValue = (String)dict.get(IO_ATTRIBUTEVALUE_NAME);

        // Dictionary inputs win over configuration; an AttributeNames iterator replaces both the
        // single name and the configured list.
        String attrName = (attributeName != null ? attributeName : this.cfg_defaultAttributeName);
        Iterator attrNames = (attributeNames != null ? attributeNames : this.cfg_attributeNames.iterator());
        // A name source counts only if the iterator has elements or the single name is non-blank.
        if (((attrNames != null) && (attrNames.hasNext())) || ((attrName != null) && (attrName.trim().length() != 0))) {
          String attrValue = (attributeValue != null ? attributeValue : this.cfg_defaultAttributeValue);
          if ((attrValue != null) && (attrValue.trim().length() != 0)) {
            // When an iterator has elements its first name replaces the single attribute name, and
            // the remaining names are added to the same condition.
            if (attrNames.hasNext())
              attrName = (String)attrNames.next();
            // The condition is created with location 0 and operator 15, matching CUSTOM_ATTRIBUTE
            // and CONTAINS in the value-condition pipelet's maps.
            QueryObjectTextCondition cond = new QueryObjectTextCondition(attrName, 0, 15);

            while (attrNames.hasNext()) {
              cond.addAttributeName((String)attrNames.next());
            }
            // Splitting on single spaces drops empty tokens, so charAt(0) always has a character;
            // a lone "+" or "-" adds an empty string value.
            StringTokenizer tok = new StringTokenizer(attrValue, " ");
            while (tok.hasMoreTokens()) {
              String token = tok.nextToken();
              switch (token.charAt(0))
              {
              case '+':
                cond.addCompulsoryAttributeValues(token.substring(1));

                break;
              case '-':
                cond.addInadmissibleAttributeValues(token.substring(1));

                break;
              default:
                cond.addDesirableAttributeValues(token);
              }

            }

            dict.put(IO_CONDITION_NAME, cond);

            return PIPELET_NEXT;
          }
          throw new PipeletExecutionException("Neither static nor dynamic attribute value available for search condition.");
        }
        throw new PipeletExecutionException("Neither static nor dynamic attribute name(s) available for search condition.");
    }
}
