/*
 * A DNode subclass, serializable, with no members of its own.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.io.Serializable;

public class DTextNode extends DNode implements Serializable {
}
