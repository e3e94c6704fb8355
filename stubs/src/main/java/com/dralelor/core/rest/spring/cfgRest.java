// Stand-in for the REST client library's Spring configuration. No class of this program uses a
// REST client bean, so the stand-in contributes none; it exists so that cfgCoreCartridge can
// import it.
package com.dralelor.core.rest.spring;

import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration of the REST clients (none are needed in this process).
 */
@Configuration
public class cfgRest
{
}
