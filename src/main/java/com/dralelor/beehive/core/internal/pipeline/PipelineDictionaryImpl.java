package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.HttpParameterMap;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.internal.objectpath.ExtensibleObjectLookup;
import com.dralelor.beehive.core.internal.objectpath.FallbackLookupStrategy;
import com.dralelor.beehive.core.internal.objectpath.LegacyReflectionLookup;
import com.dralelor.beehive.core.internal.objectpath.LiteralLookup;
import com.dralelor.beehive.core.internal.objectpath.LookupStrategy;
import com.dralelor.beehive.core.internal.objectpath.MapLookup;
import com.dralelor.beehive.core.internal.objectpath.ObjectPathMgrImpl;
import com.dralelor.beehive.core.internal.objectpath.PipelineDictionaryLookup;
import com.dralelor.beehive.core.internal.objectpath.PositionLookupStrategy;
import com.dralelor.beehive.core.internal.objectpath.ReflectionLookup;
import com.dralelor.beehive.core.internal.scripting2.PipelineDictionaryNamespace;
import com.dralelor.beehive.core.internal.scripting2.StandardEnvCallBack;
import com.dralelor.beehive.core.internal.util.orm.AutoORMAttachPageableIteratorWrapper;
import com.dralelor.beehive.core.internal.util.orm.AutoORMAttachResettableIteratorWrapper;
import com.dralelor.beehive.foundation.util.Iterators;
import com.dralelor.beehive.foundation.util.ResettableIterator;
import com.dralelor.beehive.foundation.util.SeekableIteratorSurrogate;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;
import com.dralelor.core.script.capi.ScriptActivityContext;
import com.dralelor.kernel.Kernel;
import com.dralelor.kernel.logging.KernelLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The pipeline dictionary stores a collection of key/value pairs. The dictionary
 * is accessable by the key which is stored together with the corresponding value.
 * Please note, that other names may be used for the same concept: data storage,
 * value store.
 **/
public class PipelineDictionaryImpl implements PipelineDictionary, Cloneable
{

    private static boolean enableErrorMessages = false;

	// the dictionary of this pipeline call
	private Map dictionary;

	// loop iterator dictionary for starting loop from this position
	private Map loopIterator;

	// the parameterMap to contain all request data
	private Map parameters;

	// hold all information of the current call state
	private PipelineCallState callState;

	// set of bindings to automatically translate internal expressions
	private Map bindings;
	
	// set of keys to be null valued, but not removed.
	private Set nullBindings;

	// to know which template to render
	private TemplateIdentifier templateIdentifier;

	// define wether or not the pipeline require to be secure
	private boolean requiresSecureCommunication;

	private int pipelineDictionaryID;
	
	private String continueStartName;

	// Used during dictionary id creation.
	private static final Random random;
	static {
		random = new Random( System.currentTimeMillis() );
	}

	// Initialized during dictionary id creation.
	private static int pipelineDictionaryCounter;
	/**
	 * Seeds the counter at a random non-negative start, so IDs from separate runs are unlikely to
	 * line up.
	 */
	static
	{
		int counter = random.nextInt();
		// Math.abs(Integer.MIN_VALUE) stays negative, so that one value is drawn again.
		while ( counter == Integer.MIN_VALUE )
		{
			counter = random.nextInt();
		}
		// Integer.MIN_VALUE is skipped, because Math.abs() would keep it negative
		pipelineDictionaryCounter = Math.abs( counter );
	}

	/**
	 * Set up the pipelinedictionary and the other needed data structures.
	 */
	public PipelineDictionaryImpl()
	{
		dictionary = new HashMap();
		loopIterator = new HashMap();
		parameters = new HashMap();
		callState = new PipelineCallState();
		pipelineDictionaryID = createDictionaryID();
	}

	protected PipelineDictionaryImpl( boolean initAsEmptyDictionary )
	{
		// leaves all data structures uninitialized
	}

	/**
	 * Pick up references to JS objects from template scripting
	 */
	public Map getJSPPipelineDictionary()
	{
		return dictionary;
	}

	/**
	 * Construct a copy of the given dictionary.
	 */
	private PipelineDictionaryImpl( PipelineDictionaryImpl org )
	{
		dictionary = new HashMap( org.dictionary );
		loopIterator = new HashMap();
		parameters = new HashMap( org.parameters );
		callState = (PipelineCallState)org.callState.clone();
		pipelineDictionaryID = createDictionaryID();
		continueStartName = org.continueStartName;
		templateIdentifier = org.templateIdentifier;
		requiresSecureCommunication = org.requiresSecureCommunication;
	}

	public int getPipelineDictionaryID()
	{
		return pipelineDictionaryID;
	}

	public void uncheckedPut( String aKey, Object aValue )
	{
		put( aKey, aValue );
	}

