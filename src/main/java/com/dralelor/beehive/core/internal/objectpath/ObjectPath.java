package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The object path is used internally to represent paths like
 * <code>product:getVariant(id):currentUUID</code>. Path elements are separated
 * by ':'. An element may be followed by arguments in parentheses, separated by ',',
 * which are object paths themselves. A name starting with a double quote may contain
 * separator characters up to the closing double quote.
 *
 */
public class ObjectPath {

	//states of the parser
	private static final int CHECKING_FIRST_CHAR = 0;
	private static final int STARTED_QUOTES = 1;
	private static final int NO_QUOTES = 2;
		
	//the name of the property as it occurs in this access item
	private String name;
	
	//holds the complete path string from which this element was parsed
	private String fullName;
	
	//the concatenated property if any
	private ObjectPath next;
	
	//list of arguments for the property if any
	private List<ObjectPath> arguments;
	
	//indicates that the path is restricted by the access control,
	//all sub paths must have the same restrictions
	private boolean isRestricted = true;
	
	/**
	 * Parses the whole string at once; malformed input throws IllegalArgumentException.
	 */
	public ObjectPath(
			String name
		) 
		throws IllegalArgumentException 
	{
		this(
				name, 
				new StringReader(name)
			);
	}
	
	private ObjectPath(
			String fullName,
			Reader in
		) 
	{
		try {
			this.fullName = fullName;
			int quotesStat = CHECKING_FIRST_CHAR;
			int ch = -1;
			StringBuilder buf = new StringBuilder(50);
			// A name ends at ':' or '(' outside quotes; a ')' or ',' there is a syntax error.
			// Quote characters stay in the name.
			while ( (ch = in.read()) != -1  ) {
				
				//a leading " starts a quoted name, the next " ends it
				if (ch == '"') {
					// Only a quote as the very first character opens quoting; the next quote
					// closes it, so "a:b" keeps its colon.
					if (CHECKING_FIRST_CHAR == quotesStat) {
						quotesStat = STARTED_QUOTES;
					}
					else if (STARTED_QUOTES == quotesStat) {
						quotesStat = NO_QUOTES;
					}
				}
				if (CHECKING_FIRST_CHAR == quotesStat) {
					quotesStat = NO_QUOTES;
				}
				//termination character detected
				if (NO_QUOTES == quotesStat) {
					//method arguments may follow, so finish this identifier as well
					if (ch == ':' || ch == '(') {
						break;
					}
					//errors
					else if (ch == ')') {
						throw new IllegalArgumentException(
								"Unexpected character ')' found." 
							);
					}
					else if (ch == ',') {
						throw new IllegalArgumentException(
								"Unexpected character ',' found." 
							);
					}
				}
				//append to current identifier
				buf.append( (char)ch );
			}
			this.name = buf.toString();
			//first part is always given and cannot be empty
			if (this.name.length() == 0) {
				throw new IllegalArgumentException(
						"Name expected."
					);
			}
			//reached end of stream
			if (ch == -1) {
				return;
			}
			//another property follows
			if (ch == ':') {
				// The same reader continues with the rest, so each element shares the complete
				// fullName string.
				this.next = new ObjectPath(fullName, in);
				this.next.setRestricted(isRestricted);
			}
			//dynamic arguments for function
			else if (ch == '(') {
				buf = new StringBuilder(50);
				// Nesting counts parentheses so that a ',' or ')' inside a nested argument, as in
				// f(g(a,b),c), stays part of that argument.
				int nesting = 1; //to find matching ) start counter at 1
				while ( (ch = in.read()) != -1 ) {
					//deal with ',' as well as the last argument (with ')')
					if ( (ch == ',' && nesting == 1) ) {
						// Arguments go through the manager, so they are cached and a malformed one
						// becomes null in the list.
						ObjectPath arg = ObjectPathMgrImpl.getInstance().parseObjectPath(buf.toString());
						if (this.arguments == null) {
							this.arguments = new ArrayList<>();
						}
						this.arguments.add(arg);
						buf.setLength(0);
						continue;
					}
					else if (ch == '(') {
						nesting++;
					}
					else if (ch == ')') {
						nesting--;
						if (nesting == 0 ) {
							ObjectPath arg = ObjectPathMgrImpl.getInstance().parseObjectPath(buf.toString());
							if (this.arguments == null) {
								this.arguments = new ArrayList<>();
							}
							this.arguments.add(arg);
							break;
						}
					}
					//append to current argument
					buf.append( (char)ch );
				}
				//parameters not complete
				if (nesting > 0 ) {
					throw new IllegalArgumentException(
							"Missing closing bracket."
						);
				} 
			}
			// After ')' only ':' continues the path; any other trailing characters are dropped.
			ch = in.read();
			//another property follows
			if (ch == ':') {
				this.next = new ObjectPath(fullName, in);
				this.next.setRestricted(isRestricted);
			}
		}
		catch (IOException io) {
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", io);
			// StringReader is not expected to fail, but any I/O error is reported as a parse
			// error.
			throw new IllegalArgumentException("Could not read object path.");
		}
	}

	/**
	 * Returns the name of the property in the object path.
	 * Note that the arguments are not part of the name.
	 * @return The name like "firstName" or "getProduct". 
	 */
	public String getName() { 
		return this.name;
	}

	/**
	 * Returns the complete path string from which this element was parsed.
	 * @return The full path string. 
	 */
	public String getFullName() { 
		return this.fullName;
	}

	/**
	 * Returns an iterator for the arguments in this object path.
	 * Note that those arguments are object paths themselves.
	 * @return The iterator over the argument paths. 
	 */
	public Iterator getArguments() { 
		if (this.arguments == null) {
			return Collections.EMPTY_LIST.iterator();
		}
		return this.arguments.iterator();
	}

	/**
	 * Returns the number of arguments in this object path.
	 * @return The number of arguments, 0 if there are none. 
	 */
	public int getArgumentCount() { 
		return arguments != null ? this.arguments.size() : 0;
	}

	/**
	 * Returns the next object path element for this property if any.
	 * @return The next path element, or null if this is the last one.
	 */
	public ObjectPath getNext() { 
		return this.next;
	}

	/**
	 * Indicates whether this object path is restricted by the access control.
	 * @return True for restricted paths.
	 */
	public boolean isRestricted() { 
		return isRestricted;
	}
	
	/**
	 * Sets whether this object path is restricted by the access control.
	 * The setting is passed on to the next element and all arguments.
	 * @param restricted True if this path is restricted.
	 */
	public void setRestricted(boolean restricted) {
		// Restriction spreads recursively to next and to all arguments, keeping a whole parsed
		// tree at one setting.
		this.isRestricted = restricted;
		//also mark next
		if (next != null) {
			next.setRestricted(restricted);
		}
		//also mark all arguments
		if (arguments != null) {
			for (ObjectPath arg: arguments) {
				if (arg != null) {
					arg.setRestricted(restricted);
				}
			}
		}
	}
	
}
