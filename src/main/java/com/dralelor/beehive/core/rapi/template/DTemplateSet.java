/*
 * Holds a template set's directories and template infos in two Vectors, with add, remove, count
 * and enumeration helpers for each.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is a site template set which has
 * template directories and templates under it.
 */
public class DTemplateSet
		extends DObject
        implements Serializable {

    /**
     * Public, so callers may change these lists directly, bypassing the typed add methods.
     */
    public Vector directories = new Vector();
    public Vector templateInfos = new Vector();


    public void addToDirectories( DTemplateDirectory value ){ directories.addElement( value );}
    /**
     * removeElement drops only the first element equal to the value and does nothing if none is
     * found.
     */
    public void removeFromDirectories( DTemplateDirectory value ){ directories.removeElement( value );}
    /**
     * The enumeration reads the live Vector rather than a snapshot.
     */
    public Enumeration getDirectories(){ return directories.elements(); }
    public int getDirectoriesCount(){ return directories.size(); }
    public void addToTemplateInfos( DTemplateInfo value ){ templateInfos.addElement( value );}
    public void removeFromTemplateInfos( DTemplateInfo value ){ templateInfos.removeElement( value );}
    public Enumeration getTemplateInfos(){ return templateInfos.elements(); }
    public int getTemplateInfosCount(){ return templateInfos.size(); }
}
