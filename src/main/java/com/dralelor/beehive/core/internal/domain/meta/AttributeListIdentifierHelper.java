package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class for creating a unique displayable attribute identifier for
 * attributes within meta data that can be used (e.g. in filters). This adds a prefix
 * like 'custom.'. Also adds a display name if one is provided.
 */
public class AttributeListIdentifierHelper
{
    // Constants
    private static final String PREFIX_ACTIVEDATA = "activeData.";
    private static final String PREFIX_CUSTOM     = "custom.";
    private static final String PREFIX_PRODUCT    = "product.";
    private static final String PREFIX_CATEGORY   = "category.";
    
    private static final String GROUP_ACTIVEDATA = "Product Active Data";
    private static final String GROUP_PRODUCT    = "Product";
    private static final String GROUP_CATEGORY   = "Catalog Category";
    
    /**
     * Generates an attribute list identifier out of an attributeDefinition's display name (optional) and ID.
     * The returned identifier does NOT contain support for attributes associated
     * with type definition groups (such as product, product active data or category).
     * This method assumes ALL passed non-internal attribute IDs are "custom." and should
     * therefore NOT be used with attribute definitions from SystemObjectTypeDefinitions.
     * 
     * @param displayName the display name, may be <code>null</code>
     * @param attributeID the attribute ID
     * @param internal    if <code>true</code> no prefix is added
     */
    public static final String getAttributeListIdentifier(String displayName, String attributeID, boolean internal)
    {
        // Non-internal IDs always get "custom."; internal IDs get no prefix at all.
        return getAttributeListIdentifier(displayName, attributeID, internal ? null : PREFIX_CUSTOM);
    }

    /**
     * Generates an attribute list identifier out of an attributeDefinition's display name (optional), ID and a prefix.
     * 
     * @param displayName the display name, may be <code>null</code>
     * @param attributeID the attribute ID
     * @param prefix      the prefix, may be <code>null</code> or empty
     */
    private static final String getAttributeListIdentifier(String displayName, String attributeID,
            String prefix)
    {
        // An empty or null ID is rejected, while the prefix and display name may be empty or null.
        if (StringUtils.isEmpty(attributeID))
            {
            throw new IllegalArgumentException("Missing required attribute ID");
            }

        String nameID = attributeID;

        if (!StringUtils.isEmpty(prefix))
            {
            nameID = prefix + nameID;
            }

        if (!StringUtils.isEmpty(displayName))
            {
            // Example: display name "Color", prefix "custom.", ID "color" gives "Color
            // (custom.color)".
            nameID = displayName + " (" + nameID + ")";
            }

        return nameID;
    }
    
    /**
     * Generates an attribute list identifier out of an attribute definition's display name (optional), ID and a
     * prefix derived from its type definition and whether it is internal.
     * 
     * @param attrDef the attribute definition
     */
    public static final String getAttributeListIdentifier(ObjectAttributeDefinition attrDef)
    {
        if(attrDef == null)
            {
            throw new IllegalArgumentException("Missing required attribute attrDef");    
            }
        // calculate the prefix of the attribute list identifier     
        StringBuilder prefix = new StringBuilder();
        ObjectTypeDefinition typeDef = attrDef.getTypeDefinition();
        // A missing type definition falls through every group check, so only the custom rule below
        // decides the prefix.
        String typeDefName = (typeDef != null) ? typeDef.getDisplayName() : "";
        // Matching is on the type definition's display name, so a renamed group loses its prefix.
        if (GROUP_PRODUCT.equals(typeDefName)) 
            {
            prefix.append(PREFIX_PRODUCT);
            } 
        else if (GROUP_ACTIVEDATA.equals(typeDefName))
            {
            prefix.append(PREFIX_ACTIVEDATA);
            }
        else if (GROUP_CATEGORY.equals(typeDefName))
            {
            prefix.append(PREFIX_CATEGORY);
            }             
        
        // The custom prefix follows any group prefix, e.g. "product.custom.color" for a
        // non-internal product attribute.
        if (!attrDef.isInternal())
            {
            prefix.append(PREFIX_CUSTOM);
            }
        return getAttributeListIdentifier(attrDef.getDisplayName(), attrDef.getID(), prefix.toString());
    }
    

    /**
     * Generates an attribute list identifier out of an attributeDefinition's ID, display name (optional) and a total
     * length limit. The display name will be truncated accordingly. If the available space is not large enough for the
     * display name, it will be omitted. If the available space is large but not large enough for the whole display name,
     * it will be truncated with a trailing "...".
     * 
     * @param displayName the display name, may be <code>null</code>
     * @param attributeID the attribute ID
     * @param internal    if <code>true</code> no prefix is added
     * @param maxLength   max length, must be greater than 3
     * @see #getAttributeListIdentifier(String, String, boolean)
     */
    public static final String getAttributeListIdentifier(String displayName, String attributeID, boolean internal,
            int maxLength)
    {
        if (StringUtils.isEmpty(attributeID))
            {
            throw new IllegalArgumentException("Missing required attribute ID");
            }

        int length = attributeID.length();

        if (!internal)
            {
            length += PREFIX_CUSTOM.length();
            }

        length += 3; // extra space is needed for the three padding chars " ()"

        // Without a display name the result is just the prefixed ID, so when the ID, prefix and "
        // ()" already reach maxLength the name is dropped; the ID itself is never shortened and
        // may exceed maxLength.
        if (length >= maxLength)
            {
            displayName = null; // sorry, not enough room
            }
        else
            {
            // Example: ID "color", not internal, maxLength 30 gives length 7+5+3 = 15 and 15
            // characters for the display name.
            int remainingSpace = maxLength - length;

            if (displayName != null && remainingSpace < displayName.length())
                {
                // Keeps remainingSpace - 3 characters so the name plus "..." fills exactly
                // remainingSpace; with remainingSpace below 3 the display name is omitted.
                if (remainingSpace < 3)
                    {
                    displayName = null; // sorry, not enough room
                    }
                else
                    {
                    displayName = displayName.substring(0, remainingSpace - 3); // 3 for extra "..."
                    displayName += "...";
                    }
                }
            }

        return getAttributeListIdentifier(displayName, attributeID, internal);
    }
}
