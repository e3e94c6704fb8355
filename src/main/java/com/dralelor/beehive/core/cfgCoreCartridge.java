/*
 * Registers the core cartridge's managers and helpers as Spring beans and brings in the RPC,
 * session storage, dynamic log, shared cache, geolocation and REST configurations through @Import.
 * Most bean methods return the object given by the implementation's static getInstance, so Spring
 * registers an object it did not construct; a few beans are made with new, and three factories are
 * looked up from NamingMgr by the persistent class they serve. A static block sets a JVM-wide
 * system property as soon as the class is loaded.
 */
package com.dralelor.beehive.core;

import com.dralelor.beehive.core.capi.currency.CurrencyMgr;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.localization.LocaleHandler;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.lockmanager.LockMgr;
import com.dralelor.beehive.core.capi.mail.EmailValidator;
import com.dralelor.beehive.core.capi.mail.EmailValidatorImpl;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.profile.ProfileMgr;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.search.sql.SQLSearchMgr;
import com.dralelor.beehive.core.capi.store.GeoLocationMgr;
import com.dralelor.beehive.core.capi.store.StoreMgr;
import com.dralelor.beehive.core.capi.user.UserMgr;
import com.dralelor.beehive.core.capi.user.UserPreferenceMgr;
import com.dralelor.beehive.core.capi.user.UserWorksetMgr;
import com.dralelor.beehive.core.internal.cache.cfgMemdSharedCache;
import com.dralelor.beehive.core.internal.currency.CurrencyMgrImpl;
import com.dralelor.beehive.core.internal.domain.DomainMgrImpl;
import com.dralelor.beehive.core.internal.domain.meta.MetaDataMgrImpl;
import com.dralelor.beehive.core.internal.domain.meta.ObjectAttributeScopePO;
import com.dralelor.beehive.core.internal.domain.meta.ObjectAttributeScopePOFactory;
import com.dralelor.beehive.core.internal.environment.Features;
import com.dralelor.beehive.core.internal.geolocation.GeoLocationMgrImpl;
import com.dralelor.beehive.core.internal.geolocation.cfgGeolocationService;
import com.dralelor.beehive.core.internal.jdbc.JDBCQueryMgrImpl;
import com.dralelor.beehive.core.internal.job.JobMgrImpl;
import com.dralelor.beehive.core.internal.job.SchedulePO;
import com.dralelor.beehive.core.internal.job.SchedulePOFactory;
import com.dralelor.beehive.core.internal.localization.LocaleMgrImpl;
import com.dralelor.beehive.core.internal.lockmanager.LockMgrImpl;
import com.dralelor.beehive.core.internal.log.dynamic.cfgDynamicLogSettings;
import com.dralelor.beehive.core.internal.pagecache.PageCacheMgrImpl;
import com.dralelor.beehive.core.internal.pipeline.PipelineMgr;
import com.dralelor.beehive.core.internal.pipeline.PipelineMgrImpl;
import com.dralelor.beehive.core.internal.preference.PreferenceMgrImpl;
import com.dralelor.beehive.core.internal.profile.ProfileMgrImpl;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.core.internal.request.SessionMgrImpl;
import com.dralelor.beehive.core.internal.search.sql.SQLSearchMgrImpl;
import com.dralelor.beehive.core.internal.storage.cfgSessionStorage;
import com.dralelor.beehive.core.internal.store.StoreMgrImpl;
import com.dralelor.beehive.core.internal.user.SecurityMgrImpl;
import com.dralelor.beehive.core.internal.user.UserMgrImpl;
import com.dralelor.beehive.core.internal.user.UserPreferenceMgrImpl;
import com.dralelor.beehive.core.internal.user.UserWorksetMgrImpl;
import com.dralelor.beehive.core.rpc.RpcServerCallInterceptor;
import com.dralelor.component.foundation.acl.ACL;
import com.dralelor.component.foundation.acl.ACLFactory;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.AccessControlMgrImpl;
import com.dralelor.component.foundation.acl.objpermission.PermissionRegistry;
import com.dralelor.component.foundation.acl.objpermission.PermissionRegistryImpl;
import com.dralelor.component.foundation.customer.CustomerMgr;
import com.dralelor.component.foundation.customer.CustomerMgrImpl;
import com.dralelor.component.foundation.customer.group.CustomerGroupMgr;
import com.dralelor.component.foundation.customer.group.CustomerGroupMgrImpl;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;
import com.dralelor.component.foundation.customer.list.CustomerListMgrImpl;
import com.dralelor.component.foundation.internal.bmextensions.ExtensionMgr;
import com.dralelor.component.organization.capi.OrganizationMgr;
import com.dralelor.component.organization.internal.organization.OrganizationMgrImpl;
import com.dralelor.core.rest.spring.cfgRest;
import com.dralelor.core.rpc.cfgRpc;
import com.dralelor.core.rpc.server.ServerCallInterceptor;
import com.dralelor.core.transport.copy.CopyMachine;
import com.dralelor.core.transport.data.Records;

