/*
 * Checks that ProxyMethodInterceptor, added as advice to a Spring ProxyFactory, sends only the
 * methods matching its comma-separated ant patterns over class and method name to the configured
 * interceptor, and lets the rest run directly.
 */
package com.calvatro.util.aop;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;

class ProxyMethodInterceptorTest {

    public interface Svc {
        String getName();

        String find();
    }

    public static class SvcImpl implements Svc {
        public String getName() {
            return "name";
        }

        public String find() {
            return "find";
        }
    }

    /**
     * Sets the pattern and the interceptor before afterPropertiesSet, which is where a missing
     * interceptor is rejected.
     */
    private Svc proxy(String pattern) throws Exception {
        ProxyMethodInterceptor pmi = new ProxyMethodInterceptor();
        pmi.setIncludeAntPattern(pattern);
        pmi.setProxyInterceptor(inv -> "routed:" + inv.proceed());
        pmi.afterPropertiesSet();
        ProxyFactory pf = new ProxyFactory(new SvcImpl());
        pf.addAdvice(pmi);
        return (Svc) pf.getProxy();
    }

    @Test
    void routesMatchingMethodsOnly() throws Exception {
        Svc svc = proxy("com.calvatro.util.aop.*SvcImpl.get*");
        assertEquals("routed:name", svc.getName());
        assertEquals("find", svc.find());
    }

    @Test
    void patternsAreSplitTrimmedAndMatchRuntimeClass() throws Exception {
        // Spaces around each pattern are trimmed; x.Other.* matches nothing, while the second
        // pattern routes find on the runtime class SvcImpl.
        Svc svc = proxy(" x.Other.*,  *SvcImpl.find ");
        assertEquals("routed:find", svc.find());
        assertEquals("name", svc.getName());
        // the interface name is not what is matched
        assertEquals("name", proxy("*$Svc.get*").getName());
        // A null pattern routes no methods.
        assertEquals("name", proxy(null).getName());
    }

    @Test
    void delegateIsRequired() {
        ProxyMethodInterceptor pmi = new ProxyMethodInterceptor();
        pmi.setIncludeAntPattern("*");
        // Without an interceptor, afterPropertiesSet rejects the setup with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, pmi::afterPropertiesSet);
    }
}
