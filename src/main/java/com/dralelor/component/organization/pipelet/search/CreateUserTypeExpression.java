/*
 * Builds a fixed search expression over the typeCode attribute and stores it under
 * "UserTypeExpression" for a later query step. It reads no inputs, so every call yields an
 * equivalent expression.
 */
package com.dralelor.component.organization.pipelet.search;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.search.Expression;
import com.dralelor.beehive.core.capi.search.QueryObjectValueCondition;

public class CreateUserTypeExpression extends Pipelet
{
public static final String IO_USERTYPEEXPRESSION_NAME = "UserTypeExpression";

public int execute(PipelineDictionary dict) throws PipeletExecutionException,
        SystemException
{


    // matches either of the two user type codes 1 and 16
    Expression typeCodeExpr = Expression.OR(new QueryObjectValueCondition("typeCode", 1, 1, 0), 
                                            new QueryObjectValueCondition("typeCode", 1, 16, 0));
    
    // A new expression object is created on each execution and replaces any earlier entry under
    // this key.
    dict.put(IO_USERTYPEEXPRESSION_NAME, typeCodeExpr);
    
    return PIPELET_NEXT;
}

}
