// Stand-in for the account manager client's Spring configuration of API client identity
// validation. No class of this program uses a client identity validator, so the stand-in
// contributes no bean; it exists so that cfgAccountManagerCommunication can import it.
package com.dralelor.iam.protocols.ocapi;

import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration of API client identity validation (nothing is needed in this process).
 */
@Configuration
public class cfgClientIdentityValidator
{
}
