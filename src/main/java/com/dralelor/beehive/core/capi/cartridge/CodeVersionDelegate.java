/*
 * Callback that CodeVersion.setAPIVersion invokes with the old and new API versions.
 */
package com.dralelor.beehive.core.capi.cartridge;

import com.dralelor.kernel.version.Version;

public interface CodeVersionDelegate
{
    public void onUpdate(CodeVersion version, Version before, Version after);
}
