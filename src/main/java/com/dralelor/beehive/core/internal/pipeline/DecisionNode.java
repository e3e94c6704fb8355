/*
 * Pipeline node that chooses its "yes" or "no" transition by testing an entry of the pipeline
 * dictionary. The constructor takes the dictionary key, an optional item key, a compare value and
 * an operator name from the descriptor, and turns the name into an operator code by its position
 * in DecisionOperatorTypes.DECISION_OPERATORS. When no name is given, it picks a default.
 * setOutTransition wires the two connectors and isValid checks the operator and the wiring.
 * executeNode either evaluates the key as an expression or compares the looked-up value with the
 * compare value; any failure in a comparison surfaces as a PipelineExecutionException naming the
 * key.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.rapi.pipeline.DDecisionNode;
import com.dralelor.kernel.logging.KernelLogger;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class DecisionNode extends PipelineNode
{
    private Transition yesTransition;
    private Transition noTransition;
    /**
     * The dictionary entry to test, or the expression text when the operator is expr.
     */
    private String     dictionaryKey;
    /**
     * When set, the compare value is taken at execution time from this dictionary entry's
     * toString, and the literal compare value is not used.
     */
    private String     itemKey;
    private String     compareValue    = null;
    /**
     * Stays INVALID only if the constructor finds no usable operator; isValid rejects that state.
     */
    private int        compareOperator = DecisionOperatorTypes.DECISION_OPERATOR_INVALID;

    public DecisionNode( final Pipeline aPipeline, final DDecisionNode node )
    {
        super( aPipeline, node );
        setDictionaryKey( node.getConditionKey() );
        setItemKey( node.getConditionItem() );
        setCompareValue( node.getConditionValue() );
        // With neither a literal value nor an item key, the node defaults to a defined-check; an
        // operator name given in the descriptor still overrides it below.
        if ( ( compareValue == null ) && ( itemKey == null ) )
        {
            setCompareOperator( DecisionOperatorTypes.DECISION_OPERATOR_DEFINED );
        }

        if ( node.getConditionOperator() != null )
        {
            String compareOp = node.getConditionOperator();
            if ( compareOp != null )
            {
                // Matching is case-insensitive and the array index becomes the code, e.g. "LTE"
                // matches index 5, DECISION_OPERATOR_LESS_THAN_EQUAL_NUM. An unrecognized name
                // leaves the operator as it was before, and the error is logged only if that is
                // still INVALID.
                for ( int i = 0 ; i < DecisionOperatorTypes.DECISION_OPERATORS.length ; i++ )
                {
                    if ( compareOp.equalsIgnoreCase( DecisionOperatorTypes.DECISION_OPERATORS[i] ) )
                    {
                        setCompareOperator( i );
                        break;
                    }
                }
                if ( getCompareOperator() == DecisionOperatorTypes.DECISION_OPERATOR_INVALID )
                {
                    error( "Invalid condition-operator" );
                }
            }
            else
            {
                error( "Missing condition-operator" );
            }
        }
        else
        {
            //
            // No explicit operator: compare as string if a value is given,
            // otherwise only check whether the key is defined
            //
            if ( ( getCompareValue() == null ) || getCompareValue().equals( "-" ) )
            {
                // A compare value of "-" is handled like a missing value.
                setCompareOperator( DecisionOperatorTypes.DECISION_OPERATOR_DEFINED );
            }
            else
            {
                setCompareOperator( DecisionOperatorTypes.DECISION_OPERATOR_EQUAL_STR );
            }
        }
    }

    public void setDictionaryKey( String aKey )
    {
        dictionaryKey = aKey;
    }

    public String getDictionaryKey()
    {
        return dictionaryKey;
    }

    public void setItemKey( final String aKey )
    {
        itemKey = aKey;
    }

    public String getItemKey()
    {
        return itemKey;
    }

    public void setCompareValue( String aValue )
    {
        compareValue = aValue;
    }

    public String getCompareValue()
    {
        return compareValue;
    }

    public void setCompareOperator( int aCompareOperator )
    {
        compareOperator = aCompareOperator;
    }

    public int getCompareOperator()
    {
        return compareOperator;
    }

    /**
     * Only "yes" and "no" are accepted; any other name is a fatal initialization error. A second
     * call with the same name replaces the earlier transition.
     */
    @Override
    public void setOutTransition( String aConnector, Transition aTransition ) throws PipelineInitializationException
    {
        if ( "yes".equals( aConnector ) )
        {
            yesTransition = aTransition;
        }
        else if ( "no".equals( aConnector ) )
        {
            noTransition = aTransition;
        }
        else
        {
            fatalInitError( "Invalid connector name '" + aConnector + "'" );
        }
    }

    public Transition getYesTransition()
    {
        return yesTransition;
    }

    public Transition getNoTransition()
    {
        return noTransition;
    }

    @Override
    public boolean isValid()
    {
        // Checked before super.isValid, so an invalid operator logs its own message and fails
        // regardless of the rest. Otherwise both transitions and a non-empty dictionary key are
        // required.
        if ( getCompareOperator() == DecisionOperatorTypes.DECISION_OPERATOR_INVALID )
        {
            error( "Invalid condition-operator" );
            return false;
        }
        return ( super.isValid() &&
          yesTransition != null &&
          noTransition != null &&
          dictionaryKey != null &&
          dictionaryKey.length() != 0 );
    }

    @Override
    public Transition executeNode( Domain domain, Pipeline contextPipeline, PipelineDictionary dictionary, PipelineRequest request ) throws PipelineExecutionException
    {
        Object value = null;
        boolean result = false;

        //
        // Handle expression type first before we check anything else
        //
        if ( compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_EXPR )
        {
            Object bvalue;
            if ( dictionaryKey != null && dictionaryKey.trim().length() != 0 )
            {
                try
                {
                    bvalue = dictionary.getWithExpr( dictionaryKey );
                }
                catch ( Exception e )
                {
                    // Only the key text goes into the new exception; the caught exception is not
                    // attached.
                    throw new PipelineExecutionException( "Exception while evaluating expression in decision node: " + dictionaryKey );
                }
            }
            else
            {
                //
                // An empty expression evaluates to false.
                //
                bvalue = Boolean.FALSE;
            }
            // Coercion to a boolean: a Boolean is used as is, a Number is true when its intValue
            // is non-zero (0.5 truncates to 0, so false), and any other non-null object is true.
            if ( bvalue instanceof Boolean )
            {
                result = ( ( Boolean ) bvalue ).booleanValue();
            }
            else if ( bvalue instanceof Number )
            {
                result = ( ( ( Number ) bvalue ).intValue() != 0 );
            }
            else
            {
                result = ( bvalue != null );
            }
        }
        else
        {
            // Every execution of a non-expr decision in a non-system pipeline is reported to the
            // deprecation log.
            if ( !getPipeline().isSystemPipeline() )
            {
                KernelLogger.getDeprecationLog().reportDecisionNodeDeprecation( getPipeline().getName() );
            }

            try
            {
                // Shadows the field so that an item-based value can be used without changing the
                // node's configured state.
                String compareValue;

                if ( itemKey == null )
                {
                    compareValue = this.compareValue;
                }
                else
                {
                    // Both this cast and the one below require a PipelineDictionaryImpl; a
                    // ClassCastException is caught at the end and rethrown as a
                    // PipelineExecutionException.
                    PipelineDictionaryImpl tmpPD = ( PipelineDictionaryImpl ) dictionary;
                    Object item = tmpPD.get( itemKey, true );
                    if ( item == null )
                    {
                        // Caught by the catch at the end of this block, so the caller sees the
                        // generic "Invalid comparison" message instead of this one.
                        throw new PipelineExecutionException( "item not found in Pipeline dictionary" );
                    }
                    compareValue = item.toString();
                }

                //
                // Possibly enable stacktrace output for undefined pdict entry
                //
                boolean showPipelineDictionaryErrorMessages = ( ( compareOperator != DecisionOperatorTypes.DECISION_OPERATOR_DEFINED )
                                                && ( compareOperator != DecisionOperatorTypes.DECISION_OPERATOR_UNDEFINED ) );
                value = ( ( PipelineDictionaryImpl ) dictionary ).get( dictionaryKey, showPipelineDictionaryErrorMessages );

                if ( compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_EQUAL_STR )
                {
                    String strValue = null;
                    if ( value != null )
                    {
                        strValue = value.toString();
                    }
                    // With no compare value, string equality means "missing or blank": a value of
                    // "  " gives true, and a value of "x" gives false.
                    if ( compareValue == null )
                    {
                        result = ( strValue == null || strValue.trim().equals( "" ) );
                    }
                    else
                    {
                        result = ( strValue != null && compareValue.equals( strValue ) );
                    }
                }
                else if (compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_NOT_EQUAL_STR)
                {
                    // False whenever either side is null, so a missing entry never counts as
                    // different.
                    result = (compareValue != null && value != null && !compareValue.equals( value.toString() ));
                }
                else if ( compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_EMPTY_STR )
                {
                    String strValue = null;
                    if ( value != null )
                    {
                        strValue = value.toString();
                    }
                    result = ( strValue == null || strValue.trim().equals( "" ) );
                }
                else if ( compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_DEFINED )
                {
                    result = ( value != null );
                }
                else if ( compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_UNDEFINED )
                {
                    result = ( value == null );
                }
                else if ( compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_HAS_ELEMENTS )
                {
                    // Only an Iterator, an Enumeration or a Collection can give true; for an
                    // Iterator or Enumeration this checks the next element without consuming it.
                    // Any other type gives false.
                    result = false;
                    if ( value != null )
                    {
                        if ( value instanceof Iterator )
                        {
                            result = ( ( (Iterator) value ).hasNext() );
                        }
                        else if ( value instanceof Enumeration )
                        {
                            result = ( ( ( Enumeration ) value ).hasMoreElements() );
                        }
                        else if ( value instanceof Collection )
                        {
                            result = ( !( ( Collection ) value ).isEmpty() );
                        }
                    }
                }
                else
                {
                    // Numeric operators: String values are parsed as a Double and anything else
                    // must be a Number. For example, a value "3" with compare value "5" under lt
                    // gives 3.0 < 5.0, which is true. A missing value, a missing compare value or
                    // non-numeric text throws, and the catch below turns that into the generic
                    // exception.
                    if ( value instanceof String )
                    {
                        value = new Double( ( String ) value );
                    }

                    double numberValue = ( ( Number ) value ).doubleValue();
                    double numberCompareValue = new Double( compareValue );
                    if ( compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_EQUAL_NUM )
                    {
                        result = ( numberValue == numberCompareValue );
                    }
                    else if ( compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_NOT_EQUAL_NUM )
                    {
                        result = ( numberValue != numberCompareValue );
                    }
                    else if ( compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_LESS_THAN_NUM )
                    {
                        result = ( numberValue < numberCompareValue );
                    }
                    else if ( compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_LESS_THAN_EQUAL_NUM )
                    {
                        result = ( numberValue <= numberCompareValue );
                    }
                    else if ( compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_GREATER_THAN_NUM )
                    {
                        result = ( numberValue > numberCompareValue );
                    }
                    else if ( compareOperator == DecisionOperatorTypes.DECISION_OPERATOR_GREATER_THAN_EQUAL_NUM )
                    {
                        result = ( numberValue >= numberCompareValue );
                    }
                    else
                    {
                        // Reached when the operator is none of the known codes. This exception is
                        // also caught below and replaced with a new one that carries the same
                        // message.
                        throw new PipelineExecutionException( "Invalid comparison in Decision Node with decision key " + dictionaryKey );
                    }
                }
            }
            catch ( Exception e )
            {
                throw new PipelineExecutionException( "Invalid comparison in Decision Node with decision key " + dictionaryKey );
            }
        }
        // An unwired connector makes this return null; isValid is what guards against that.
        return result ? yesTransition : noTransition;
    }

    /**
     * The output covers only the id, key, compare value and transitions; the item key and operator
     * are not shown.
     */
    @Override
    public String toString()
    {
        String yes = ( getYesTransition() != null ? getYesTransition().toString() : "null" );
        String no = ( getNoTransition() != null ? getNoTransition().toString() : "null" );

        return new StringBuilder()
               .append( "[DecisionNode]\nid:             " ).append( getNodeID() ).append( '\n' )
               .append( "dictionary key: " ).append( getDictionaryKey() ).append( '\n' )
               .append( "compare value:  " ).append( getCompareValue() ).append( '\n' )
               .append( "yes:            " ).append( yes ).append( '\n' )
               .append( "no:             " ).append( no ).append( '\n' )
               .toString();

    }
}
