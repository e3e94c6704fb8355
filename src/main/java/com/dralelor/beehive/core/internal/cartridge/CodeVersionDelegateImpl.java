package com.dralelor.beehive.core.internal.cartridge;

import com.dralelor.beehive.core.capi.cartridge.CodeVersion;
import com.dralelor.beehive.core.capi.cartridge.CodeVersionDelegate;
import com.dralelor.kernel.Kernel;
import com.dralelor.kernel.version.Version;
import com.dralelor.kernel.version.VersionSelectionMgr;

/**
 * Delegate implementation for code versions
 * @see CodeVersionDelegate
 */
public class CodeVersionDelegateImpl implements CodeVersionDelegate {

    /**
     * Shared stateless delegate that every CodeVersion built by CartridgeFileUtils is wired to.
     */
    static final CodeVersionDelegate instance = new CodeVersionDelegateImpl();
    
    /**
     * {@inheritDoc}
     * <p>
     * Updates the API version file in the code version's folder. If difference between old an new API version. When altering the API version it may be necessary
     * to (re-)activate the updated code version.
     * </p>
     */
    @Override
    public void onUpdate(CodeVersion cv, Version from, Version to) {
        // A null target API version leaves the file and activation state untouched.
        if (to == null) {
            return;
        }

        CartridgeFileUtils utils = CartridgeFileUtils.getInstance();

        boolean updateFile = false;
        boolean activateCodeVersion = false;

        String codeVersionID = cv.getID();
        Version fileVersion = utils.readAPIVersionFile(codeVersionID);
        if (fileVersion == null) {
            VersionSelectionMgr mgr = Kernel.getInstance().getBean(VersionSelectionMgr.class);
            fileVersion = mgr.getActiveAPIVersion();

            updateFile = true;
            // With no API version file, the active API version is taken as the current one, so the
            // file is always written but reactivation is needed only if the new version differs
            // from it.
            activateCodeVersion = !Version.isEquals(fileVersion, to);
        } else if (!Version.isEquals(fileVersion, to)) {
            updateFile = true;
            activateCodeVersion = true;
        }

        if (updateFile) {
            utils.writeAPIVersionFile(codeVersionID, to);
        }

        if (activateCodeVersion) {
            // Only the currently active code version is reactivated; inactive ones just get the
            // rewritten file.
            if (codeVersionID.equals(utils.getActiveVersionName())) {
                CartridgeMgrImpl.getInstance().activateCodeVersion(codeVersionID, false);
            }
        }
    }
}
