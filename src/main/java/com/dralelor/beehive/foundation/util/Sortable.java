/*
 * Items with an identifier and a settable numeric sort position.
 */
package com.dralelor.beehive.foundation.util;

public interface Sortable {
    String getUUID();

    double getPosition();
    
    void setPosition(Double position);
    
	Double getPositionObj();
}
