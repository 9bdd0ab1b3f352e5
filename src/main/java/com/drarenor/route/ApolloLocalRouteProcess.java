/*
 * Resolves the host for a product line and route key by lazily creating one
 * DefaultApolloScopleProcess per product name, caching it in a shared static concurrent map and
 * delegating the lookup to it; a blank product name yields null.
 */
package com.drarenor.route;

import com.drarenor.athena.esp.sdk.dap.spi.localroute.LocalRouteProcess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class ApolloLocalRouteProcess implements LocalRouteProcess {


    static final Map<String, ApolloScopleProcess> apolloNameSpaceMap = new ConcurrentHashMap<>();

    /**
     * 透由不同的产品线查询不同的路由信息
     *
     * @param prodName
     * @param routeKey
     * @return
     */
    @Override
    public String getHost(String prodName, String routeKey) {
        if (StringUtils.isBlank(prodName)) {
            return null;
        }
        if (!apolloNameSpaceMap.containsKey(prodName)) {
            // computeIfAbsent is atomic on ConcurrentHashMap, so threads racing past the
            // containsKey check still share a single instance.
            apolloNameSpaceMap.computeIfAbsent(prodName, DefaultApolloScopleProcess::new);
        }
        ApolloScopleProcess apolloScopleProcess = apolloNameSpaceMap.get(prodName);
        return apolloScopleProcess.getHost(routeKey);
    }


}