	public void put( String aKey, Object aValue )
	{
		if (aKey == null) {
			throw new NullPointerException("Pipeline dictionary key is null");
		}

		// Keys listed in nullBindings are silently ignored for writes. They are checked before
		// aliasing, so the raw key is what counts.
		if(aKey!=null && nullBindings!=null && nullBindings.contains(aKey))
		{
			return;
		}
		
		// sets via object expressions
		String alias = getAlias( aKey );
		String lexpr = ( alias != null ? alias : aKey );
		if ( isObjectExpr( lexpr ) )
		{
			putWithObjectExpr( lexpr, aValue );
		}
		else if ( alias != null && !isDictionaryKeyType( lexpr ) && !dictionary.containsKey( lexpr ) )
		{
			// sets via script expression only if there is no response data with that key in the first place.
			// Otherwise pipeline dictionary get(key) returns the script expression object instead of the response data
			// (because response data removal or replacement does not work).
			putWithScriptExpr( lexpr, aValue );
		}
		else
		{
			// Plain iterators are stored as resettable ones, because get() resets them on every
			// read and a value may be iterated more than once.
			if ( aValue instanceof SeekableIteratorSurrogate )
			{
				// In compatibility mode the surrogate itself is stored. Otherwise it is unwrapped,
				// and a plain wrapped iterator becomes resettable.
				if ( ((SeekableIteratorSurrogate)aValue).isCompatibilityModeEnabled() )
				{
					// legacy mode - just put the single seekable iterator
					dictionary.put( lexpr, aValue );
				}
				else
				{
					Object wrapped = ((SeekableIteratorSurrogate)aValue).getWrappedIterator();
					if ( wrapped instanceof Iterator && !( wrapped instanceof ResettableIterator ) )
					{
						ResettableIterator iter = Iterators.createResettableIterator( (Iterator)wrapped );
						dictionary.put( lexpr, iter );
					}
					else
					{
						dictionary.put( lexpr, wrapped );
					}
				}
			}
			else if ( aValue instanceof Iterator && !( aValue instanceof ResettableIterator ) )
			{
				ResettableIterator iter = Iterators.createResettableIterator( (Iterator)aValue );
				dictionary.put( lexpr, iter );
			}
			else
			{
				dictionary.put( lexpr, aValue );
			}
		}
	}

	public Object uncheckedGet( String aKey )
	{
		return get( aKey );
	}

	public Object get( String aKey )
	{
		return get(aKey, true);
	}

	public Object get( String aKey, boolean enableErrs )
	{
		if (aKey == null) {
			throw new NullPointerException("Pipeline dicionary key is null");
		}
		
		// A null-bound key reads as null even when the dictionary or the parameters hold a value
		// for it.
		if(nullBindings!=null && nullBindings.contains(aKey))
		{
			return null;
		}

		Object result = null;
		String alias = getAlias( aKey );
		String expr = ( alias != null ? alias : aKey );
		// Dispatch order matters. A quoted literal goes first, then an object path, then a script
		// expression. The script branch applies only to aliases that are not plain keys and are
		// not already stored, so response data always wins over the alias.
		if ( isLiteral( expr ) )
		{
			result = LITERAL_LOOKUP.getLiteral( expr );
		}
		else if ( isObjectExpr( expr ) )
		{
			result = getWithObjectExpr( expr, PIPELINE_STRATEGY, enableErrs );
		}
		else if ( alias != null && !isDictionaryKeyType( expr ) && !dictionary.containsKey( expr ) )
		{
			// tries script expression only if there is no response data with that key in the first place.
			// Otherwise pipeline dictionary get(key) returns the script expression object instead of the response data
			// (because response data removal or replacement does not work).
			result = getWithScriptExpr( expr );
		}
		else
		{
			result = dictionary.get( expr );
			// Falls back to request parameters. A String[] yields its first element, and an empty
			// array yields null.
			if ( result == null )
			{
				Object data = parameters.get( expr );
				if ( data != null )
				{
					if ( data instanceof String[] )
					{
						String[] values = (String[])data;
						if ( values.length > 0 )
						{
							result = values[0];
						}
					}
					else
					{
						result = data;
					}
				}
			}
			// Every read rewinds a stored resettable iterator, so each caller starts from the
			// first element.
			if ( result instanceof ResettableIterator )
			{
				((ResettableIterator)result).reset();
			}
		}
	    return result;
	}
	/**
	 * Bypasses aliases, null bindings, literals and expressions, and reads the raw maps directly.
	 */
	public Object getWithoutAlias( String key )
	{
		Object result = dictionary.get( key );
		if ( result == null )
		{
			result = parameters.get( key );
			if ( result != null && result instanceof String[] && ((String[])result).length > 0 )
			{
				result = ((String[])result)[0];
			}
		}
		return result;
	}

	public boolean containsWithoutAlias( String key )
	{
		return dictionary.containsKey( key );
	}

	public void putWithoutAlias( String key, Object value )
	{
		dictionary.put( key, value );
	}

	public void removeWithoutAlias( String key )
	{
		dictionary.remove( key );
	}

	/**
	 * Returns the value for the given expression
	 */
	public Object getWithExpr( String expr )
	{
		// The text "null" is treated like a null expression and yields null.
		if ( expr == null || "null".equals(expr)) {
			return null;
		}
		
		Object result = null;
		if ( isLiteral( expr ) )
		{
			result = LITERAL_LOOKUP.getLiteral( expr );
		}
		else if ( isObjectExpr( expr ) )
		{
			result = getWithObjectExpr( expr, PIPELINE_STRATEGY, true );
		}
		else if ( isDictionaryKeyType( expr ) )
		{
			result = dictionary.get( expr );
			if ( result instanceof ResettableIterator )
			{
				((ResettableIterator)result).reset();
			}
		}
		else
		{
			result = getWithScriptExpr( expr );
		}
		return result;
	}

	public Object getIterator( String aKey )
	{
		// The null-binding check is skipped for a null key. A null key then fails with
		// NullPointerException in isLiteral.
		if(aKey!=null && nullBindings!=null && nullBindings.contains(aKey))
		{
			return null;
		}
		
		Object result = null;
		String alias = getAlias( aKey );
	    String expr = ( alias != null ? alias : aKey );
		if ( isLiteral( expr ) )
		{
			result = LITERAL_LOOKUP.getLiteral( expr );
		}
		else if ( isObjectExpr( expr ) )
		{
			result = getWithObjectExpr( expr, LOOP_STRATEGY, true );
		}
		else if ( alias != null && !isDictionaryKeyType( expr ) )
		{
			// Expr cannot be a key of dictionaryHashMap, ignore this case and continue
		}
		else {
			result = dictionary.get( expr );
			if ( result instanceof ResettableIterator )
			{
				((ResettableIterator)result).reset();
			}
		}

		// Any non-key, non-path expression that is still unresolved, including a missing plain
		// alias target, gets one script evaluation.
		if ( result == null && !isDictionaryKeyType( expr ) && !isObjectExpr( expr ) )
		{
			result = getWithScriptExpr( expr );
		}

	    return result;
	}

