/*
 * Hands a call to a delegate interceptor only when its runtime class and method name matches one
 * of a comma-separated list of Ant patterns; other calls proceed untouched. afterPropertiesSet
 * must run after the properties are set, because it builds the include list that invoke reads.
 */
package com.calvatro.util.aop;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.Assert;
import org.springframework.util.PathMatcher;
import org.springframework.util.StringUtils;

public class ProxyMethodInterceptor implements MethodInterceptor, InitializingBean {
    private static Logger logger = LoggerFactory.getLogger(ProxyMethodInterceptor.class);
    private String includeAntPattern;
    private MethodInterceptor proxyInterceptor;


    private PathMatcher pathMatcher = new AntPathMatcher();
    /**
     * Stays empty until afterPropertiesSet runs, so before that, or with a blank pattern, no call
     * is delegated.
     */
    private String[] includes= new String[0];

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(proxyInterceptor, "Property 'proxyInterceptor' is required");
        if(StringUtils.hasText(includeAntPattern)){
            // " a.*.get* , *.save " becomes ["a.*.get*", "*.save"]; split drops trailing empty
            // items.
            String[] items = includeAntPattern.trim().split("[,]");
            includes = new String[items.length];
            int idx = 0;
            for(String item:items){
                includes[idx++] = item.trim();
            }
        }
    }

    @Override
    public Object invoke(MethodInvocation invocation)  throws Throwable {
        // Uses the runtime class, not the interface, e.g.
        // "com.calvatro.x.UserServiceImpl.getUser". AntPathMatcher splits on "/" by default, so
        // "*" here also spans dots.
        final String name = invocation.getThis().getClass().getName() + "." + invocation.getMethod().getName();
        for (String include : includes) {
            if (pathMatcher.match(include, name)) {
                logger.debug("matched : {} : {}", include, name);
                // The first matching pattern passes the whole invocation to proxyInterceptor;
                // proceed is not called here on that path, so the delegate controls whether the
                // target runs.
                return this.proxyInterceptor.invoke(invocation);
            }
        }
        return invocation.proceed();
    }

    public String getIncludeAntPattern() {
        return includeAntPattern;
    }

    /**
     * Takes effect only when afterPropertiesSet runs again.
     */
    public void setIncludeAntPattern(String includeAntPattern) {
        this.includeAntPattern = includeAntPattern;
    }

    public MethodInterceptor getProxyInterceptor() {
        return proxyInterceptor;
    }

    public void setProxyInterceptor(MethodInterceptor proxyInterceptor) {
        this.proxyInterceptor = proxyInterceptor;
    }
}
