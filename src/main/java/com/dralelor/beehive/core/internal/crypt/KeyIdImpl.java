/*
 * Represents one key id: an algorithm, key length and random number joined by "-" into the id,
 * plus a serial number and a creation date. createKeyIdFromString and toString convert between an
 * object and a history line, which joins serial, date and id with "!", as in
 * "3!<date>!aes-256-1234". RawKeySpec does the same for the id part alone, through its string
 * constructor and toString. The two delimiters must differ and must not occur inside the fields,
 * or the part counts checked on parsing stop matching.
 */
package com.dralelor.beehive.core.internal.crypt;

import com.dralelor.beehive.core.capi.crypt.KeyId;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.component.foundation.capi.common.ConcurrentSimpleDateFormat;

import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

public class KeyIdImpl implements KeyId {

	/**
	 * Holds the id part of a key: algorithm, length and unique number. Equal specs format to the
	 * same id string.
	 */
	public static class RawKeySpec {

	    public static final String DELIMITER = "-";

	    private final String algorithm;
        private final int keyLength;
        private final int uniqueId;

        /**
         * The algorithm is lowercased, so "AES" with 256 yields an id starting "aes-256-". The
         * unique number comes from the hash of a random UUID.
         */
        public RawKeySpec(String algorithm, int keyLength) {
            // Blank algorithms and algorithms containing a dash are rejected, because the id is
            // later split on the dash into exactly three parts.
            if (algorithm == null || algorithm.trim().equals("")) {
                throw new IllegalArgumentException("Invalid algorithm: '" + algorithm + "'");
            } else if (algorithm.indexOf(DELIMITER) >= 0) {
                throw new IllegalArgumentException("Algorithm: '" +
                        algorithm + "', " + "can't contain '" + DELIMITER + "'");
            }
            this.algorithm = algorithm.toLowerCase();
            this.keyLength = keyLength;

            int id = UUID.randomUUID().hashCode();
            // Math.abs(Integer.MIN_VALUE) stays negative, so that one value is redrawn. The stored
            // number is therefore non-negative and adds no extra dash to the id.
            while (id == Integer.MIN_VALUE) {
                id = UUID.randomUUID().hashCode();
            }
            this.uniqueId = Math.abs(id);
        }

        /**
         * Parses the toString form: "aes-256-77" gives algorithm aes, length 256 and number 77.
         * Non-numeric length or number fields are rethrown as IllegalArgumentException.
         */
        public RawKeySpec(String keyId) {
            if (keyId == null) {
                throw new NullPointerException("KeyId can't be null.");
            }
            // split drops trailing empty parts, so "aes-256-" yields two components and is
            // rejected.
            String[] components = keyId.split(DELIMITER);
            if (components.length != 3) {
                throw new IllegalArgumentException("Not a valid key id: " + keyId);
            } else {
                this.algorithm = components[0].toLowerCase();
                try {
                    this.keyLength = Integer.valueOf(components[1]);
                    this.uniqueId = Integer.valueOf(components[2]);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Not a valid key id: " + keyId, e);
                }
            }
        }

        @Override public String toString() {
            StringBuilder sb = new StringBuilder(30);
            sb.append(algorithm).append(DELIMITER)
                    .append(keyLength).append(DELIMITER)
                    .append(uniqueId);
            return sb.toString();
        }

        public String getAlgorithm() {
            return algorithm;
        }

        public int getKeyLength() {
            return keyLength;
        }

        public int getUniqueId() {
            return uniqueId;
        }

        /**
         * Ignores case on the algorithm, which agrees with hashCode because both constructors
         * lowercase it.
         */
        @Override public boolean equals(Object obj) {
            if (obj != null && obj instanceof RawKeySpec) {
                RawKeySpec other = (RawKeySpec) obj;
                return this.algorithm.equalsIgnoreCase(other.algorithm) &&
                        this.keyLength == other.keyLength &&
                        this.uniqueId == other.uniqueId ;
            } else {
                return false;
            }
        }

        @Override public int hashCode() {
            int hash = 0;
            hash += algorithm == null? 45 : 12 * algorithm.hashCode();
            hash += 23 * keyLength;
            hash += 34 * uniqueId;
            return hash;
        }
    }

