/*
 * Serves an HTML health page that shows each registered health sensor as a coloured status row.
 * Only requests whose User-Agent contains an allowed substring get the page; all others get 403.
 * init builds the allow-list from a built-in entry plus a comma-separated property. It then
 * registers essential sensors (database, filesystem, up to nine configured communication sensors)
 * and non-essential ones (SITS and, when the kernel supplies one, OMS) with the shared
 * HealthSensorMgr singleton. doGet reads both lists from that manager, works out an overall status
 * from the essential sensors only, and writes each sensor's status message as an HTML comment.
 */
package com.dralelor.component.foundation.internal.health;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.kernel.Kernel;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MonitorServlet extends HttpServlet {
	static private final long serialVersionUID = -5783435236097919990L;
	/**
	 * Always added to the allow-list first, so agents containing this substring pass even when no
	 * exceptions property is set.
	 */
	static private final String DEFAULT_HEALTHMONITORRESTRICTION_EXCEPTION = "gomez";
	/**
	 * Holds lowercase substrings that isAllowedAgent matches against the lowercased User-Agent;
	 * filled in init and only read per request.
	 */
	private final List<String> allowedUserAgents = new ArrayList<String>(10);
	private final HealthSensorMgr healthSensorMgr = HealthSensorMgr.getInstance();
	/**
	 * Base path prefixed to every background image in the page's style sheet.
	 */
	private final String imagePath = "http://assets.example/images/";

	@Override
	public void init() throws ServletException {
		// instantiates system sensors
		allowedUserAgents.add(DEFAULT_HEALTHMONITORRESTRICTION_EXCEPTION);

		// Entries are comma-separated, e.g. " Probe , ,Check" yields "probe" and "check"; entries
		// that are blank after trimming are dropped.
		String exceptionString = PropertyMgr.getInstance().getProperty("dralelor.HealthMonitorRestriction.exceptions");
		if (exceptionString != null) {
			String[] userAgents = exceptionString.split(",");
			for(int i = 0; i < userAgents.length; i++) {
				if (userAgents[i] != null) {
					// Lowercased because isAllowedAgent lowercases the header before matching,
					// which makes the comparison case-insensitive.
					String userAgent = userAgents[i].trim().toLowerCase();
					if (userAgent.length() > 0) {
						allowedUserAgents.add(userAgent);
					}
				}
			}
		}
		
		healthSensorMgr.addEssentialSensor(new DatabaseHealthSensor("Database Sensor", "database-sensor"));
		healthSensorMgr.addEssentialSensor(new FilesystemHealthSensor("Filesystem Sensor", "filesystem-sensor"));
		
		// instantiate configured sensors
		// checking standard property for communication sensor					
		for (int i = 1; i < 10; i++) {
			// Tries property suffixes _1 through _9; missing or malformed entries are skipped, so
			// gaps in the numbering are allowed.
			CommSensorProperty prop = new CommSensorProperty("dralelor.HealthMonitor.CommSensor_" + Integer.toString(i));
			
			if (prop.isValid()) {
				// Registered as essential, so each valid communication sensor counts toward the
				// overall "All" row.
				healthSensorMgr.addEssentialSensor(new CommunicationHealthSensor("Communication Sensor: " + prop.getDescription(), "communication-sensor", prop.getAddress(), prop.getPort(), prop.getTimeout()));
			}
		}
		
		// Non-essential sensors are listed below the second rule but never affect the overall
		// status.
		healthSensorMgr.addNonEssentialSensor (new SitsHealthSensor("SITS Sensor", "sits-sensor"));
		
		// check for the existence of an OMSHealthSensor, otherwise ignore
		try {
			// Any exception from the kernel lookup is swallowed, so a missing OMS bean just leaves
			// that row off the page.
			final Kernel kernel = Kernel.getInstance();
			OMSHealthSensor omsHealthSensor = kernel.getBean(OMSHealthSensor.class);
			if (omsHealthSensor != null) {
				healthSensorMgr.addNonEssentialSensor(omsHealthSensor);
			}
		}
		catch (Exception e) { /* ignore */ }
	}
	
	

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	String requestUserAgent = request.getHeader("User-Agent");
    	
    	// A request with no User-Agent header counts as not allowed and gets 403.
    	if (isAllowedAgent(requestUserAgent)) {
	        response.setContentType("text/html;charset=UTF-8");
	        response.setCharacterEncoding("UTF-8");
	        PrintWriter writer = response.getWriter();
	        
	    	ArrayList<HealthSensor> essentialSensors = healthSensorMgr.getEssentialSensors();
	    	ArrayList<HealthSensor> nonEssentialSensors = healthSensorMgr.getNonEssentialSensors();

	    	// The page box grows 50px per sensor from a 200px base; e.g. 4 essential and 2
	    	// non-essential sensors give "500".
	    	String height = Integer.toString(200 + (essentialSensors.size() * 50) + (nonEssentialSensors.size() * 50));
		    
		    writer.println(
	    					"<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\n" +
	    					"<html>\n" +
	    					"  <head>\n" +
	    					"    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
	    					"    <title>Health Monitor</title>\n" +
	    					"    <style>\n" +
	    					"      *{padding: 0; margin: 0;}\n" +
	    					"      span {position: relative; display: block; width: 660px; height: 32px; text-indent: 40px; line-height:32px; margin: 10px 0px 10px 10px; font-size: large;}\n" +
	    					"      span.status-ok {background:url(" + imagePath + "green-on-32.png) no-repeat; }\n" +
	    					"      span.status-warn {background:url(" + imagePath + "yellow-on-32.png) no-repeat;}\n" +
	    					"      span.status-error {background:url(" + imagePath + "red-on-32.png) no-repeat;}\n" +
	    					"      span.status-off {background:url(" + imagePath + "white-off-32.png) no-repeat;}\n" +
	    					"      span.status-all-ok {background:url(" + imagePath + "green-on-32.png) no-repeat;}\n" +
	    					"      span.status-all-warn {background:url(" + imagePath + "yellow-on-32.png) no-repeat;}\n" +
	    					"      span.status-all-error {background:url(" + imagePath + "red-on-32.png) no-repeat;}\n" +
	    					"      span.status-all-off {background:url(" + imagePath + "white-off-32.png) no-repeat;}\n" +
	    					"      #content-container { background:url(" + imagePath + "SiteGenesisBack.jpg) no-repeat; position: relative; height: 1000px}\n" +
	    					"      #content-box-back { position: absolute; left: 200px; top: 250px; width: 680px; height: " + height + "px; background-color: lightgrey; padding: 10px; border: 1px solid black; opacity: .8; filter: alpha(opacity=80); }\n" +
	    					"      #content-box-front { position: absolute; left: 200px; top: 250px; width: 680px; height: " + height + "px; padding: 10px; }\n" +
	    					"      #content-title { font-size: 2em; font-weight: bold; padding-bottom: 10px;}\n" +
	    					"      #content-lmfd { font-size: 1em; font-weight: bold; padding-bottom: 1em; padding-top: 1em;}\n" +
	    					"    </style>\n" +
	    					"  </head>\n" +
	    					"  <body>\n" +
	    					"    <!-- DRALELOR HEALTH MONITOR -->" +
	    					"    <div id=\"content-container\">\n" +
	    					"      <div id=\"content-box-back\"></div>\n" +
	    					"      <div id=\"content-box-front\">\n" + 
	    					" \u00a0      <div id=\"content-title\">Dralelor Health Monitor</div>\n" + 
		    			    " \u00a0      <div id=\"content\">"
		    			   );
		    
		    // Only "error" is sticky: any non-ok essential status replaces the running value
		    // unless it is already "error". E.g. warn then off ends as "off"; warn, error, warn
		    // ends as "error"; no sensors leaves "ok".
		    String statusAll = "ok";
			for (HealthSensor sensor : essentialSensors) {
				SensorStatus status = sensor.getStatus();
				if (!"ok".equals(status.getSensorStatus()) && !"error".equals(statusAll)) {
					statusAll = status.getSensorStatus();
				}
			}
			
			// output status
		    writer.println(
		    				"          <span id=\"all\" class=\"status-all-" + statusAll + "\">All</span>\n" +
		    				"          <hr>"
		    			   );
		    
		    for (HealthSensor sensor : essentialSensors) {
				SensorStatus status = sensor.getStatus();
				// The status string becomes a CSS class suffix; only ok, warn, error and off have
				// a matching icon rule in the style sheet.
				writer.println("          <span id=\"" + sensor.getSensorClass() + "\" class=\"status-" + status.getSensorStatus() + "\">" + sensor.getSensorName() + "</span>"); 
			}
		    writer.println("          <hr>");
		    
		    for (HealthSensor sensor : nonEssentialSensors) {
				SensorStatus status = sensor.getStatus();
				writer.println("          <span id=\"" + sensor.getSensorClass() + "\" class=\"status-" + status.getSensorStatus() + "\">" + sensor.getSensorName() + "</span>");
			}

			// Closes the content box and prints the manager's last-modified value and this
			// instance's host name.
			writer.println(
							"        </div>\n" +
		    				"        <div id=\"content-lmfd\">Last update: " + healthSensorMgr.getLastModified() + " -- Instance: " + ServerEnvironment.getInstance().getInstanceHostName() + "</div>\n" + 
							"      </div>\n" +
							"    </div>\n"
						  );

			// Status messages are written as HTML comments after the visible content, essential
			// sensors first; a sensor with a null message is skipped.
			for (HealthSensor sensor : essentialSensors) {
				SensorStatus status = sensor.getStatus();
				if (status.getSensorStatusMessage() != null) {
					writer.println("        <!-- " + status.getSensorStatusMessage() + " -->\n");
				}
			}
			
			for (HealthSensor sensor : nonEssentialSensors) {
				SensorStatus status = sensor.getStatus();
				if (status.getSensorStatusMessage() != null) {
					writer.println("        <!-- " + status.getSensorStatusMessage() + " -->\n");
				}
			}

			writer.println(
							"    </body>\n" +
		    				"</html>"
		    			   );
		    
    	} else 
    		response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }
    
    /**
     * Returns true when any allowed entry occurs anywhere in the trimmed, lowercased header; e.g.
     * "Mozilla/5.0 Probe/1" matches the entry "probe". A null header always yields false.
     */
    private boolean isAllowedAgent(String requestUserAgent) {
    	boolean allowed = false;
    	
    	if (requestUserAgent != null) {
    		requestUserAgent = requestUserAgent.trim().toLowerCase();
    		for (int i=0; i < allowedUserAgents.size(); i++) {
    			String allowedUserAgent = allowedUserAgents.get(i);
				// Substring match; the first hit ends the scan.
				if (requestUserAgent.indexOf(allowedUserAgent) >= 0) {
					allowed = true;
					break;
				}
			}
		}
		return allowed;
	}

	/**
	 * Parses one communication-sensor property of the form address:port:timeout:description.
	 * isValid is false when the name or property is null or the value does not match the pattern,
	 * and the other getters then return their defaults.
	 */
	private class CommSensorProperty {
		private String address;
		private int port;
		private int timeout;
		private String description;
		private boolean valid;
		
		private CommSensorProperty(String propertyName) {
			if (propertyName == null) {
				valid = false;
				return;
			}
			
			String prop = PropertyMgr.getInstance().getProperty(propertyName);
			if (prop == null) {
				valid = false;
			} else if (prop.matches("(\\d{1,3}\\.){3}\\d{1,3}:\\d{1,5}:\\d{1,6}:[\\w]*")) {
				String[] sections = prop.split(":", -1);		// format is address:port:timeout:description
				this.address = sections[0];
				this.port = Integer.valueOf(sections[1]);
				this.timeout = Integer.valueOf(sections[2]);
				this.description = sections[3];
				valid = true;
			} else {
				valid = false;
			}
		}
		
		public String getAddress() { return address; }
		public int getPort() { return port; }
		public int getTimeout() { return timeout; }
		public String getDescription() { return description; }
		public boolean isValid() { return valid; }
	}
}