	/**
	 * Returns true only if a ':' appears outside single or double quotes. A '?' or '{' before the
	 * first colon rules out an object path, so "a?b:c" is treated as a script expression.
	 */
	private boolean isObjectExpr( String expr )
	{
		if ( expr == null ) throw new NullPointerException();

		// Fast bailout if there is no first ':' or a '?' or '{' in front of it
		int colon = expr.indexOf( ':' );
		if ( colon < 0 )
		{
			return false;
		}
		int q = expr.indexOf( '?' );
		if ( q >= 0 && q < colon )
		{
			return false;
		}
		int b = expr.indexOf( '{' );
		if ( b >= 0 && b < colon )
		{
			return false;
		}

		// We have a ':' before '?' and '{', let's have a look
		// if it's possibly outside strings -> object expr
		boolean squotes = false, dquotes = false, hascolon = false;
		for ( int i = 0 ; i < expr.length() ; i++ )
		{
			char c = expr.charAt( i );
			if ( c == '\"' )
			{
				if ( !squotes ) dquotes = !dquotes;
			}
			else if ( c == '\'' )
			{
				if ( !dquotes ) squotes = !squotes;
			}
			else if ( c == ':' )
			{
				if ( !squotes && !dquotes )
				{
					hascolon = true;
					return hascolon;
				}
			}
			else if ( c == '\\' )
			{
				// A backslash inside quotes skips the next character, so an escaped quote does not
				// end the quoted string.
				if ( squotes || dquotes )
				{
					i++;
				}
			}
		}
		return hascolon;
	}
    /**
     * A plain key starts with word characters, none of them a digit, followed by word characters,
     * whitespace or '-'. For example, "Product Name" matches and "1abc" does not.
     */
    private static final Pattern DICTIONARY_KEY_PATTERN = Pattern.compile("([\\w&&[^\\d]])+([\\w\\s\\-])*");
	private boolean isDictionaryKeyType( String str )
	{
		if ( str == null ) throw new NullPointerException();

		// "true" and "false" in any letter case are excluded, so they are evaluated as script
		// booleans instead of keys.
		return  ( DICTIONARY_KEY_PATTERN.matcher(str).matches() && !str.equalsIgnoreCase( "true" ) && !str.equalsIgnoreCase( "false" ) );
	}

	private boolean isLiteral( String str )
	{
		if ( str == null ) throw new NullPointerException();

		// A string of just one '"' also counts, because it both starts and ends with a quote.
		return str.startsWith( "\"" ) && str.endsWith( "\"" );
	}

	private Object getWithScriptExpr( String rexpr )
	{
		if ( rexpr == null )
		{
			throw new NullPointerException( "Internal error: alias expression must not be null." );
		}

		Object result = null;

		try
		{
			// The expression is evaluated against this dictionary as its namespace. Failures are
			// logged and yield null, never an exception.
			ScriptActivityContext cx = Kernel.getInstance().getBean( ScriptActivityContext.class );
			boolean system = ( Pipeline.getCurrent() != null && Pipeline.getCurrent().isSystemPipeline() );
			result = cx.getWithExpr(new PipelineDictionaryNamespace( this ), "Pipeline:" + ( Pipeline.getCurrent() != null ? Pipeline.getCurrent().getName() : "<unkown>"), rexpr, new StandardEnvCallBack( "" ), system);
		}
		catch( Exception e )
		{

	        // Expressions ending in ".x" or ".y" and blank expressions fail without an error log.
	        if ( ! rexpr.trim().endsWith( ".x" ) && ! rexpr.trim().endsWith( ".y" ) && ! rexpr.trim().equals( "" ))
	        {
	            Logger.log( LogScope.ERROR, "core", this, "core.evalScript", e);
	        }

		}
		return result;
	}

	private void putWithScriptExpr( String lexpr, Object val )
	{
		if ( lexpr == null )
		{
			throw new NullPointerException( "Internal error: alias expression must not be null." );
		}

		ScriptActivityContext cx = Kernel.getInstance().getBean( ScriptActivityContext.class );
		boolean system = ( Pipeline.getCurrent() != null && Pipeline.getCurrent().isSystemPipeline() );
		cx.setWithExpr(new PipelineDictionaryNamespace( this ), "Pipeline:" + ( Pipeline.getCurrent() != null ? Pipeline.getCurrent().getName() : "<unkown>"), lexpr, val, new StandardEnvCallBack( "" ), system);
	}

	private Object getWithObjectExpr( String expr, LookupStrategy strat, boolean enableErrs )
	{
		boolean system = ( Pipeline.getCurrent() != null && Pipeline.getCurrent().isSystemPipeline() );
		// Object-path reads outside system pipelines are reported to the deprecation log.
		if ( !system )
		{
			KernelLogger.getDeprecationLog().reportObjectExprDeprecation(expr);
		}
		return ObjectPathMgrImpl.getInstance().lookupObject( this, strat, expr );
	}

	public void uncheckedRemove( String aKey )
	{
		remove( aKey );
	}

