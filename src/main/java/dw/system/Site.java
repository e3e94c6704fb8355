package dw.system;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.core.script.annotations.SystemAttribute;
import com.dralelor.core.script.annotations.SystemObject;
import com.dralelor.core.script.capi.adapter.Adapter;

/**
 * The script view of a site: the system object type "Site", whose display name and description are
 * localized attributes of the site's domain.
 */
@SystemObject(ormClass = DomainPO.class)
public class Site extends Adapter
{
    /**
     * Both localized attributes are read from this domain. The site keeps no values of its own.
     */
    private final Domain domain;

    /**
     * @param domain the site's domain
     */
    public Site(Domain domain)
    {
        super(domain);
        this.domain = domain;
    }

    /**
     * @return the display name of the site in the current locale
     */
    @SystemAttribute(localizable = true)
    public String getDisplayName()
    {
        // localizable marks the attribute as varying by locale. The value comes from the domain
        // for the current locale.
        return domain.getDisplayName();
    }

    /**
     * @return the description of the site in the current locale
     */
    @SystemAttribute(localizable = true)
    public String getDescription()
    {
        return domain.getDescription();
    }
}
