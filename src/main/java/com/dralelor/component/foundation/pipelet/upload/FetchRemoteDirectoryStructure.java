package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Date;
import java.util.TreeMap;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.lang3.StringUtils;
import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.DavServletResponse;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertySet;

/**
* Pipelet class.
* Uses WebDAV protocol to fetch a list of zip archives currently stored on the remote host.
*
*/
public class FetchRemoteDirectoryStructure extends Pipelet {

	//------------------------------------------------------------------------------------------
	// Constants
	//------------------------------------------------------------------------------------------

	/** Input parameter - User name on the remote host */
	public final static String DN_REMOTEUSER_NAME			= "RemoteUser";
	/** Input parameter - Password for the remote host */
	public final static String DN_REMOTEPASS_NAME			= "RemotePass";
	/** Input parameter - Fully qualified domain name(FQDN) on which the S.I deamon is running. */
	public final static String DN_REMOTEHOST_NAME			= "RemoteHost";
	/** Input parameter - Target organization to seek files from */
	public final static String DN_REMOTEORGANIZATION_NAME	= "RemoteOrganization";
	/** Output parameter - Error code in case of S.I. failure. */
	public final static String DN_ERROR_CODE				= "ErrorCode";

	// IO //
	// output


	/** Output parameter. A map wich keys are zip file names and values are sizes of the zip files. */
	public final static String IO_REMOTEFILES_NAME 					= "RemoteFiles";
	/** Output parameter. A map wich keys are zip file names and values are modification dates of the zip files. */
	public final static String IO_REMOTEFILEMODIFICATION_NAME		= "RemoteFileModification";
	/** Output parameter. A flag wich indecittes if the HTTP connection was successful. */
	public final static String IO_REMOTECONNECTSUCCESS_NAME			= "RemoteConnectSuccess";
	/** Output parameter. A string wich containes any further error messages due to a failed connection.	 */
	public final static String IO_REMOTECONNECTERRORMESSAGE_NAME	= "RemoteConnectErrorMessage";



	//------------------------------------------------------------------------------------------
	// Fields
	//------------------------------------------------------------------------------------------

	/** Max webdav connections	 */
	private static int maxHostConnections	= 20;


	/**
	 * The resource path to explore.
	 */
	private static String resourcePath = "/src/instance";

	/**
	 * The source protocol type.
	 */
	private static String protocol = "https";

