package com.dralelor.beehive.core.internal.bos.authorization;

import com.dralelor.beehive.core.bos.util.EntityCtnr;

/**
 * A permission container transports permission relevant data between the BOS
 * application and the bos rpc server.
 * @see PermissionMgmtService#getAllPermissions
 * @see PermissionMgmtService#getAllPermissionTypes
 * @see PermissionMgmtService#getPermissionsByType
 * @see PermissionMgmtService#getPermissionsByID
 */
public class PermissionCtnr
    extends
        EntityCtnr
    
{
    //
    // Instance Members
    //
    
        private String displayName = null;
    

        
        /**
         * All fields start as null, and the setters accept any value, including null, without
         * checks.
         */
        private String description = null;
    

        
        /**
         * Holds the permission ID in its non UUID2 form; getPermissionsByID takes IDs in this same
         * form.
         */
        private String ID = null;
    

        
        private String typeID = null;
    
    //
    // Methods
    //
    
        /**
         * Get Accessor for attribute description.
         * @return the value of attribute description.
         */
        public String getDescription()        
        {
            return description;
        }
    
    

    
        /**
         * Get Accessor for attribute displayName.
         * @return the value of attribute displayName.
         */
        public String getDisplayName()        
        {
            return displayName;
        }
    
    

    
        /**
         * Get Accessor for attribute ID.
         * @return the non UUID2 ID of the permission
         */
        public String getID()        
        {
            // Returns null until setID is called.
            return ID;
        }
    
    

    
        /**
         * Get Accessor for attribute typeID.
         * @return the value of attribute typeID.
         */
        public String getTypeID()        
        {
            return typeID;
        }
    
    

    
        /**
         * Set Accessor for attribute description.
         * @param value the value of attribute description.
         */
        public void setDescription(String value)        
        {
            description = value;
        }
    
    

    
        /**
         * Set Accessor for attribute displayName.
         * @param value the value of attribute displayName.
         */
        public void setDisplayName(String value)        
        {
            displayName = value;
        }
    
    

    
        /**
         * Set Accessor for attribute ID.
         * @param value the non UUID2 ID of the permission
         */
        public void setID(String value)        
        {
            // Stores the value as given; no format check is made, so the caller must pass the non
            // UUID2 form.
            ID = value;
        }
    
    

    
        /**
         * Set Accessor for attribute typeID.
         * @param value the value of attribute typeID.
         */
        public void setTypeID(String value)        
        {
            typeID = value;
        }
    
    
    /**
     * The serial version UID.
     */
    private final static long serialVersionUID = 1946412097L;
}
