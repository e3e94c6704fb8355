/*
 * Creates specifications and queries them per domain by joining to the group table on the domain.
 * Exact, non-regular-expression specifications are found by an equality query on the expression,
 * and all regular-expression specifications are returned for the caller to match. When a
 * specification is created, its regular-expression flag is set according to whether the expression
 * contains any regex metacharacter.
 */
package com.dralelor.beehive.core.internal.sourcecode;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroup;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeSpecification;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeSpecificationRepository;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.util.Collection;
import java.util.regex.Pattern;

public class SourceCodeSpecificationPOFactory
    extends Factory<SourceCodeSpecificationPO, SourceCodeSpecificationPOKey>
    implements SourceCodeSpecificationRepository
{
    public SourceCodeSpecification create(SourceCodeSpecification delegate, SourceCodeGroup group)
    {
        // Only the expression is copied from the given specification; the group is cast to
        // SourceCodeGroupPO, so another SourceCodeGroup implementation raises ClassCastException.
        return create(UUIDMgr.getInstance().createUUIDString(), delegate.getExpression(), (SourceCodeGroupPO) group);
    }

    @Override
    public Collection<SourceCodeSpecificationPO> getDirectMatches(String domainID, String sourceCode)
    {
        // A flag of 0 or NULL counts as a plain expression, which must equal the code exactly; the
        // parameters bind domainID and then sourceCode.
        return getObjectsBySQLJoin(
            "SourceCodeGroup a",
            "this.GROUPUUID=a.UUID AND a.DOMAINID=? AND (this.REGULAREXPRESSIONFLAG=0 OR this.REGULAREXPRESSIONFLAG IS NULL) AND this.EXPRESSION=? ",
            new String[] { domainID, sourceCode }
        );
    }

    @Override
    public Collection<SourceCodeSpecificationPO> getRegularExpPatterns(String domainID)
    {
        // Returns only specifications flagged 1; the SQL does not test them against a code.
        return getObjectsBySQLJoin("SourceCodeGroup a", "this.GROUPUUID=a.UUID AND a.DOMAINID=? AND this.REGULAREXPRESSIONFLAG=1 ", new String[] { domainID });
    }

    @Override
    public SourceCodeGroup getSourceCodeGroup(SourceCodeSpecification sc)
    {
        return ((SourceCodeSpecificationPO) sc).getGroup();
    }

    /**
     * Matches any expression containing one of . $ ^ * + ? [ { \ | or (. For example, SPRING24
     * gives false, while SPRING.* and A(B) give true; a lone closing bracket, brace or parenthesis
     * does not count.
     */
    private Pattern regularExpressionPattern = Pattern.compile(".*[.$^*+?\\[{\\\\|(].*");

    public SourceCodeSpecificationPO create(String UUID, String expression, SourceCodeGroupPO group)
    {
        SourceCodeSpecificationPOKey key = new SourceCodeSpecificationPOKey(UUID);
        SourceCodeSpecificationPO instance = (SourceCodeSpecificationPO) getEngine().getPersistenceManager().createObject(key, getClassDescription());

        instance.expression.set(instance, expression);
        instance.group.set(instance, group);
        // The flag is computed from the expression passed in, which must be non-null for the
        // matcher.
        instance.setRegularExpression(regularExpressionPattern.matcher(expression).matches());

        // postCreate runs only after the expression, group and flag are all set.
        instance.postCreate();

        return instance;
    }

}
