/*
 * Checks a single file name, or a relative path made of such names, and returns one of the fixed
 * Status constants instead of throwing. The rules depend on whether the host OS name starts with
 * Win. The forbidden characters and reserved names are chosen once at class load. verify picks
 * path or name checking from the constructor flag, and path checking normalises separators before
 * applying the name rules to each segment.
 */
package com.dralelor.component.foundation.capi.upload;

import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;

public class FileNameVerifier
{
	boolean isDirectory = false;

	private static final String OS = System.getProperty( "os.name" );
	public static final String OS_WIN32 = "Win";

    /** The device separator character. */
    public static final char DEVICE_SEPARATOR = ':';
    
    
    private static final char[] INVALID_CHARS;
    private static final String[] INVALID_NAMES;
	
    /** The path separator character. */
    public static final char SEPARATOR = '/';
	
	/**
	 * On other systems only backslash, slash, colon and the NUL character are forbidden and no
	 * names are reserved, so INVALID_NAMES ends up empty.
	 */
	static 
	{
		char[] chars = null;
		String[] names = null; 
		
        // initialize invalid characters - nobody wants *, ?, ", <, >, |.
		if ( OS.startsWith( OS_WIN32 ))
		{
			chars = new char[] { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };
			// reserved device names, only relevant for windows;
			// kept in sorted order for the binary search below
			names = new String[] { "aux", "clock$", "com1", "com2", "com3", "com4", "com5",
				 "com6", "com7", "com8", "com9", "con", "lpt1", "lpt2", "lpt3", "lpt4",
				 "lpt5", "lpt6", "lpt7", "lpt8", "lpt9", "nul", "prn" };
		}
		else 
		{
			chars = new char[] { '\\', '/', ':' , '\0' };
		}
		
		INVALID_CHARS = (chars != null) ? chars : new char[ 0 ]; 
		INVALID_NAMES = (names != null) ? names : new String[ 0 ];
	}
	
	public FileNameVerifier( boolean isDirectory )
	{
	  this.isDirectory = isDirectory;	
	}	
	
    
	public Status verify( String fileName )
    {
		if (isDirectory) {
			return verifyPath( fileName );  
		}
				
		return verifyFileName( fileName );
	}
	
	/**
	 * Checks run in a fixed order and the first failure wins. Because && binds tighter than ||, a
	 * leading dot fails only on Windows while a trailing dot fails on every system, so .profile
	 * passes on Linux but name. does not.
	 */
	private Status verifyFileName( String fileName )
	{
		// null or empty
		if ( fileName == null || fileName.length()==0)
            return Status.ISINVALIDNAME;
		
		// leading or trailing whitespace
		if ( Character.isWhitespace( fileName.charAt(0)) || Character.isWhitespace( fileName.charAt(fileName.length()-1)))
            return Status.STARTSORENDSWITHWHITESPACE;
		
		// windows cannot deal with leading or trailing dots
		if ( fileName.startsWith( "." ) && OS.startsWith( OS_WIN32 ) || fileName.endsWith( "." ))
			return Status.STARTSORENDSWITHDOT;
	
		// invalid characters
        for ( int i = 0; i < INVALID_CHARS.length; i++ )
        {
    		if (fileName.indexOf(INVALID_CHARS[i]) != -1) 
    			return Status.CONTAINSINVALIDCHARACTERS;
        }
    	
    	if (OS.startsWith( OS_WIN32 )) {
    		
    		// we are interested in the part before a dot if a dot is contained 
    		int pos = fileName.indexOf('.');
    		// Only the part before the first dot is compared, so con.txt and CON.tar.gz both
    		// reduce to con and are rejected as reserved.
    		String name = pos > -1 ? fileName.substring(0, pos) : fileName;
    	
    		if ( Arrays.binarySearch( INVALID_NAMES, name.toLowerCase( Locale.ROOT ) ) >= 0 ) 
    			return Status.ISINVALIDNAME;
    	}

    	return Status.ISVALIDNAME;
	}

    /**
     * A colon anywhere is rejected before normalising, so drive forms such as C: cannot pass.
     * After normalising, a leading slash marks an absolute path, which is rejected too.
     */
    private Status verifyPath( String inPath )
    {
		// null or blank
		if ( inPath == null || inPath.trim().length()==0)
            return Status.ISINVALIDNAME;

		// treat strings like C: or C:\ as invalid
		if ( inPath.indexOf( DEVICE_SEPARATOR ) > -1  )
            return Status.CONTAINSINVALIDCHARACTERS; 
		
		String path = preparePath(inPath);
				
		if (path.charAt(0)==SEPARATOR)
			return Status.CONTAINSINVALIDCHARACTERS; 
		
		// StringTokenizer skips empty tokens, so a trailing slash adds no empty segment; each
		// segment must pass the full file-name check.
		StringTokenizer st = new StringTokenizer(path, new String(new char[] { SEPARATOR }));

		while (st.hasMoreElements()) 
		{
			String part = st.nextToken();
			Status status = verifyFileName(part);
			if (status != Status.ISVALIDNAME)
				return status;
		}
		
    	return Status.ISVALIDNAME;
		
    }
    
    
    // static helpers
	private static String preparePath(String inPath)
	{
	    // classic string for backslash 
		String path = inPath.indexOf('\\') > -1 ?
						inPath.replace('\\','/') : inPath;
		
		// Strings shorter than three characters, or with no double slash, need no collapsing and
		// are returned with only the backslash replacement.
		if (path.length() < 3) return path;
		
		if (path.indexOf("//")==-1) return path;

		char[] result = new char[path.length()];
		char[] chars = path.toCharArray();
		boolean hasPrevious = false;
		
		
		int cnt=0;
		// Runs of slashes collapse to one by copying a slash only when the previous character was
		// not a slash; for example, a\b\\c becomes a/b//c and then a/b/c.
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] == SEPARATOR) {
				if (!hasPrevious) {
					hasPrevious = true;
					result[cnt++] = chars[i];
				}
			} else {
				hasPrevious = false;
				result[cnt++] = chars[i];
			}
		}

		return new String(result, 0, cnt);
	}

	/**
	 * Status values are fixed singletons with a private constructor, so callers compare them by
	 * identity, as verifyPath does with !=.
	 */
	public static class Status
	{
		private Status(String name)
		{
			this.name = name;
		}
		
		public final String name;
		
		public String toString()
		{
			return name;
		}
		
		public static Status STARTSORENDSWITHDOT = new Status("StartsOrEndsWithDot");
		public static Status STARTSORENDSWITHWHITESPACE = new Status("StartsOrEndsWithWhiteSpace");
		public static Status CONTAINSINVALIDCHARACTERS = new Status("ContainsInvalidCharacters");
		public static Status ISINVALIDNAME = new Status("IsInvalidName");
		public static Status ISVALIDNAME = new Status("IsValidName");
	}
}
