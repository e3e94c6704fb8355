package com.dralelor.beehive.core.internal.domain.meta;

import java.util.Collection;

/**
 * This class implement a constraint used to limit the number of site specific attribute definitions allowed per object type.
 */
public class SiteSpecificAttributeDefinitionConstraint extends AbstractObjectAttributeDefinitionConstraint
{
   /**
    * Count the number of site specific attributes but exclude system internal attributes.
    * 
    * @see com.dralelor.beehive.core.internal.domain.meta.AbstractObjectAttributeDefinitionConstraint#filterAttributes(com.dralelor.beehive.core.internal.domain.meta.ObjectTypeDefinitionPO,
    *      java.util.Collection)
    */
   @Override protected int filterAttributes(ObjectTypeDefinitionPO parent, Collection<?> objects)
   {
      // Only definitions that are site specific and not internal count toward the limit. Internal
      // ones never use up the quota.
      int count = 0;

      // Every element is cast to ObjectAttributeDefinitionPO, so any other element type makes this
      // throw ClassCastException.
      for (Object obj : objects)
      {
         // count site specific attributes only, don't count internal attributes
         if (!((ObjectAttributeDefinitionPO) obj).isInternal() && ((ObjectAttributeDefinitionPO) obj).isSiteSpecific())
         {
            ++count;
         }
      }
      return count;
   }
   
   @Override public int getConstrainedValue(Object obj)
   {
      // internal and non-site specific attributes are not affected by constraint
      if (obj instanceof ObjectAttributeDefinitionPO)
      {
         ObjectAttributeDefinitionPO attr = (ObjectAttributeDefinitionPO) obj;

         // Removed definitions always fall through to the base class, even if they are internal or
         // not site specific. Live internal or shared definitions contribute 0.
         if (!attr.isRemoved() && (attr.isInternal() || !attr.isSiteSpecific()))
         {
            return 0;
         }
      }
      // Non-definition objects and site-specific, non-internal definitions use the base rule.
      return super.getConstrainedValue(obj);
   }
}