	/**
	 * Executes the pipelet.
	 * Called at every execute request.
	 * @return Status code.
	 */
	@Override
	public int execute( PipelineDictionary dict )
	{
		///////////////////////////////////////////////////////////
		// GET CONFIGURATION DATA

		// remote host
		String host = (String) dict.get( DN_REMOTEHOST_NAME );
		// Each missing input sets the same ErrorCode and returns 2 before any connection is built.
		if ( StringUtils.isEmpty( host ) )
		{
			dict.put( DN_ERROR_CODE, "RemoteMissingValue" );
			return PIPELET_ERROR;
		}

		// user name
		String user = (String) dict.get( DN_REMOTEUSER_NAME );
		if ( StringUtils.isEmpty( user ) )
		{
			dict.put( DN_ERROR_CODE, "RemoteMissingValue" );
			return PIPELET_ERROR;
		}

		// password
		String pass = (String) dict.get( DN_REMOTEPASS_NAME );
		if ( StringUtils.isEmpty( pass ) )
		{
			dict.put( DN_ERROR_CODE, "RemoteMissingValue" );
			return PIPELET_ERROR;
		}

		// target organization
		String organization = (String) dict.get( DN_REMOTEORGANIZATION_NAME );
		if ( StringUtils.isEmpty( organization ) )
		{
			dict.put( DN_ERROR_CODE, "RemoteMissingValue" );
			return PIPELET_ERROR;
		}

		String url = protocol + "://" + host + "/on/dralelor.servlet/webdav/" + organization + "/Impex";

		///////////////////////////////////////////////////////////
		// CREATE NEW HTTP CLIENT

		// create new hostconfiguration
		HostConfiguration hostConfig = new HostConfiguration();
		hostConfig.setHost( url );


		// create connection manager
		HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams params = new HttpConnectionManagerParams();
		params.setMaxConnectionsPerHost( hostConfig, maxHostConnections );
		connectionManager.setParams( params );

		// create new client and set params
		HttpClient client = new HttpClient( connectionManager );
		client.setHostConfiguration( hostConfig );
		client.getParams().setParameter( HttpClientParams.USER_AGENT, "Dralelor Site Import WebDAV client v1.0" );

		// create credentials and set user/password on client
		Credentials creds = new UsernamePasswordCredentials( user, pass );
		// AuthScope.ANY offers these credentials to any host, port and realm the client is
		// challenged by.
		client.getState().setCredentials( AuthScope.ANY, creds );



		///////////////////////////////////////////////////////////
		// QUERY DEAMON

		// create propfind method to extract resources
		PropFindMethod method = null;
		try
		{
		try
		{
			// Depth 1 lists the collection and its direct children only; nested directories are
			// not descended into.
			method = new PropFindMethod( url + FetchRemoteDirectoryStructure.resourcePath, DavConstants.PROPFIND_ALL_PROP, DavConstants.DEPTH_1 );
		}
		catch ( IOException e )
		{
			// If building the method fails, method stays null and the executeMethod call below
			// receives null.
			e.printStackTrace();
		}

		// execute method
		try
		{
			// UnknownHostException is a subclass of IOException and must be caught before it to
			// get its own message; HttpException is also an IOException.
			client.executeMethod( method );
		}
		catch ( HttpException e )
		{
			dict.put( IO_REMOTECONNECTSUCCESS_NAME, false );
			dict.put( IO_REMOTECONNECTERRORMESSAGE_NAME , "HttpException");
			return PIPELET_ERROR;
		}
		catch ( UnknownHostException e )
		{
			dict.put( IO_REMOTECONNECTERRORMESSAGE_NAME , "UnknownHost");
			dict.put( IO_REMOTECONNECTSUCCESS_NAME, false );
			return PIPELET_ERROR;
		}
		catch ( IOException e )
		{
			dict.put( IO_REMOTECONNECTERRORMESSAGE_NAME , "IOException");
			dict.put( IO_REMOTECONNECTSUCCESS_NAME, false );
			return PIPELET_ERROR;
		}


		// Transport success alone is not enough; a non-success status also sets
		// RemoteConnectSuccess to false.
		if ( !method.succeeded() )
		{
			dict.put( IO_REMOTECONNECTERRORMESSAGE_NAME , "ConnectionFailed");
			dict.put( IO_REMOTECONNECTSUCCESS_NAME, false );
			return PIPELET_ERROR;
		}

		///////////////////////////////////////////////////////////
		// READ ANSWER

		// get multistatus response containing all resources on the remote host
		MultiStatus multiStatus = null;

		try
		{
			// Parsing the body can fail separately from the request; each failure writes its own
			// error message.
			multiStatus = method.getResponseBodyAsMultiStatus();
		}
		catch ( IOException e )
		{
			dict.put( IO_REMOTECONNECTERRORMESSAGE_NAME , "ResponseIOException");
			dict.put( IO_REMOTECONNECTSUCCESS_NAME, false );
			return PIPELET_ERROR;
		}
		catch ( DavException e )
		{
			dict.put( IO_REMOTECONNECTERRORMESSAGE_NAME , "ResponseDavException");
			dict.put( IO_REMOTECONNECTSUCCESS_NAME, false );
			return PIPELET_ERROR;
		}

		// extract single response elements
		MultiStatusResponse[] responses = multiStatus.getResponses();

		// for each response element
		TreeMap<String, Long> files = new TreeMap<String, Long>();
		TreeMap<String, Date> fileModifications = new TreeMap<String, Date>();

		for ( int i = 0 ; i < responses.length ; i++ )
		{
			// get current and check for zip file
			MultiStatusResponse currResponse = responses[i];
			String currHref = currResponse.getHref();

			// extract properties
			DavPropertySet props = currResponse.getProperties( DavServletResponse.SC_OK );

			// Only hrefs ending in ".zip" are kept, matched case-sensitively.
			if ( currHref.endsWith( ".zip" ) )
			{
				// parse the filename

				currHref = currHref.substring(currHref.lastIndexOf("/")+1,currHref.length());


				// put to files structure
				files.put( currHref, Long.parseLong( (String) props.get( DavPropertyName.GETCONTENTLENGTH ).getValue() ) );

				Date lastModifiedDate = null;
				try
				{
					// An unparseable date is dropped silently, so a file can be in RemoteFiles
					// without an entry in RemoteFileModification.
					lastModifiedDate = DavConstants.modificationDateFormat.parse( (String) props.get( DavPropertyName.GETLASTMODIFIED ).getValue() );
				}
				catch ( ParseException e )
				{
				}

				if ( lastModifiedDate != null )
				{
					fileModifications.put( currHref, lastModifiedDate );
				}
			}
		}

		///////////////////////////////////////////////////////////
		// STORE IN MAP
		dict.put( IO_REMOTEFILES_NAME, files );

		dict.put( IO_REMOTEFILEMODIFICATION_NAME, fileModifications );

		dict.put( IO_REMOTECONNECTSUCCESS_NAME, true );

		return PIPELET_NEXT;
		}
		finally
		{
			if ( method != null )
			{
				method.releaseConnection();
			}
			( (MultiThreadedHttpConnectionManager) connectionManager ).shutdown();
		}
	}
}
