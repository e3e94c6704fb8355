// Stand-in for the workset service client: the transport record of one element of a workset.
package com.dralelor.worksetsvc.client;

import com.dralelor.core.transport.annotations.Record;

/**
 * An element of a workset, named by the ID of the object it stands for.
 */
@Record
public interface WorksetElement
{
    String getId();

    WorksetElement setId(String id);
}