	public void remove( String aKey )
	{
		if (aKey == null) {
			throw new NullPointerException("Pipeline dictionary key is null");
		}

		// Removal resolves the alias first. Object paths are set to null without error output,
		// plain keys are deleted, and other expressions get the text "null" assigned by script.
		String expr = getAliasKey( aKey );
		if ( isObjectExpr( expr ) )
		{
			// Allow for invalid paths not to throw an exception
			putWithObjectExpr( expr, null, false );
		}
		else if ( isDictionaryKeyType( expr ) )
		{
			dictionary.remove( expr );
		}
		else
		{
			putWithScriptExpr( expr, "null" );
		}
	}

	public Iterator createKeyIterator()
	{
    	// The keys of the bindings are included, so aliases are listed even when their targets are
    	// not stored. Request parameters are not included.
    	Set set = new HashSet(dictionary.keySet());
    	Map bindings = getBindings();
    	if(bindings!=null)
    	{
    		set.addAll(bindings.keySet());
    	}
		return Iterators.createIterator( set );
	}

	public boolean uncheckedContainsKey( String aKey )
	{
		return containsKey( aKey );
	}

	public boolean containsKey( String aKey )
	{
		// Null bindings are not consulted here, so a null-bound key can still report true.
		String newKey = getAliasKey( aKey );

		if ( newKey.startsWith("\"") && newKey.endsWith("\"") )
		{
			// Honor literals
			return true;
		}

		return ( dictionary.containsKey( newKey ) || parameters.containsKey( newKey ) );
	}

	/**
	 * Set the template to be rendered at the end of pipelet chain
	 */
	public void setTemplate( TemplateIdentifier aTemplateIdentifier )
	{
		templateIdentifier = aTemplateIdentifier;
	}

	/**
	 * Returns the template to be rendered
	 */
	public TemplateIdentifier getTemplate()
	{
		return templateIdentifier;
	}

	/**
	 * Returns an Iterator over the form input field keys.
	 *
	 * @return   an Iteartor over the form input field keys.
	 */
	public Iterator createFormKeyIterator()
	{
		return parameters.keySet().iterator();
	}

	/**
     * Creates a new <code>Iterator</code> for form keys.
     *
	 * @return an iterator over all form keys that start with the given prefix,
	 *         the keys in the iterator will have leaved out the prefix string.
	 */
	public Iterator createFormPrefixedKeyIterator( String aPrefix )
	{
		// A null prefix yields an empty iterator. Otherwise matching parameter keys are returned
		// with the prefix cut off, so "addr_city" with the prefix "addr_" gives "city".
		if ( aPrefix != null )
		{
			aPrefix = getAliasKey( aPrefix );

			List list = new ArrayList( 3 );
			int prefixLength = aPrefix.length();
			// filter keys for appropriate ones and create new set without prefix word

			for ( Iterator e = parameters.keySet().iterator(); e.hasNext(); )
			{
				String key = (String)e.next();
				if ( key.startsWith( aPrefix ) )
				{
					list.add( key.substring( prefixLength ) );
				}
			}
			return Iterators.createIterator( list );
		}
		return Iterators.createEmptyIterator();
	}

	/**
	 * Look for aKey in pipeline dictionary.
	 *
	 * @param  aKey  the key for the form value
	 * @return       The form
	 */
	public String getFormValue( String aKey )
	{
		if(aKey!=null && nullBindings!=null && nullBindings.contains(aKey))
		{
			return null;
		}
		
		String newKey = getAliasKey( aKey );
		String result = null;
		if ( newKey != null )
		{
			Object data;
			if ( newKey.startsWith("\"") && newKey.endsWith("\"") )
			{
				// Honor literals
				data = LITERAL_LOOKUP.getLiteral( newKey ).toString();
			}
			else
			{
				data = parameters.get( newKey );
			}
			if ( data != null )
			{
				if ( data instanceof String )
				{
					result = (String)data;
				}
				else if ( data instanceof String[] )
				{
					// the first entry always delivers the form, ignore other entries
					String[] values = (String[])data;
					if ( values.length > 0 )
					{
						result = values[0];
					}
				}
			}
			// If the request parameters give no value, the value falls back to get() on the
			// original key and uses its toString().
			if ( result == null )
			{
				// Was not found in request parameters, maybe in pipeline dictionary, serialize as String
				Object object = get( aKey );
				if ( object != null )
				{
					result = object.toString();
				}
			}
		}
		return result;
	}

	/**
	 * Look for aKey in pipeline dictionary and return an Array of Strings.
	 *
	 * @param  aKey  the key for the form value
	 * @return       The form
	 */
	public String[] getFormValues( String aKey )
	{
		if(aKey!=null && nullBindings!=null && nullBindings.contains(aKey))
		{
			return null;
		}
		
		String newKey = getAliasKey( aKey );
		String [] result = null;
		if ( newKey != null )
		{
			Object data;
			if ( newKey.startsWith("\"") && newKey.endsWith("\"") )
			{
				// Honor literals
				data = LITERAL_LOOKUP.getLiteral( newKey ).toString();
			}
			else
			{
				data = parameters.get( newKey );
			}
			if ( data != null )
			{
				if ( data instanceof String )
				{
					result = new String[] { data.toString() };
				}
				else if ( data instanceof String[] )
				{
					result = (String[])data;
				}
			}
			if ( result == null )
			{
				// Was not found in request parameters, maybe in pipeline dictionary.
				data = get( aKey );
				if ( data != null )
				{
					if ( data instanceof String )
					{
						result = new String[] { data.toString() };
					}
					else if ( data instanceof String[] )
					{
						result = (String[])data;
					}
					else {
						// all other data gets string representation
						result = new String[] { data.toString() };
					}
				}
			}
		}
		return result;
	}

