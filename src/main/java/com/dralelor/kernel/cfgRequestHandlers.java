package com.dralelor.kernel;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeMgr;
import com.dralelor.beehive.core.internal.acexp.AnalyticsRequestHandler;
import com.dralelor.beehive.core.internal.request.EffectiveContextHttpParameterAdapter;
import com.dralelor.beehive.core.internal.sourcecode.LoggingTracker;
import com.dralelor.beehive.core.internal.sourcecode.SourceCodeGroupPO;
import com.dralelor.beehive.core.internal.sourcecode.SourceCodeGroupPOFactory;
import com.dralelor.beehive.core.internal.sourcecode.SourceCodePreferencesMgr;
import com.dralelor.beehive.core.internal.sourcecode.SourceCodeSpecificationPO;
import com.dralelor.beehive.core.internal.sourcecode.SourceCodeSpecificationPOFactory;
import com.dralelor.beehive.core.web.sourcecode.SourceCodeRequestHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration of the "server" app's storefront request helpers, under the bean IDs their
 * classes declare (BEAN_ID) and the request handler servlet and page marker look up: the source
 * code manager and request handler, the effective context parameter adapter and the analytics
 * request handler. The source code repositories are the ORM factories registered with the naming
 * manager.
 */
@Configuration
public class cfgRequestHandlers
{
    /**
     * @return the source code manager on the registered source code factories, with a tracker
     *         that logs the outcome of each code
     */
    @Bean(name = SourceCodeMgr.BEAN_ID)
    public SourceCodeMgr sourceCodeManager()
    {
        SourceCodeMgr manager = new SourceCodeMgr();
        // The factories are looked up by class and cast. A factory of another type throws
        // ClassCastException when this bean is made.
        manager.setSourceCodeGroupRepository(
                        (SourceCodeGroupPOFactory) NamingMgr.getInstance().lookupFactory(SourceCodeGroupPO.class));
        manager.setSourceCodeSpecificationRepository(
                        (SourceCodeSpecificationPOFactory) NamingMgr.getInstance().lookupFactory(SourceCodeSpecificationPO.class));
        // A new tracker for each manager.
        manager.setSourceCodeTracker(new LoggingTracker());
        return manager;
    }

    /**
     * @return the handler of source codes in requests
     */
    @Bean(name = SourceCodeRequestHandler.BEAN_ID)
    public SourceCodeRequestHandler sourceCodeRequestHandler()
    {
        SourceCodeRequestHandler handler = new SourceCodeRequestHandler();
        // The preferences provider is a plain object owned by this handler, not a bean.
        handler.setSourceCodePreferencesProvider(new SourceCodePreferencesMgr());
        // In a @Configuration class Spring answers this call with the singleton bean, so the
        // handler shares the manager registered under its bean ID rather than getting a second
        // one.
        handler.setSourceCodeManager(sourceCodeManager());
        return handler;
    }

    /**
     * @return the reader of the effective context parameters of requests
     */
    @Bean(name = EffectiveContextHttpParameterAdapter.BEAN_ID)
    public EffectiveContextHttpParameterAdapter effectiveContextHttpParameterAdapter()
    {
        EffectiveContextHttpParameterAdapter adapter = new EffectiveContextHttpParameterAdapter();
        // Also answered by Spring with the singleton handler bean, not with a new handler.
        adapter.setSourceCodeRequestHandler(sourceCodeRequestHandler());
        return adapter;
    }

    /**
     * @return the handler of the analytics cookies of requests
     */
    @Bean(name = AnalyticsRequestHandler.BEAN_ID)
    public AnalyticsRequestHandler analyticsRequestHandler()
    {
        return new AnalyticsRequestHandler();
    }
}
