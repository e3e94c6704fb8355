package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.forms.FormAction;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.beehive.core.internal.environment.InstallationRegistryHelper;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionContinueNode;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.component.foundation.customer.Customer;

import java.util.HashMap;

/**
 * A start node defines an entry point (i.e. public or intermediate) into the process
 * of executing parts of a pipeline.
 */
public class StartNode extends PipelineNode {

	/**
	 * These values index URL_HINTS, so each constant must match its string's position in that
	 * array.
	 */
	public static final int URL_HINT_NONE = 0;
	public static final int URL_HINT_POST = 1;
	public static final int URL_HINT_GET = 2;
	public static final String[] URL_HINTS = {"none", "post", "get"};

	public static final String PRIVATE = "private";

	// URL hint
	private int urlHint = URL_HINT_NONE;

	// all transitions that go to the next pipelet node
	// key is the action for secondary intermediate start node, "next" for all other nodes
	private final HashMap<String, Transition> nextTransitions = new HashMap<String, Transition>();

	// name of the node
	private String name;

	// session mode (transient, persistent, volatile)
	private int sessionMode = SessionModes.SESSION_TRANSIENT;

	// whether the start node represents an intermediate or secondary start node
	private boolean intermediateStartNode = false;

	// whether the start node represents a public (request) or private (pipeline call) start node
	private boolean publicStartNode = true;

	/**
	 * When true, executeNode rejects any request without the secure-port header before it touches
	 * the session.
	 */
	private boolean secureConnectionRequired = false;

	public StartNode(Pipeline aPipeline, DStartNode def) {
		super(aPipeline, def);

		setName(def.getName());

		// enforce correct session mode
		if (def.getSessionMode() != null) {
			setSessionMode(def.getSessionMode());
		}

		// make this a public start node if the call mode is not private
		if (!PRIVATE.equalsIgnoreCase(def.getCallMode())) {
			// Only an explicit "private" call mode (any case) makes the node private; a null or
			// unknown call mode leaves it public.
			setPublic(true);
		} else {
			setPublic(false);
		}
		
		// whether https is enforced for this pipeline
		setSecureConnectionRequired(def.isSecureConnectionRequired());

	}


	/**
	 * A continue node becomes a secondary intermediate start node; its name comes from the start
	 * name, so it resolves like the matching start node.
	 */
	public StartNode(Pipeline aPipeline, DInteractionContinueNode def) {
		super(aPipeline, def);

		setName(def.getStartName());

		// session mode (information is taken from matching intermediate start node)
		if (def.getSessionMode() != null) {
			setSessionMode(def.getSessionMode());
		}

		// make this a secondary intermediate start node
		setIntermediate(true);
		
		// whether https is enforced for this pipeline
		setSecureConnectionRequired(def.isSecureConnectionRequired());
	}


	public int getSessionMode() {
		return sessionMode;
	}


	/*
	 * Sets the session mode for the start node. Accepted values are SESSION_TRANSIENT,
	 * SESSION_PERSISTENT and SESSION_VOLATILE; any other value is reported as an error.
	 */
	public void setSessionMode(int aSessionMode) {
		// Out-of-range values are reported through error() and leave the current mode unchanged.
		if (aSessionMode == SessionModes.SESSION_TRANSIENT || aSessionMode == SessionModes.SESSION_PERSISTENT
				|| aSessionMode == SessionModes.SESSION_VOLATILE) {
			sessionMode = aSessionMode;
		} else {
			error("Session mode unknown (" + aSessionMode + ")");
		}
	}


