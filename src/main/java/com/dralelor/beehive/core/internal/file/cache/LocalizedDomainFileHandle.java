/*
 * Resolves a localized file under a category folder of each cartridge. It tries the full locale
 * first, then its language, then default, and the inherited search takes the first candidate that
 * exists.
 */
package com.dralelor.beehive.core.internal.file.cache;

import com.dralelor.beehive.core.capi.domain.Domain;

import java.io.File;

public class LocalizedDomainFileHandle extends DomainFileHandle
{

  private String catpath;
  private String locale;
  private String path;

  public LocalizedDomainFileHandle(Domain domain, boolean system, String catpath, String locale, String path)
  {
    super(domain, system);
    this.catpath = catpath;
    this.locale = locale;
    this.path = path;
    // Resolution runs only after catpath, locale and path are set, because getLocations reads
    // them.
    setFile(findLocation());
  }


  @SuppressWarnings("nls")
  @Override
  protected File[] getLocations(String mainDir)
  {
    File[] locations;
    File catDir = new File(mainDir, this.catpath);
    // For example, locale de_CH gives catpath/de_CH, catpath/de and catpath/default in that order.
    // Locale de gives de then default, and default gives only default.
    if (this.locale.equals("default"))
    {
      locations = new File[1];
      locations[0] = new File(catDir, this.locale);
    }
    else
    {
      if (this.locale.indexOf('_') < 0)
      {
        locations = new File[2];
        locations[0] = new File(catDir, this.locale);
        locations[1] = new File(catDir, "default");
      }
      else
      {
        String language = this.locale.substring(0, this.locale.indexOf('_'));
        locations = new File[3];
        locations[0] = new File(catDir, this.locale);
        locations[1] = new File(catDir, language);
        locations[2] = new File(catDir, "default");
      }
    }

    for (int i = 0; i < locations.length; i++)
    {
      // Each locale folder is then extended with the relative path to form the full candidate
      // file.
      locations[i] = new File(locations[i], this.path);
    }
    return locations;
  }
}
