/*
 * Holds one parsed target definition and turns it, for a given mapping context, into the pieces
 * URLMapper assembles: protocol, host, unit or pipeline action, locale, and then either a static
 * path or named request parameters plus an optional trailing string. parse fills the fields once
 * from a comma-separated definition. The generate methods then run per request and evaluate the
 * stored Variable lists against the context. Each Variable is either fixed text or a reference to
 * a regex group, a request parameter, or the original URL, path, query string or host, and it is
 * resolved only when its value is asked for.
 */
package com.dralelor.beehive.core.internal.url.mapper;

import com.dralelor.beehive.core.internal.url.URLParameterSet;
import com.dralelor.beehive.core.internal.url.URLPipelineAction;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public final class URLTemplate
{
   /**
    * Stays in pipeline mode until parse reads an s flag.
    */
   private boolean dynamic = true;
   private String protocol;
   private String host;
   private String locale;
   /**
    * Fourth field: the pipeline name for the action in dynamic mode, the unit path segment in
    * static mode.
    */
   private String pipelineOrUnit;
   private ArrayList<Variable> params;
   /**
    * Static mode: the path split into literal and variable pieces; dynamic mode: value chunks
    * tagged with their parameter name, regrouped by name in generateParameterSet.
    */
   private ArrayList<Variable> segs;

   /**
    * Parses a comma separated definition: flag ("p" pipeline or "s" static), protocol, host,
    * pipeline or unit, locale, followed by either the static path or name/value parameter pairs.
    */
   public boolean parse( final String definition, boolean expressions )
   {
      // Commas always separate fields, so no field can contain a comma; a static path is read from
      // the sixth field only, and any later fields are ignored.
      String[] args = definition.split( "," );

      if ( args.length > 0 )
      {
         String flag = args[0].trim();
         if ( StringUtils.isNotBlank(flag) )
         {
            if ( flag.equalsIgnoreCase( "p" ) || flag.equalsIgnoreCase( "s" ) )
            {
            
               this.dynamic = flag.equalsIgnoreCase( "p" );
            
               // A pipeline template needs at least the flag, protocol, host and pipeline fields,
               // while a static one may stop after the flag.
               if ( this.dynamic && args.length < 4 )
                  return false;
   
            if ( args.length > 1 )
            {
               // Only the exact strings http and https are kept; anything else, e.g. HTTPS or ftp,
               // becomes null.
               this.protocol = args[1].trim();
               if ( this.protocol.length() == 0 )
               {
                  this.protocol = null;
               }
               else if ( !"http".equals(this.protocol) && !"https".equals(this.protocol) )
               {
                  this.protocol = null;
               }
            }
            if ( args.length > 2 )
            {
               this.host = args[2].trim();
               if ( this.host.length() == 0 )
               {
                  this.host = null;
               }
            }
            if ( args.length > 3 )
            {
               this.pipelineOrUnit = args[3].trim();
               if ( this.pipelineOrUnit.length() == 0 )
               {
                  this.pipelineOrUnit = null;
               }
            }
            if ( args.length > 4 )
            {
               this.locale = args[4].trim();
               if ( this.locale.length() == 0 )
               {
                  this.locale = null;
               }
            }
            if ( args.length > 5 )
               if ( !this.dynamic )
               {
                  this.segs = new ArrayList< Variable >();
                  // Unlike the other fields, the path is not trimmed, so surrounding spaces stay
                  // in the output.
                  String path = args[5];

                  // Example: /a/{1}/b yields the literal /a/, a variable for {1}, then the literal
                  // /b; an unclosed brace turns the rest into one literal.
                  while ( path.length() > 0 )
                  {
                     int start = path.indexOf( "{" );
                     if ( start == -1)
                     {
                        this.segs.add( new Variable( null, path, false ) );
                        break;
                     }

                     int end = path.indexOf( "}", start );

                     if ( end == -1 )
                     {
                        this.segs.add( new Variable( null, path, false ) );
                        break;
                     }
                     else
                     {
                        // A brace at position zero adds an empty literal, which contributes
                        // nothing to the path.
                        this.segs.add( new Variable( path.substring( 0, start ) ) );
                        this.segs.add( new Variable( path.substring( start, end + 1 ), expressions ) );
                        path = path.substring( end + 1 );
                     }
                  }
               }
               else
               {
                  this.params = new ArrayList< Variable >();
                  this.segs = new ArrayList< Variable >();

                  boolean containsPH = false;

                  // Fields from index five are read as name and value pairs; an unpaired final
                  // field becomes an unnamed entry.
                  for ( int i=5; i<args.length; i+=2 )
                     if ( (i+1) < args.length )
                     {
                        // The value is cut into chunks only when its first '{' sits at index two
                        // or later; otherwise it is stored whole.
                        String p = args[i+1]; // parameter

                        // segs collects the segments of every pair.

                        if ( p.indexOf( "{" ) > 1 )
                           while ( p.length() > 0 )
                           {
                              int start = p.indexOf( "{" );
                              if ( start == -1)
                                 break;

                              int end = p.indexOf( "}", start );

                              if ( end == -1 )
                                 break;

                              containsPH = true;

                              // With no further brace, the chunk is stretched to the end of the
                              // value so trailing text stays with the last variable: ab{1}-{2}x
                              // gives the chunks ab{1} and -{2}x.
                              int lastIndex = p.indexOf( "{", end );
                              if ( lastIndex == -1 )
                                 end = p.length() - 1;
                              this.segs.add( new Variable( args[i].trim(), p.substring( 0, end + 1 ), expressions ) );

                              p = p.substring( end + 1 );
                        }

                        // A chunked value is stored as the marker PlaceHolder, which
                        // generateParameterSet replaces with the joined chunks.
                        if ( containsPH )
                           this.params.add( new Variable( args[i].trim(), "PlaceHolder", expressions ) );   
                        else
                        this.params.add( new Variable( args[i].trim(), args[i+1].trim(), expressions ) );

                        // Reset per pair so that one chunked value does not mark the next one.
                        containsPH = false;
                     }
                     else
                     {
                        this.params.add( new Variable( null, args[i].trim(), expressions ) );   
                     }
               }

               // True for any valid flag, even when later fields are absent; a blank or unknown
               // flag falls through to false.
               return true;            
            }
         }
      }
      
      return false;
   }

   public boolean isDynamic()
   {
      return this.dynamic;
   }

   public String getProtocol()
   {
      return this.protocol;
   }

   public String getHost()
   {
      return this.host;
   }
   
   
   public String getLocale()
   {
      return this.locale;
   }

   /**
    * For each named entry the value is either all chunks with the same name joined in order, used
    * when the entry holds the PlaceHolder marker, or the entry's own value; both are URL decoded
    * by the context. Unnamed entries are skipped, and an empty set yields null.
    */
   public URLParameterSet generateParameterSet( MappingContext context )
   {
      if ( this.params != null && this.params.size() > 0 )
      {
         URLParameterSet set = new URLParameterSet();
         StringBuilder result = new StringBuilder( 20 );
         String pv = null;

         for ( int i = 0; i < this.params.size(); ++i )
         {
            Variable param = this.params.get( i );
            
            if ( this.segs != null )
            {
               // Cleared per parameter so chunks of one name never leak into another; segs always
               // exists when params does.
               result.setLength( 0 );
               for ( int j = 0; j < this.segs.size(); ++j )
                  if ( this.segs.get( j ).getName().equals( param.getName() ))
                     result.append( this.segs.get( j ).getValue( context ) );
               
               pv = result.toString();
            }
            
            if ( param.getName() != null )
                  if ( param.getValue( context ).equals( "PlaceHolder" ) && pv != null )
               set.addURLParameter( param.getName(), context.urlDecode( pv ) );
                  else
            set.addURLParameter( param.getName(), context.urlDecode( param.getValue( context ) ) );
         }

         if ( !set.isEmpty() )
            return set;
      }

      return null;
   }

   public String generateTrailingString( MappingContext context )
   {
      if ( this.params != null && this.params.size() > 0 )
      {
         // Only the last entry can be unnamed, because parse adds one only for an unpaired final
         // field.
         Variable param = this.params.get( this.params.size() - 1 );

         if ( param.getName() == null )
            return param.getValue( context );
      }

      return null;
   }

   public URLPipelineAction getAction()
   {
      return new URLPipelineAction( this.pipelineOrUnit, null, null, this.locale );
   }

   public String getUnit()
   {
      return this.pipelineOrUnit;
   }

   /**
    * Concatenates every piece in order; empty when segs was never built.
    */
   public String generatePath( MappingContext context )
   {
      StringBuilder result = new StringBuilder( 20 );
      
      if ( this.segs != null )
         for ( int i = 0; i < this.segs.size(); ++i )
            result.append( this.segs.get( i ).getValue( context ) );

      return result.toString();
   }
   /**
    * type decides whether getValue returns stored text or reads the context; index and param are
    * set only for group and parameter references.
    */
   private static final class Variable
   {
      public static final String URL_VARIABLE_NAME = "_url";
      public static final String PATH_VARIABLE_NAME = "_path";
      public static final String QUERYSTRING_VARIABLE_NAME = "_querystring";
      public static final String HOST_VARIABLE_NAME = "_host";

      private static final int LITERAL = 0;
      private static final int MATCH_VARIABLE = 1;
      private static final int PARAMETER_VARIABLE = 2;
      private static final int URL_VARIABLE = 3;
      private static final int PATH_VARIABLE = 4;
      private static final int QUERYSTRING_VARIABLE = 5;
      private static final int HOST_VARIABLE = 6;
      
      private final String name;
      private int type = LITERAL;
      private int index = 0;
      private String param;
      private String literal;

      public Variable( final String literal )
      {
         this( null, literal, false );
      }

      public Variable( final String snippet, boolean expressions )
      {
         this( null, snippet, expressions );
      }

      public Variable( final String name, final String snippet, boolean expressions )
      {
         this.name = name;

         // Without expression support, or without both braces, the whole snippet is plain text.
         if ( !expressions || !(snippet.contains( "{" ) && snippet.contains( "}" )) )
         {
            this.type = LITERAL;
            this.literal = snippet;
         }
         else
         {
            // Only the first {...} is examined; for the reserved names and for parameters, the
            // text around it is dropped, so x{_host}y yields just the host.
            String variable = snippet.substring( snippet.indexOf( "{" ) + 1, snippet.indexOf( "}" ) );
            String head = snippet.substring( 0, snippet.indexOf( "{" ) );
            String tail = snippet.substring( snippet.indexOf( "}" ) + 1, snippet.length() );

            if ( URL_VARIABLE_NAME.equals( variable ) )
               this.type = URL_VARIABLE;
            else if ( PATH_VARIABLE_NAME.equals( variable ) )
               this.type = PATH_VARIABLE;
            else if ( QUERYSTRING_VARIABLE_NAME.equals( variable ) )
               this.type = QUERYSTRING_VARIABLE;
            else if ( HOST_VARIABLE_NAME.equals( variable ) )
               this.type = HOST_VARIABLE;
            else if ( variable.length() == 0 )
            {
               this.type = LITERAL;
               this.literal = snippet;
            }
            else
            {
               // A name starting with a digit is a group number; if the rest is not numeric, e.g.
               // 1a, the piece renders as {error: 1a}.
               if ( Character.isDigit( variable.charAt( 0 ) ) )
                  try
                  {
                     this.index = Integer.parseInt( variable );
                     this.type = MATCH_VARIABLE;
                     this.literal = "";
                     // Surrounding text is kept: a{2}b is stored as a{PlaceHolder}b, a{2} as a,
                     // and {2}b as {PlaceHolder}b, so getValue can put the group text back between
                     // them.
                     if ( !StringUtils.isEmpty( head ) )
                        this.literal = head;
                     if ( !StringUtils.isEmpty( tail ) )
                        this.literal += "{PlaceHolder}" + tail;
                  }
                  catch ( NumberFormatException exc )
                  {
                     this.type = LITERAL;
                     this.literal = "{error: " + variable + "}";
                  }
               else
               {
                  this.type = PARAMETER_VARIABLE;
                  this.param = variable;
               }
            }
         }
      }

      public String getName()
      {
         return this.name;
      }

      public String getValue( MappingContext context )
      {
         switch ( this.type )
         {
            case LITERAL:
               return this.literal;

            case MATCH_VARIABLE:
               if ( !StringUtils.isEmpty( this.literal ))
                  if ( this.literal.contains( "{PlaceHolder}" ))
                  {
                     String head = this.literal.substring( 0, this.literal.indexOf( "{" ) );
                     String tail = this.literal.substring( this.literal.indexOf( "}" ) + 1, this.literal.length() );
                     
                     // getMatch is called with the index plus one, so {2} reads getMatch(3).
                     String value = context.getMatch( this.index + 1 );
                     
                     if ( !StringUtils.isEmpty( head ) )
                        value = head + value;
                     if ( !StringUtils.isEmpty( tail ) )
                        value += tail;

                     return value;
                  }
                  else
                     return this.literal + context.getMatch( this.index + 1 );
               else
                  return context.getMatch( this.index + 1 );

            case PARAMETER_VARIABLE:
               // Reads the named parameter of the original request, e.g. {id} returns that
               // parameter's value.
               return context.getOriginalParameter( this.param );

            case URL_VARIABLE:
               return context.getOriginalAbsoluteURL();

            case PATH_VARIABLE:
               return context.getOriginalPath();

            case QUERYSTRING_VARIABLE:
               return context.getOriginalQueryString();

            case HOST_VARIABLE:
               return context.getOriginalHost();

            default:
               // Not reached, since the constructor assigns only the types handled above.
               return "{error}";
         }
      }
   }
}