	public void setFormValues( String aKey, String[] aValueArray )
	{
		if(aKey!=null && nullBindings!=null && nullBindings.contains(aKey))
		{
			return;
		}
		
		String newKey = getAliasKey( aKey );
		// Replaces the value array as given, and the CurrentHttpParameterMap entry, if present, is
		// refreshed to reflect the change.
		parameters.put( newKey, aValueArray );
		refreshHttpParameterMap();
	}

	public void setFormValue( String aKey, String aValue )
	{
		if(aKey!=null && nullBindings!=null && nullBindings.contains(aKey))
		{
			return;
		}

		String newKey = getAliasKey( aKey );
		parameters.put( newKey, new String[] { aValue } );
		refreshHttpParameterMap();
	}

	public void removeFormValues( String aKey )
	{
		String newKey = getAliasKey( aKey );
		parameters.remove( newKey );
		refreshHttpParameterMap();
	}

	/**
	 * Add all values from a Map to the dictionary. If there already is
	 * an entry of the same key in the dictionary it will be overwritten.
	 * Entries with a null value remove the key from the dictionary.
	 */
	public void addDictValues( Map aMap )
	{
		if ( aMap != null )
		{
			for ( Iterator entries = aMap.entrySet().iterator(); entries.hasNext(); )
			{
				Map.Entry entry = (Map.Entry)entries.next();
				if ( entry.getValue() != null )
				{
					dictionary.put( entry.getKey(), entry.getValue() );
				}
				else
				{
					dictionary.remove( entry.getKey() );
				}
			}
		}
	}

	/**
	 * This method adds all non-null values in the pipeline dictionary to
	 * the given hashmap.
	 */
	public void addDictValuesToHashMap( HashMap aHashMap )
	{
		if ( ( aHashMap != null ) && ( dictionary != null ) )
		{
			for( Iterator keys = dictionary.keySet().iterator(); keys.hasNext(); )
			{
				Object key = keys.next();
				Object value = dictionary.get( key );

				if ( value != null )
				{
					aHashMap.put( key, value );
				}
			}
		}
	}

	/**
	 * Add all values from a HashMap to the form dictionary.
	 * If there already is an entry of the same key in the
	 * dictionary it will be overwritten.
	 */
	public void addFormValues( HashMap aValueSet )
	{
		if ( aValueSet != null )
		{
			parameters.putAll( aValueSet );
		}
	}

	public void addFormValues( Hashtable aValueSet )
	{
		if( aValueSet != null )
		{
		    parameters.putAll( aValueSet );
		}
	}

	/**
	 * This method adds all form values of the pipeline dictionary to
	 * the given hashmap.
	 */
	public void addFormValuesToHashMap( HashMap aHashMap )
	{
		if ( aHashMap != null )
		{
			aHashMap.putAll( parameters );
		}
	}
	/**
	 * Adds a <code>Map</code> with all values of the <code>PipelineDictionary</code> (form parameters an
	 * dictionary values) which implements <code>Serializable</code>. If a value is not <code>Serializable</code>
	 * it is just skipped.
	 *
	 * @return   <code>Map</code> of all serializable values of the pipeline dictionary
	 */
	public Map convertToSerializableMap()
	{
		Map result = new HashMap();

		Iterator keys = createKeyIterator();
		addValues( keys, result );

		keys = createFormKeyIterator();
		addValues( keys, result );

		return result;
	}

	public void setParameters( HashMap aParameterSet )
	{
		// A null argument clears the current map. Otherwise the given map is taken over as is,
		// without a copy, so later changes to it show here.
		if (aParameterSet == null)
			parameters.clear();
		else
			parameters = aParameterSet;
	}

	/**
	*  Stores all required information of the current call, including the given
	*  symbolic start node name.
	*/
	public void beginSubCall( CallNode callNode, String startNodeName )
	{
		// The current parameters and HTTP parameter map are saved, so returnFromSubCall() can
		// restore them after the subcall.
		Object pMap = dictionary.get("CurrentHttpParameterMap");
		CallStackEntry se = new CallStackEntry( callNode, pMap, parameters, startNodeName, System.currentTimeMillis() );
		callState.pushOnStack( se );
	}

	/**
	*  Retrieve caller information from call stack
	*/
	public CallStackEntry returnFromSubCall()
	{
		CallStackEntry stackEntry = null;
		// On an empty stack this does nothing and returns null.
		if ( ! callState.empty() )
		{
			stackEntry = callState.popFromStack();
			parameters = stackEntry.getRequestParameters();
			dictionary.put("CurrentHttpParameterMap", stackEntry.getHttpParameterMap());
		}
		return stackEntry;
	}

	/**
	*  Getter for property callState.
	*
	*@return   Value of property callState.
	*/
	public synchronized PipelineCallState getCallState()
	{
		return callState;
	}

	/**
	*  Setter for property callState.
	*
	*@param  callState  New value of property callState.
	*/
	public synchronized void setCallState( PipelineCallState callState )
	{
		this.callState = callState;
	}

	/**
	*  Getter for the call stack of the current call state.
	*
	*@return   the call stack.
	*/
	public synchronized LinkedList<CallStackEntry> getCallStack()
	{
		return callState.getStack();
	}

	/**
	 * Returns a shallow copy of the dictionary map
	 */
	public synchronized Map captureDictValues()
	{
		return new HashMap( dictionary );
	}

	/**
	 * Restores dictionary values from a map.
	 */
	public synchronized void restoreDictValues( Object state )
	{
		// Clears the map, then fills it from the given map. The state must be a Map, such as one
		// from captureDictValues().
		dictionary.clear();
		dictionary.putAll( (Map)state );
	}