	/*
	 * Sets the session mode of the start node according to the input string.
	 * Unknown identifiers are logged and leave the session mode unchanged.
	 * Default: transient
	 */
	public void setSessionMode(String aSessionMode) {

		if (aSessionMode != null) {
			for (int i = 0; i < SessionModes.SESSION_MODES.length; i++) {
				// The array index is the mode constant, so "persistent" in any case gives 1.
				if (SessionModes.SESSION_MODES[i].equalsIgnoreCase(aSessionMode)) {
					sessionMode = i;
					return;
				}
			}
		}

		// Reached for null or unmatched strings; the previous session mode is kept.
		Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
				"Invalid session mode: " + aSessionMode);
	}


	public void setName(String aName) {
		this.name = aName;
	}


	public String getName() {
		return this.name;
	}


	public void setURLHint(int aURLHint) {
		// Unknown values are ignored silently; unlike setSessionMode, nothing is logged.
		if (aURLHint == URL_HINT_POST || aURLHint == URL_HINT_GET || aURLHint == URL_HINT_NONE) {
			urlHint = aURLHint;
		}
	}


	/**
	 * Matching is case-insensitive; null or unrecognised strings leave the hint unchanged without
	 * any log.
	 */
	public void setURLHint(String aURLHint) {
		if (aURLHint != null) {
			if (aURLHint.equalsIgnoreCase(URL_HINTS[URL_HINT_POST])) {
				urlHint = URL_HINT_POST;
			} else if (aURLHint.equalsIgnoreCase(URL_HINTS[URL_HINT_GET])) {
				urlHint = URL_HINT_GET;
			} else if (aURLHint.equalsIgnoreCase(URL_HINTS[URL_HINT_NONE])) {
				urlHint = URL_HINT_NONE;
			}
		}
	}


	public int getURLHint() {
		return urlHint;
	}


	public void setOutTransition(String aConnector, Transition aOutTransition) throws PipelineInitializationException {
		// Each connector key may be bound only once; a repeated action or a second "next" is a
		// fatal init error, not an overwrite.
		if (nextTransitions.containsKey(aConnector)) {
			fatalInitError("Connector name '" + aConnector + "' already used");
		} else {
			nextTransitions.put(aConnector, aOutTransition);
		}
	}


	/**
	 * Returns the appropriate (next) transition from this start node/continue node.
	 *
	 * @param connectorKey normally "next" - only secondary intermediate start nodes may have multiple outbound transitions
	 * @return the transition for the given key, otherwise the "next" transition, or <code>null</code> if neither exists
	 */
	public Transition getNextTransition(String connectorKey) {
		Transition nextTransition = null;

		if (connectorKey != null) {
			nextTransition = nextTransitions.get(connectorKey);
		}

		// Fallback: an action with no dedicated transition, or a null key, continues along "next".
		// For example, if only "next" and "save" exist, key "delete" yields "next".
		if (nextTransition == null) {
			nextTransition = nextTransitions.get("next");
		}

		return nextTransition;
	}


	/**
	 * Returns if this start node represents an intermediate start node or not.
	 *
	 * @return <code>true</code> if it's an intermediate start node, <code>false</code> otherwise
	 */
	public boolean isIntermediate() {
		return intermediateStartNode;
	}


	/**
	 * Sets if this start node represents an intermediate start node or not.
	 *
	 * @param isIntermediate <code>true</code> if it's an intermediate start node, <code>false</code> otherwise
	 */
	public void setIntermediate(boolean isIntermediate) {
		intermediateStartNode = isIntermediate;
	}


	/**
	 * Returns if this start node is public or private.
	 *
	 * @return <code>true</code> if it's public, <code>false</code> if it's private
	 */
	public boolean isPublic() {
		return publicStartNode;
	}


	/**
	 * Sets if this start node is public or private.
	 *
	 * @param isPublic <code>true</code> if it's public, <code>false</code> if it's private
	 */
	public void setPublic(boolean isPublic) {
		publicStartNode = isPublic;
	}

	/**
	 * Tests if this pipeline node is valid.
	 *
	 * @return a boolean indicating if this pipeline node is valid
	 */
	public boolean isValid() {
		// n.b.: A start point must have an 'outgoing' connection which is either "next" or an
		// action, and its name must be non-empty and must not contain a '-'

		return super.isValid()
				&& this.name != null
				&& this.name.length() > 0
				&& this.name.indexOf('-') < 0
				&& nextTransitions.size() > 0;
	}


	/**
	 * Returns if this request method has to be called via https.
	 *
	 * @return boolean indicating what security properties this pipeline requires
	 */
	public boolean isSecureConnectionRequired() {
		return secureConnectionRequired;
	}


	/**
	 * Sets if this request method has to be called via https.
	 */
	public void setSecureConnectionRequired(boolean secureConnectionRequired) {
		this.secureConnectionRequired = secureConnectionRequired;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.internal.pipeline.PipelineNode#executeNode(com.dralelor.beehive.core.capi.domain.Domain,
	 * com.dralelor.beehive.core.internal.pipeline.Pipeline, com.dralelor.beehive.core.capi.pipeline.PipelineDictionary,
	 * com.dralelor.beehive.core.internal.pipeline.PipelineRequest)
	 */
	public Transition executeNode(Domain domain, Pipeline pipeline, PipelineDictionary dictionary, PipelineRequest request) throws PipelineExecutionException {

		// use the current request object for the security check, the session restore
		// and the pipeline dictionary

		Request fwRequest = Request.getCurrent();

		// The check relies solely on the header value being exactly "1"; a missing header fails
		// too.
		if (this.isSecureConnectionRequired()) {
			ServletRequest sReq = fwRequest.getServletRequest();
			String portSecure = sReq.getHeader("x-is-server_port_secure");
			if (!"1".equals(portSecure)) {
				throw new PipelineExecutionException("Secure connection required for this request.");
			}
		}

		// The session is restored before it is read below, so CurrentSession and the user reflect
		// the restored state.
		fwRequest.checkSessionRestore();

		dictionary.put("CurrentRequest", fwRequest);
		Session session = fwRequest.getSession();
		dictionary.put("CurrentSession", session);

		ExtendedVersionInformation version = InstallationRegistryHelper.getServerVersion();
		dictionary.put("CurrentVersion", version);

		// add user and customer to pipeline dictionary
		User currentUser = session.getUser();
		if (currentUser != null) {
			dictionary.put("CurrentUser", currentUser);
			
			// The login name is used only for a logged-in user with a profile; otherwise a fixed
			// scope name stands in, depending on whether the domain is a storefront site.
			if(session.isUserLoggedIn() && currentUser.getProfile() != null) {
				dictionary.put("CurrentUserName", currentUser.getProfile().getCredentials().getLogin());
			} else {
				String userScope = DomainProvider.getInstance().isStorefrontSite() ? "storefront" : "system";
				dictionary.put("CurrentUserName", userScope);
			}
		}

		Customer customer = session.getCustomer();
		if (customer != null) {
			dictionary.put("CurrentCustomer", customer);
		}

		// Default path; for intermediate nodes this is replaced only when a triggered action
		// exists, and an action without its own transition still falls back to "next".
		Transition transition = getNextTransition("next");

		// if we are in a start node and this is an intermediate one (secondary start node), then
		// we have to take it's destination node depending on the triggered action...
		if (isIntermediate()) {
			// The form id of the triggered action serves as the connector key, matching the keys
			// registered through setOutTransition.
			FormAction action = (FormAction) dictionary.get("TriggeredAction");

			if (action != null) {
				transition = getNextTransition(action.getFormId());
			}
		}

		return transition;
	}


	public String toString() {

		Transition nextTransition = getNextTransition("next");
		String next = (nextTransition != null ? nextTransition.toString() : "null");
		StringBuilder returnStr = new StringBuilder();
		returnStr.append("[StartNode]\n");
		returnStr.append("nodeID: ").append(getNodeID()).append('\n');
		returnStr.append("name:   ").append(name).append('\n');
		returnStr.append("next:   ").append(next).append('\n');
		return returnStr.toString();
	}

}