    @Override public String getAlgorithm() {
        return keySpec.getAlgorithm();
    }

    @Override public int getKeyLength() {
        return keySpec.getKeyLength();
    }

    @Override
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * The id is the spec's formatted string, so it parses back through the RawKeySpec string
     * constructor.
     */
    @Override public String getId() {
        return keySpec.toString();
    }

    @Override
    public int getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getSerialNumberString() {
        return "" + getSerialNumber();
    }

  //===Internal implementation ===
    private final RawKeySpec keySpec;
    private final Date creationDate;
    private final int serialNumber;

    public KeyIdImpl(RawKeySpec keyId, Date creationDate, int serialNumber) {
        this.keySpec = keyId;
        this.creationDate = creationDate;
        this.serialNumber = serialNumber;
    }
    /**
     * Must differ from the spec delimiter, and the assert below checks this only when assertions
     * are enabled. The date pattern contains dashes but no "!", so a valid line splits into
     * exactly three parts.
     */
    private static String STRING_REP_DELIMITER = "!";
    static { assert !STRING_REP_DELIMITER.equals(RawKeySpec.DELIMITER) :
        "Delimiters can't be equal '" + STRING_REP_DELIMITER + "' and '" + RawKeySpec.DELIMITER + "'."; }

    /**
     * Keeps milliseconds and the zone, so a formatted date parses back to the same instant.
     */
    private static final ConcurrentSimpleDateFormat creationDateFormat =
            new ConcurrentSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");

    /**
     * Returns null rather than throwing for a wrong field count or any unparsable field, after
     * logging a warning; FileBasedKeyHistory.load counts such lines as erroneous.
     */
    public static KeyIdImpl createKeyIdFromString(String stringRep) {
        String[] parts = stringRep.split(STRING_REP_DELIMITER);
        if (parts.length != 3) {
            String msg = "Expected 3 fields. Not a valid key id line: '" + stringRep + "'";
            Logger.log(LogScope.WARN, "core.security", KeyIdImpl.class , msg);
            return null;
        }
        try {
            int serial = Integer.valueOf(parts[0]);
            // string2Date wraps ParseException in IllegalArgumentException, so the catch below
            // handles it too.
            Date cDate = string2Date(parts[1]);
            RawKeySpec kSpec = new RawKeySpec(parts[2]);
            return new KeyIdImpl(kSpec, cDate, serial);
        } catch (RuntimeException e) {
            String msg = "Expected 3 fields. Not a valid key id line: '" + stringRep + "'";
            Logger.log(LogScope.WARN, "core.security", KeyIdImpl.class , msg);
            return null;
        }
    }

    /**
     * Writes the format createKeyIdFromString parses: serial, formatted date and spec id joined by
     * "!". FileBasedKeyHistory writes exactly this string for each line.
     */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder(30).append(serialNumber);
        sb.append(STRING_REP_DELIMITER).append(date2String(creationDate));
        sb.append(STRING_REP_DELIMITER).append(keySpec.toString());
        return sb.toString();
    }

    /**
     * Compares creation date, spec and serial, and treats two null dates or two null specs as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof KeyIdImpl) {
            KeyIdImpl other = (KeyIdImpl) obj;
            if (this.creationDate == null) {
                if (other.creationDate != null) {
                    return false;
                }
            } else if (!this.creationDate.equals(other.creationDate)) {
                return false;
            }
            if (this.keySpec == null) {
                if (other.keySpec != null) {
                    return false;
                }
            } else if (!this.keySpec.equals(other.keySpec)) {
                return false;
            }
            if (this.serialNumber != other.serialNumber) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Built from the same fields that equals compares, so equal objects give equal strings and
     * therefore equal hashes.
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    private static String date2String(Date date) {
        return creationDateFormat.format(date);
    }

    private static Date string2Date(String string) {
        try {
            return creationDateFormat.parse(string);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Error parsing '" +
                    string + "' using format '" + creationDateFormat.toPattern() +
                    "': " + e.getMessage(), e);
        }
    }
}
