/*
 * Persistent source-code pattern that belongs to one group. Matching is delegated to a
 * SourceCodePatternSpecification built lazily from the stored expression and discarded on every
 * change. The object remembers the group it last belonged to. On a change or a delete, both the
 * previous and the current group are flagged as changed, and the auditor is told their
 * specification relation changed, because the group, not this class, is the audited object.
 */
package com.dralelor.beehive.core.internal.sourcecode;

import com.dralelor.beehive.core.capi.sourcecode.InvalidSourceCodeSpecificationException;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodePatternSpecification;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeSpecification;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.state2.ObjectInstanceState;
import com.dralelor.beehive.orm.internal.state2.ObjectState;

@ORMClass(
    primaryKeyClass = SourceCodeSpecificationPOKey.class,
    factoryClass = SourceCodeSpecificationPOFactory.class
)
public class SourceCodeSpecificationPO extends ORMObject implements SourceCodeSpecification
{
    @Override
    public boolean matches(String code)
    {
        return getDelegate().matches(code);
    }

    /**
     * Cached pattern object; it is null until the first match and after every onChange.
     */
    private SourceCodeSpecification delegate;

    private SourceCodeSpecification getDelegate()
    {
        // If the pattern class rejects the expression, delegate stays null, so every later match
        // attempt fails again with the same RuntimeException.
        if (delegate == null)
        {
            try
            {
                this.delegate = new SourceCodePatternSpecification(getExpression());
            }
            catch (InvalidSourceCodeSpecificationException e)
            {
                throw new RuntimeException("Invalid source-code pattern in the database.", e);
            }
        }

        return delegate;
    }

    private void resetDelegate()
    {
        delegate = null;
    }

    @Override
    public void onChange()
    {
        // The cache is cleared first so the next match uses the new expression, then the old and
        // new groups are notified.
        resetDelegate();
        markGroupForAuditUpdate();
    }

    protected String createAuditID()
    {
        return getExpression();
    }

    /**
     * The group seen at the last audit reload or the last notification; it lets a specification
     * moved between groups flag both the group it left and the group it joined.
     */
    private SourceCodeGroupPO lastGroup = null;

    @ORMAttribute(columnType = "VARCHAR(28)", primaryKey = true, required = true)
    public static AttributeAccessor<String> UUID;

    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> groupUUID;

    @ORMAttribute(required = true)
    public static AttributeAccessor<String> expression;

    @ORMAttribute(oca = true)
    public static AttributeAccessor<Integer> oca;

    /**
     * Unannotated flag that the factory sets from the expression; the factory's SQL queries treat
     * a null value as not a regular expression.
     */
    public static AttributeAccessor<Boolean> regularExpressionFlag;

    @ORMRelation(inverse = "specificationPOs", foreignKey = @ORMForeignKey(source = "groupUUID", target = "UUID"), required = true)
    public static ToOneRelationAccessor<SourceCodeGroupPO> group;

    @Override
    public void reloadAuditInformation()
    {
        // Records the current group before the superclass reload so that a later move can be
        // compared against it.
        lastGroup = getGroup();
        super.reloadAuditInformation();
    }

    @Override
    public void onDelete()
    {
        // The group is read after super.onDelete, and both the remembered and current groups are
        // flagged.
        super.onDelete();
        markGroupForAuditUpdate();
    }

    /**
     * Example: a specification moved from group A to group B flags A, then finds B differs from A,
     * flags B and remembers B. If the specification was not moved, A is flagged once and the
     * second branch is skipped because the groups are equal.
     */
    private void markGroupForAuditUpdate()
    {
        if (lastGroup != null)
        {
            markGroupForAuditUpdate(lastGroup);
        }

        SourceCodeGroupPO group = getGroup();

        if (group != null && (lastGroup == null || !group.equals(lastGroup)))
        {
            markGroupForAuditUpdate(group);

            lastGroup = group;
        }
    }

    private void markGroupForAuditUpdate(SourceCodeGroupPO group)
    {
        // Removed groups are skipped entirely, with neither onChange nor an audit report.
        if (group.isRemoved())
        {
            return;
        }

        group.onChange();

        // Report a change of the group's specification relation to the auditor.
        ObjectState objectState = group.ormGetState();
        if (objectState != null)
        {
            // Only an ObjectInstanceState can be reported, so for a null or other state the group
            // just gets onChange, without touch or an auditor call.
            if (objectState instanceof ObjectInstanceState)
            {
                group.touch();

                ORMEngine.getInstance().getAuditor().onStateChange((ObjectInstanceState) objectState,
                    SourceCodeGroupPO.specificationPOs.getRelationDescription(), null);
            }
        }
    }

    public String getUUID()
    {
        return UUID.get(this);
    }

    public String getGroupUUID()
    {
        return groupUUID.get(this);
    }

    public void setGroupUUID(String aValue)
    {
        groupUUID.set(this, aValue);
    }

    @Override
    public String getExpression()
    {
        return expression.get(this);
    }

    public void setExpression(String aValue)
    {
        expression.set(this, aValue);
    }

    public int getOca()
    {
        // The stored Integer is unboxed into an int.
        return oca.get(this);
    }

    public boolean isRegularExpression()
    {
        // The stored Boolean is unboxed, so a null flag makes this call throw.
        return regularExpressionFlag.get(this);
    }

    public void setRegularExpression(boolean aFlag)
    {
        regularExpressionFlag.set(this, aFlag);
    }

    public SourceCodeGroupPO getGroup()
    {
        return group.get(this);
    }

    public void setGroup(SourceCodeGroupPO instance)
    {
        group.set(this, instance);
    }

}
