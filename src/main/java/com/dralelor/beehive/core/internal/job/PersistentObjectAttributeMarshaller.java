/*
 * Converts objects to and from JSON text with XStream and the Jettison driver, set up for the two
 * job time condition types. The constructor registers their annotations, applies XStream's default
 * security, and then allows those two classes and the types in their packages. Unmarshalling a
 * type outside these allowances and XStream's defaults is refused by XStream.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.job.JobIntermittentTimeCondition;
import com.dralelor.beehive.core.capi.job.JobRelativeTimeCondition;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;

/**
 * Marshaller implementation that is used to marshall and unmarshall the persistent object attribute
 */
class PersistentObjectAttributeMarshaller
{
	private final XStream xStream;

	public PersistentObjectAttributeMarshaller ()
	{
		// With the Jettison driver, toXML and fromXML produce and read JSON despite their names.
		this.xStream = new XStream ( new JettisonMappedXmlDriver () );
		xStream.processAnnotations ( new Class[] {JobIntermittentTimeCondition.class, JobRelativeTimeCondition.class} );
		// Must come before the allowances, because it starts from a deny-all permission set and
		// would discard any types allowed earlier.
		XStream.setupDefaultSecurity ( xStream );
		xStream.allowTypes ( new Class[] {JobIntermittentTimeCondition.class, JobRelativeTimeCondition.class} );
		// In XStream, a "package.*" pattern matches classes directly in that package but not in
		// its subpackages.
		xStream.allowTypesByWildcard ( new String[] {
				JobIntermittentTimeCondition.class.getPackage ().getName () + ".*",
				JobRelativeTimeCondition.class.getPackage ().getName () + ".*" } );
	}

	public String marshall ( Object o )
	{
		return this.xStream.toXML ( o );
	}

	public Object unmarshall ( String s )
	{
		return this.xStream.fromXML ( s );
	}
}
