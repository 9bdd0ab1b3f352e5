package com.drarenor.route;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ctrip.framework.apollo.mockserver.ApolloTestingServer;
import com.drarenor.athena.esp.sdk.dap.spi.localroute.LocalRouteProcess;

import java.util.Objects;
import java.util.ServiceLoader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the plug-in as the SDK loads it, against the Apollo config service stand-in; each case has
 * its own product line, since the routes of a product line are kept for the life of the class.
 */
class ApolloLocalRouteProcessTest {

    private static final ApolloTestingServer server = new ApolloTestingServer();

    private static LocalRouteProcess process;

    @BeforeAll
    static void start() throws Exception {
        server.start();
        process = ServiceLoader.load(LocalRouteProcess.class).iterator().next();
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void routesTenantToItsHost() {
        assertEquals("hostA", process.getHost("lookup", "t2"));
    }

    @Test
    void followsChangesOfTheNamespace() throws InterruptedException {
        assertEquals("hostA", process.getHost("live", "t1"));
        server.deleteProperty("live_lr", "hostA");
        server.addOrModifyProperty("live_lr", "hostB", "t1,t2");
        awaitHost("hostB", "live", "t1");
        server.deleteProperty("live_lr", "hostB");
        awaitHost("hostZ", "live", "t1");
        server.deleteProperty("live_lr", "hostZ");
        awaitHost(null, "live", "t1");
    }

    @Test
    void blankProdNameGetsNull() {
        assertNull(process.getHost(" ", "t1"));
    }

    @Test
    void blankOrUnknownTenantGetsDefaultHost() {
        assertEquals("hostZ", process.getHost("lookup", ""));
        assertEquals("hostZ", process.getHost("lookup", "t9"));
    }

    @Test
    void noDefaultHostGetsNullForEveryTenant() {
        assertNull(process.getHost("nodefault", "t1"));
    }

    /**
     * Polls for a change to arrive, for five seconds at most.
     */
    private static void awaitHost(String expected, String prodName, String routeKey) throws InterruptedException {
        for (int i = 0; i < 50 && !Objects.equals(expected, process.getHost(prodName, routeKey)); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, process.getHost(prodName, routeKey));
    }
}
