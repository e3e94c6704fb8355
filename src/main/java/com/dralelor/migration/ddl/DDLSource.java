/*
 * Holds a DDL script string exactly as it was passed to the constructor.
 */
package com.dralelor.migration.ddl;

import java.io.IOException;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DDLSource {

    String source;

    public DDLSource(final String dDLResource) {
        source = dDLResource;
    }

    /**
     * Returns the stored string unchanged. No reading happens here, whatever the throws clause
     * says.
     */
    public String getSource() throws IOException {
        return source;
    }

    @Override
    public String toString() {
        // Prints as DDLSource[name=...] with the whole stored string as the value.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append(
                "name", source).toString();
    }

}
