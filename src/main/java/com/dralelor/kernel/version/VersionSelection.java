package com.dralelor.kernel.version;

/**
 * The stored choice of API versions: the selected one, the one selected before it, and the one
 * offered for preview. Versions are given as text, for example "15.1".
 */
public class VersionSelection
{
    /** The selected API version. */
    public String selected;

    /** The API version selected before the current one; the selected one if there was none. */
    public String previousSelected;

    /** The API version offered for preview, or null. */
    public String preview;
}