import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Beans from the imported configurations are registered in the same application context as those
 * declared here.
 */
@Configuration
@Import({
    cfgRpc.class,
    cfgSessionStorage.class,
    cfgDynamicLogSettings.class,
    cfgMemdSharedCache.class,
    cfgGeolocationService.class,
    cfgRest.class
})
public class cfgCoreCartridge {

    // HTTP protocol timeout of one hour
    static {
        // The static block runs once at class load, before Spring calls any bean method here;
        // TimeUnit.HOURS.toMillis(1) is 60 × 60 × 1000, so the property value is the string
        // "3600000", and as a system property it applies to the whole JVM rather than just this
        // context.
        System.setProperty("httpProtocolTimeOut",String.valueOf(TimeUnit.HOURS.toMillis(1)));
    }

    // Declared with the ServerCallInterceptor interface as its type; the explicit name is the same
    // one Spring would derive from the method name.
    @Bean(name = "rpcServerCallInterceptor")
    public ServerCallInterceptor rpcServerCallInterceptor() {
        return new RpcServerCallInterceptor();
    }

    // Domain Manager
    @Bean
    public DomainMgr domainMgr() {
        // Under default singleton scope Spring calls this method once and registers whatever
        // getInstance returns; the other getInstance-backed beans below work the same way.
        return DomainMgrImpl.getInstance();
    }

    // Request Manager
    @Bean
    public RequestMgr requestMgr() {
        return RequestMgrImpl.getInstance();
    }

    // Customer Manager
    @Bean
    public CustomerMgr customerMgr() {
        return CustomerMgrImpl.getInstance();
    }

    // Customer List Manager
    @Bean
    public CustomerListMgr customerListMgr() {
        return CustomerListMgrImpl.getInstance();
    }

    // Currency Manager
    @Bean
    public CurrencyMgr currencyMgr() {
        return CurrencyMgrImpl.getInstance();
    }

    // Profile Manager
    @Bean
    public ProfileMgr profileMgr() {
        return ProfileMgrImpl.getInstance();
    }

    @Bean
    public UserMgr userMgr() {
        return UserMgrImpl.getInstance();
    }

    @Bean
    public AccessControlMgr accessControlMgr() {
        return AccessControlMgrImpl.getInstance();
    }

    // The declared type is the implementation class SessionMgrImpl rather than an interface, so
    // injection points asking for this bean by type must use SessionMgrImpl; securityMgrImpl and
    // pageCacheMgr below follow the same pattern.
    @Bean
    public SessionMgrImpl sessionMgr() {
        return SessionMgrImpl.getInstance();
    }

    @Bean
    public MetaDataMgr metaDataMgr() {
        return MetaDataMgrImpl.getInstance();
    }

