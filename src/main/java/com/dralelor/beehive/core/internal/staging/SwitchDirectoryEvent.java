/*
 * Serializable event with no state; only its type carries meaning.
 */
package com.dralelor.beehive.core.internal.staging;

import java.io.Serializable;

public class SwitchDirectoryEvent implements Serializable {

	private static final long serialVersionUID = -3655436274813743268L;

}