	// separate identifier by the colon symbol
	private List<String> parseIdentifier( String anIdentifier )
	{
		int nextIndex = 0;
		int lastIndex = 0;
		int length = 0;

		if ( anIdentifier == null )
		{
			Logger.log( LogScope.ERROR, "core", this, "core.VariableIdentifierParseError", anIdentifier );
			return null;
		}
		length = anIdentifier.length();

		// no blank identifier
		if ( length == 0 )
		{
			Logger.log( LogScope.ERROR, "core", this, "core.VariableIdentifierParseError", anIdentifier );
			return null;
		}

		List<String> classNames = new ArrayList<>( 5 );

		// read all names, separated by colon symbol
		while ( nextIndex != -1 )
		{
			nextIndex = anIdentifier.indexOf( ':', lastIndex );
			// no succeeding colon symbol 'x::x' or 'x:'
			if ( nextIndex == lastIndex || nextIndex == length - 1 )
			{
				Logger.log( LogScope.ERROR, "core", this, "core.VariableIdentifierParseError", anIdentifier );
				return null;
			}

			String nextName;
			if ( nextIndex == -1 )
			{
				nextName = anIdentifier.substring( lastIndex );
			}
			else
			{
				nextName = anIdentifier.substring( lastIndex, nextIndex );
			}

			classNames.add( nextName );
			lastIndex = nextIndex + 1;
		}

		return classNames;
	}

	/**
	 * Getter for property bindings.
	 *
	 * @return   Value of property bindings.
	 */
	public synchronized Map getBindings()
	{
		return bindings;
	}

	/**
	 * Setter for property bindings.
	 *
	 * @param  bindings  New value of property bindings.
	 */
	public synchronized void setBindings( Map bindings )
	{
		this.bindings = bindings;
	}

	/**
	 * Sets the given set of bindings to be returned as null when requested.
	 * @param nullBindings
	 */
	public synchronized void setNullBindings(Set nullBindings) {
		this.nullBindings = nullBindings;
	}
	
	/**
	 * Returns the null bindings.
	 * 
	 * @return the null bindings
	 */
	public synchronized Set getNullBindings() {
		return nullBindings;
	}
	
	/**
	 * Find corresponding value for aKey in the bindings and returns it if found,
	 * aKey otherwise.
	 */
	public synchronized String getAliasKey( String key )
	{
		if (key == null) {
			throw new NullPointerException("Pipeline dictionary key is null");
		}

		String alias = null;

		if ( bindings != null )
		{
			alias = (String)bindings.get( key );
		}
		if ( alias != null )
		{
			key = alias;
		}
		return( key );
	}

	public synchronized String getAlias( String key )
	{
		String alias = (String)( bindings != null ? bindings.get( key ) : null );

		// replace whole CurrentUser bean by CurrentCustomer bean outside of system pipelines
		if ( "CurrentUser".equals( alias )
		     && Pipeline.getCurrent() != null
		     && ! Pipeline.getCurrent().isSystemPipeline() ) {
			alias = "CurrentCustomer";
		}

		return alias;
	}

	private void putWithObjectExpr( String expr, Object aValue )
	{
		putWithObjectExpr( expr, aValue, false );
	}

	private void putWithObjectExpr( String expr, Object aValue, boolean enableErrs )
	{
		List<String> attributes = null;

		//explode the object expression into attribute names based on the ':'
		attributes = parseIdentifier( expr );

		if ( attributes == null )
		{
			//no need to print a message as the helper method will do this
			return;
		}

		String basisObjectName = attributes.get( 0 );
		String attributeName = null;
		String methodName = null;
		// Index 1 is the first attribute after the base object. The loop walks getters until the
		// last attribute, keeping its owner in oldObject for the setter.
		int currentAttributeIndex = 2;
		int maxAttributeIndex = attributes.size();

		Object currentObject = get( basisObjectName );
		Object oldObject = null;
		boolean isSet = false;

		// If the base object is missing but the whole path resolves, the value is stored under the
		// path text itself.
		if ( currentObject == null )
		{ // maybe extensible attributes setter?
			currentObject = get( expr );
			if ( currentObject == null )
			{
				if( enableErrorMessages )
					Logger.log( LogScope.WARN, "core",  this, "ISH-CORE-905", basisObjectName, expr );
			}
			else
			{
				isSet = true;
				dictionary.put( expr, aValue ); // set value originaly here
			}
			return;
		}

		while ( maxAttributeIndex >= currentAttributeIndex )
		{
			try
			{
				attributeName = attributes.get( currentAttributeIndex - 1 );
				methodName = GET.concat( attributeName );

				Object newObject = currentObject.getClass().getMethod( methodName, (Class[])null ).invoke( currentObject, (Object[])null );
				oldObject = currentObject;
				currentObject = newObject;
				currentAttributeIndex++;
			}
			catch ( Exception e )
			{
				// the object whose getter failed owns attributeName and receives the setter
				oldObject = currentObject;

				//object may still be an extensible object attribute...?
				if ( currentObject instanceof ExtensibleObjectPO )
				{
					try
					{
						Object newObject = ( (ExtensibleObjectPO)currentObject ).getAttribute( attributeName );
						oldObject = currentObject;
						currentObject = newObject;

						if ( currentObject != null )
						{
							// The type of the current extensible attribute value picks the typed
							// put. A mismatched value type throws ClassCastException, which leads
							// to the fallback below.
							if ( currentObject instanceof Integer )
							{
								Integer i = (Integer)aValue;
								( (ExtensibleObjectPO)( oldObject ) ).putInteger( attributeName, i );
							    isSet = true;

							}
							else if ( currentObject instanceof Double )
							{
								Double d = (Double)aValue;
								( (ExtensibleObjectPO)( oldObject ) ).putDouble( attributeName, d );
							    isSet = true;

							}
							else if ( currentObject instanceof String )
							{
								String str = (String)aValue;
								( (ExtensibleObjectPO)( oldObject ) ).putString( attributeName, str );
							    isSet = true;

							}
						}

					}
					catch ( Exception e1 )
					{
						currentObject = null;
				    }
				}
				else
				{
					//no use for the object anymore
					currentObject = null;
				}

				if ( currentObject == null )
				{

					// maybe extensible attributes setter?
					currentObject = get( expr );
					if ( currentObject == null )
					{
						if ( enableErrorMessages )
							Logger.log( LogScope.WARN, "core", this, "core.PipelineDictionaryAccessError", attributeName, expr );
						currentObject = null;
					}
					else
					{
						isSet = true;
						dictionary.put( expr, aValue ); // set value originaly
						// here

					}
				}

				// value not set yet, invoke setter
				if ( !isSet )
				{
					executeSetterMethod( oldObject, aValue, attributeName, enableErrorMessages, expr );
				}
				return;
			}
		}

		// invoke setter
		if ( !isSet )
		{
			// With a single-segment path the loop never runs, and the setter is looked up on the
			// base object.
			if ( oldObject == null ) oldObject = currentObject;

			executeSetterMethod( oldObject, aValue, attributeName, enableErrorMessages, expr );
		}
	}

