/*
 * Declares a serializable, comparable directory abstraction with name, path, root and locale
 * accessors, navigation to the parent, the ancestors and named subdirectories, and iterators over
 * subdirectories and MVCFile entries.
 */
package com.dralelor.component.foundation.capi.upload;

import com.dralelor.beehive.foundation.util.ResettableIterator;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Comparable<Object> means compareTo accepts any object, not only another Directory.
 */
public abstract interface Directory extends Comparable<Object>, Serializable
{
	public abstract String getUnitName();

	public abstract String getUnitDir();

	public abstract String getRoot();

	public abstract String getLocaleID();

	public abstract String getAbsolutePath();

	public abstract Directory getDirectory( String name );

	public abstract boolean getcontains( String name );

	public abstract ResettableIterator getDirectories();

	public abstract Iterator<MVCFile> getFiles();

	public abstract String getName();

	public abstract Directory getParent();

	public abstract String getPath();

	public abstract Iterator<Directory> getAncestors();

	public abstract boolean isRoot();

	public abstract String checkPath( String path );
}
