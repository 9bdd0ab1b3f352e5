// Stand-in for the Athena ESP SDK's local route SPI, which is not to be had here: only the member
// that this plug-in implements. The real SDK supplies this type; it is kept out of the plug-in's jar.
package com.drarenor.athena.esp.sdk.dap.spi.localroute;

/**
 * A local route plug-in, found by the SDK with {@link java.util.ServiceLoader}.
 */
public interface LocalRouteProcess {

    /**
     * The host that serves a tenant of a product line.
     *
     * @param prodName the product line
     * @param routeKey the tenant id
     * @return the host, or null when there is none
     */
    String getHost(String prodName, String routeKey);
}
