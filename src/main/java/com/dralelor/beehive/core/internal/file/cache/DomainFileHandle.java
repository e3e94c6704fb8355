/*
 * Finds a domain-relative path by walking the domain's cartridges and choosing the first candidate
 * that exists on disk, then keeps that choice current. findLocation runs at construction and, at
 * most every 20 seconds, inside hasBeenModified. If the rescan finds a different existing file,
 * the handle switches to it and reports a change; otherwise the inherited timestamp check decides.
 * Subclasses supply candidate paths per cartridge through getLocations.
 */
package com.dralelor.beehive.core.internal.file.cache;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.cartridge.CartridgeMgrImpl;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;

import java.io.File;

public class DomainFileHandle extends FileHandle
{ 
  /**
   * Milliseconds between location rescans in hasBeenModified.
   */
  private final static int LOCATION_CHECK_INTERVAL = 20000;
  
  private ORMObjectReference<Domain> domain = new ORMObjectReference<Domain>();
  private boolean allowSystem;
  private String path;
  /**
   * Starts at -1 so the first hasBeenModified call rescans at once.
   */
  private long prevLocationCheck = -1;
  private boolean systemFile;
  
  private static DomainMgr getDomainMgr()
  {
    return (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
  }
  
  private static CartridgeMgr getCartridgeMgr()
  {
    return (CartridgeMgr)NamingMgr.getInstance().lookupManager("CartridgeMgr");
  }
  
  /**
   * Leaves the file unresolved so a subclass can first set the fields its getLocations reads and
   * then call findLocation itself.
   */
  protected DomainFileHandle(Domain domain, boolean system)
  {
    this.domain.set(domain);
    this.allowSystem = system;
  }
  
  public DomainFileHandle(Domain domain, boolean system, String path)
  {
    this(domain, system);
    this.path = path;
    setFile(findLocation());
  }
  
  @Override
  public synchronized boolean hasBeenModified()
  {
    long now = System.currentTimeMillis();
    if ((this.prevLocationCheck + LOCATION_CHECK_INTERVAL) < now)
    {
      this.prevLocationCheck = now;
      File newfile = findLocation();
      File toFile = toFile();
      // A null result keeps the current file, so a file that disappears is left to the inherited
      // existence and timestamp checks.
      if( newfile != toFile &&  newfile != null && !newfile.equals(toFile) )
      {
        setFile(newfile);
        return true;
      }
    }
    return super.hasBeenModified();
  }

  @Override
  public boolean isSystemFile()
  {
    return this.systemFile;
  }
  
  protected File findLocation()
  {
    for (String cname : getDomainMgr().getCartridgeNames(this.domain.get()))
    {
      Cartridge cartridge = getCartridgeMgr().getCartridge(cname);
      // System cartridges are skipped unless system files are allowed or the cartridge is treated
      // as custom.
      if (!allowSystem && cartridge.isSystemCartridge() && !cartridge.treatAsCustomCartridge()) continue;
      String mainDir = CartridgeMgrImpl.getInstance().getCartridgeMainDirectory(cname);
      if (mainDir == null) continue;
      File[] locations = getLocations(mainDir);
      for (int i = 0; i < locations.length; i++)
      {
        if (locations[i].exists() )
        {
          // Records whether the chosen cartridge counts as a system cartridge; isSystemFile
          // returns this.
          this.systemFile = cartridge.isSystemCartridge() && !cartridge.treatAsCustomCartridge();
          return locations[i];
        }
      }
    }
    // Reached when no cartridge has any candidate that exists on disk.
    return null;
  }

  protected File[] getLocations(String mainDir)
  {
    File[] locations = new File[1];
    locations[0] = new File(mainDir, this.path);
    return locations;
  }

}
