/*
 * Lists the migration outcomes, each with a fixed numeric code; fromCode maps a code back to its
 * constant.
 */
package com.dralelor.beehive.core.internal.migration;

import org.apache.commons.lang3.StringUtils;

/**
 * Migration result status with its numeric return code.
 */
public enum MigrationStatus
{
   FAILURE(-1), SUCCESS(0), WARNING(1), ERROR(2), UNKNOWN(9);

   private int code;

   private MigrationStatus(int code) {
      this.code = code;
   }

   public int getCode() {
      return code;
   }


   /**
    * Lower-cases the name and then capitalizes it, so ERROR becomes "Error".
    */
   public String getDisplayName() {
      return StringUtils.capitalize(StringUtils.lowerCase(name()));
   }

   public static MigrationStatus fromCode(int code)
   {
      for (MigrationStatus status : MigrationStatus.values()) {
         if (status.code == code) {
            return status;
         }
      }
      // Codes with no constant, such as 3, give null.
      return null;
   }

}