	/**
	 * Stores an iterator to be later used by the loop into the loop iterator map of the dictionary.
	 */
	public void putLoopIterator( String aKey, Object aValue )
	{
		loopIterator.put( aKey, aValue );
	}

	/**
	 * Returns the current iterator for the unique key aKey from the loop iterator map of the dictionary.
	 */
	public Object getLoopIterator( String aKey )
	{
		Object result = loopIterator.get( aKey );

		// do not manage iterators but let loop to handle them
		return( result );
	}

	/**
	 * Removes an iterator from the loop iterator map of the dictionary.
	 */
	public void removeLoopIterator( String aKey )
	{
		loopIterator.remove( aKey );
	}

	/**
	* Executes a named setter method on the source object with the passed in value.
	*/
	private void executeSetterMethod( Object source,
	    Object value, String attributeName, boolean enableErrs, String identifier )
	{
		//bullet proof the execution of this method, a bad attribute or value should not cause the whole page to fail...
		if ( source == null )
			return;

		Class srcClass = source.getClass();
		String methodName = SET.concat( attributeName );
		Method method = null;
		// A null value cannot pick an overload by type, so the first public one-argument setter
		// with that name is used.
		if ( value == null )
		{
			Method methods[] = srcClass.getMethods();
			for ( int i = 0; i < methods.length; i++ )
			{
				if ( methods[i].getName().equals( methodName ) && methods[i].getParameterTypes().length == 1 )
				{
					method = methods[i];
					break;
				}
			}
		}
		else
		{
			try
			{
				Class valueClass = value.getClass();
				// Needs an exact parameter-type match. A subclass or primitive parameter is not
				// found, and a failure only logs when enableErrorMessages is set.
				method = srcClass.getMethod( methodName, new Class[]{ valueClass } );
			}
			catch ( Exception ex )
			{
				if ( enableErrorMessages )
				{
					Logger.log( LogScope.WARN, "core", this, "core.PipelineDictionaryAccessError", attributeName, identifier );
				}
			}
		}
		if ( method != null )
		{

			// make sure the setter takes exactly one parameter
			Class[] type = method.getParameterTypes();
			if ( type.length == 1 )
			{
				try
				{
					// Exceptions from the setter are swallowed, so a bad value leaves the object
					// unchanged without failing the request.
					method.invoke( source, new Object[]{ value } );
				}
				catch ( Exception ex )
				{ // bullet proof. warning message is not written here
				    //should never happen in normal cases.
				}
			}
		}// method != null

	}

	private static final String GET = "get";

	private static final String SET = "set";

	private static final PositionLookupStrategy PIPELINE_STRATEGY;

	private static final PositionLookupStrategy LOOP_STRATEGY;

	/**
	 * Shared instance of the literal lookup.
	 */
	private static final LiteralLookup LITERAL_LOOKUP;

