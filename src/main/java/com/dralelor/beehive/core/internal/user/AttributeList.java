/*
 * Record transport type carrying an optional, nullable list of attribute strings; its setter
 * returns the record type.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.core.transport.annotations.Record;
import com.dralelor.core.transport.annotations.ValueConstraints;

import java.util.List;

@Record

public interface AttributeList
{
    @ValueConstraints(mandatory = false, nullable = true)
    List<String> getAttributes ();

    AttributeList setAttributes (List<String> val);
}