    @Bean
    public SQLSearchMgr sqlSearchMgr() {
        return SQLSearchMgrImpl.getInstance();
    }

    @Bean
    public PermissionRegistry objectPermissionRegistry() {
        return PermissionRegistryImpl.getInstance();
    }

    @Bean
    public ExtensionMgr extensionMgr() {
        // Here getInstance is called on ExtensionMgr itself rather than on a separate
        // implementation class.
        return ExtensionMgr.getInstance();
    }

    @Bean
    public LocaleMgr localeMgr() {
        return LocaleMgrImpl.getInstance();
    }

    @Bean
    public StoreMgr storeMgr() {
        return StoreMgrImpl.getInstance();
    }

    @Bean
    public CustomerGroupMgr customerGroupMgr() {
        return CustomerGroupMgrImpl.getInstance();
    }

    @Bean
    public SecurityMgrImpl securityMgrImpl() {
        return SecurityMgrImpl.getInstance();
    }

    @Bean
    public UserPreferenceMgr userPreferenceMgr() {
        return UserPreferenceMgrImpl.getInstance();
    }

    @Bean
    public EmailValidator emailValidator() {
        // Unlike the getInstance beans, a fresh EmailValidatorImpl is built here; with default
        // singleton scope Spring invokes this once, so the context still holds a single instance,
        // and the same goes for LocaleHandler, Records and CopyMachine below.
        return new EmailValidatorImpl();
    }

    @Bean
    public LocaleHandler localeHandler() {
        return new LocaleHandler();
    }

    @Bean
    public Records recordFactory() {
        return new Records();
    }

    @Bean
    public CopyMachine copyMachine() {
        return new CopyMachine();
    }

    @Bean
    public UserWorksetMgr userWorksetMgr() {
        return UserWorksetMgrImpl.getInstance();
    }

    // The method is package-private, yet Spring still registers its result, so the PipelineMgr
    // bean is available to the whole context despite the narrower Java visibility.
    @Bean
    PipelineMgr pipelineMgr() {
        return PipelineMgrImpl.getInstance();
    }


    @Bean
    public JobMgr jobMgr() {
        return JobMgrImpl.getInstance();
    }

    @Bean
    public PreferenceMgr preferenceMgr() {
        return PreferenceMgrImpl.getInstance();
    }

    @Bean
    public ACLFactory aclFactory() {
        // The ACL factory is not constructed but resolved through NamingMgr by the persistent type
        // ACL, the same lookup used for the ObjectAttributeScopePO and SchedulePO factories below.
        return NamingMgr.getInstance().lookupFactory(ACL.class);
    }

    @Bean
    public LockMgr lockMgr() {
        return LockMgrImpl.getInstance();
    }

    @Bean
    public PageCacheMgrImpl pageCacheMgr() {
        return PageCacheMgrImpl.getInstance();
    }

    @Bean
    public JDBCQueryMgr jdbcQueryMgr() {
        return JDBCQueryMgrImpl.getInstance();
    }

    @Bean
    public GeoLocationMgr geoLocationMgr() {
        return GeoLocationMgrImpl.getInstance();
    }

    @Bean
    public ObjectAttributeScopePOFactory objectAttributeScopePOFactory() {
        // Same NamingMgr lookup, keyed by ObjectAttributeScopePO and exposed typed as
        // ObjectAttributeScopePOFactory.
        return NamingMgr.getInstance().lookupFactory(ObjectAttributeScopePO.class);
    }

    @Bean
    public SchedulePOFactory schedulePOFactory() {
        return NamingMgr.getInstance().lookupFactory(SchedulePO.class);
    }

    @Bean
    public OrganizationMgr organizationMgr() {
        return OrganizationMgrImpl.getInstance();
    }

    @Bean
    public Features features() {

        // Features receives the full property set from PropertyMgr when the bean is created, so
        // PropertyMgr must already be usable at that point in context startup.
        return new Features(PropertyMgr.getInstance().getProperties());
    }
}