	static
	{
		LITERAL_LOOKUP = new LiteralLookup();

		// The pipeline strategy resolves the head from this dictionary. The body tries get,
		// legacy, extensible, is and map lookups in that order, and the tail adds
		// create...Iterator.
		FallbackLookupStrategy base = new FallbackLookupStrategy( 1 );
		base.addFallbackMethod( new PipelineDictionaryLookup( 1 ) );

		FallbackLookupStrategy middle = new FallbackLookupStrategy( 0 );
		middle.addFallbackMethod( new ReflectionLookup( "get", null ) );
		middle.addFallbackMethod( new LegacyReflectionLookup() );
		middle.addFallbackMethod( new ExtensibleObjectLookup( 0 ) );
		middle.addFallbackMethod( new ReflectionLookup( "is", null ) );
		middle.addFallbackMethod( new MapLookup() );
		
		FallbackLookupStrategy last = new FallbackLookupStrategy( 0 );
		last.addFallbackMethod( new ReflectionLookup( "get", null ) );
		last.addFallbackMethod( new LegacyReflectionLookup() );
		last.addFallbackMethod( new ExtensibleObjectLookup( 0 ) );
		last.addFallbackMethod( new ReflectionLookup( "is", null ) );
		last.addFallbackMethod( new ReflectionLookup( "create", "Iterator" ) );
		last.addFallbackMethod( new MapLookup() );
		last.addFallbackMethod( new ExtensibleObjectLookup( 1 ) );

		PIPELINE_STRATEGY = new PositionLookupStrategy();
		PIPELINE_STRATEGY.setHeadStrategy( base );
		PIPELINE_STRATEGY.setBodyStrategy( middle );
		PIPELINE_STRATEGY.setTailStrategy( last );

		// The loop strategy puts create...Iterator first in the tail, so loops prefer fresh
		// iterators over getters.
		base = new FallbackLookupStrategy( 1 );
		base.addFallbackMethod( new PipelineDictionaryLookup( 1 ) );

		middle = new FallbackLookupStrategy( 0 );
		middle.addFallbackMethod( new ReflectionLookup( "get", null ) );
		middle.addFallbackMethod( new LegacyReflectionLookup() );
		middle.addFallbackMethod( new MapLookup() );
		
		last = new FallbackLookupStrategy( 0 );
		last.addFallbackMethod( new ReflectionLookup( "create", "Iterator" ) );
		last.addFallbackMethod( new ExtensibleObjectLookup( 1 ) );
		last.addFallbackMethod( new ReflectionLookup( "get", null ) );
		last.addFallbackMethod( new LegacyReflectionLookup() );
		last.addFallbackMethod( new MapLookup() );

		LOOP_STRATEGY = new PositionLookupStrategy();
		LOOP_STRATEGY.setHeadStrategy( base );
		LOOP_STRATEGY.setBodyStrategy( middle );
		LOOP_STRATEGY.setTailStrategy( last );
	}

	/**
	 * Getter for property requiresSecureCommunication.
	 *
	 * @return   Value of property requiresSecureCommunication.
	 */
	public boolean getRequiresSecureCommunication()
	{
		return requiresSecureCommunication;
	}


	/**
	 * Setter for property requiresSecureCommunication.
	 *
	 * @param  shouldBeSecure Value of property requiresSecureCommunication.
	 */
	public void setRequiresSecureCommunication( boolean shouldBeSecure )
	{
		requiresSecureCommunication = shouldBeSecure;
	}

	private static synchronized int createDictionaryID()
	{
		// Increment is always positive and non-zero.
		final int increment = random.nextInt( 127 ) + 1;
		int value = pipelineDictionaryCounter;
		value += increment;
		// When the next ID would pass 2140000000 the counter restarts at the small increment, so
		// IDs stay positive but can repeat after a wrap; the limit leaves more than 127 of
		// headroom below Integer.MAX_VALUE, so the addition cannot overflow.
		if ( value > 2140000000 )
		{
			pipelineDictionaryCounter = increment; // restart before the counter would overflow
		}
		else
		{
			// keep core value positive
			pipelineDictionaryCounter = value;
		}
		// The returned ID equals the stored counter, so the next call continues from it.
		return pipelineDictionaryCounter;
	}

	/**
	 * @see PipelineDictionary#clone()
	 */
	public synchronized Object clone()
	{
		// use copy constructor, which assigns a new dictionary id
		PipelineDictionaryImpl copy = new PipelineDictionaryImpl( this );

		// try to attach all ORM references as possible
		copy.dictionary = ORMObjectReference.attach( copy.dictionary );
		// A null result from the attach is returned as it stands, with the copy's dictionary left
		// null.
		if ( null == copy.dictionary )
		{
		    return copy;
		}

		// #2 check values for ORM references
		for ( Map.Entry<?, Object> entry : (Set<Map.Entry<?, Object>>)copy.dictionary.entrySet() )
		{
			Object vOld = entry.getValue();
			Object vNew = vOld;

			if ( vOld instanceof PageableIterator )
			{
				vNew = AutoORMAttachPageableIteratorWrapper.wrap( (PageableIterator) vOld );
			}
			else if ( vOld instanceof ResettableIterator )
			{
				vNew = AutoORMAttachResettableIteratorWrapper.wrap( (ResettableIterator) vOld );
			}

			if ( vOld != vNew )
			{
				entry.setValue( vNew );
			}
		}

		return copy;
	}

    /**
     * Re-attaches all current ORM references in this data dictionary.
     */
    public boolean validate()
    {
    	dictionary = ORMObjectReference.attach( dictionary );
    	return true;
    }

    private boolean validateObject( Object obj )
    {
        if ( obj instanceof ORMObject && ((ORMObject)obj).isRemoved() )
        {
            return false;
        }

        return true;
    }

	private void addValues( Iterator keys, Map args )
	{
		while( keys.hasNext() )
		{
			String key = (String)keys.next();

			// Values are read through get(), so aliases, request parameters and script evaluation
			// all apply.
			Object value = get( key );
			if ( value == null ) continue;

			if ( value instanceof Serializable )
			{
				try
				{
					// class must be serializable
					ObjectOutputStream out = new ObjectOutputStream( new ByteArrayOutputStream( ) );
					out.writeObject( value );

					Logger.logDebug( "core", this, "Putting '" + key + "' into parameter list." );
					args.put( key, value );
				}
				catch( IOException ex )
				{
					Logger.logDebug( "core", this, "Value of key '" + key + "' could not be serialized: " + value.getClass().getName() );
					// bullet proof -> just skip
				}
			}
			else
			{
				Logger.logDebug( "core", this, "Value of key '" + key + "' is not marked as serializable: " + value.getClass().getName() );
			}
		}
	}

	private void refreshHttpParameterMap() {
		HttpParameterMap pm = (HttpParameterMap) get("CurrentHttpParameterMap");
		if (pm != null)
			pm.refresh(this);
	}

	/**
	 * Bindings, null bindings, the call state and the template are kept.
	 */
	public void clear() {
		dictionary.clear();
		loopIterator.clear();
		parameters.clear();
	}

}
