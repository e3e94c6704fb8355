package com.dralelor.beehive.core.internal.bos.authorization;

/**
 * All constants which is part of the BOS interface for permission management should be encapsulated within this interface.
 */
public interface IPermissionMgmtServiceConstants
{
        /**
         * Atribute value used to specify that the permission is not permission type dependent.
         */
        public final static String PERMISSION_TYPE_UNTYPED = "UNTYPED";
        /**
         * Atribute value used to specify that the permission can be used by system administration.
         */ 
        public final static String PERMISSION_TYPE_SYSTEM = "SYSTEM";
        /**
         * Atribute value used to specify that the permission can be used by content distribution.
         */ 
        public final static String PERMISSION_TYPE_SITE = "SITE";
        /**
         * Atribute value used to specify the unit permission type.
         */ 
        public final static String PERMISSION_TYPE_UNIT = "UNIT";
        /**
         * Atribute value used to specify that the permission can be assigned to user groups.
         */
        public final static String PERMISSION_TYPE_USERGROUP = "USERGROUP";
}
