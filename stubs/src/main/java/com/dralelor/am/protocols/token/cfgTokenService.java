// Stand-in for the account manager client's Spring configuration of its token service. No class of
// this program uses the token service, so the stand-in contributes no bean; it exists so that
// cfgAccountManagerCommunication can import it.
package com.dralelor.am.protocols.token;

import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration of the account manager token service (nothing is needed in this process).
 */
@Configuration
public class cfgTokenService
{
}
