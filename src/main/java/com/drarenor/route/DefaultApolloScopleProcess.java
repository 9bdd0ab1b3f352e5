/*
 * Keeps an in-memory tenant-to-host map for one product line, loaded from the Apollo namespace
 * named prodName plus "_lr". The constructor registers this object as a change listener and loads
 * once, and each change event reloads the whole namespace. Each property key is a host, and its
 * value is either comma-separated tenant ids or "@default@", which marks the default host. getHost
 * reads the map and falls back to the default host.
 */
package com.drarenor.route;

import com.ctrip.framework.apollo.Config;
import com.ctrip.framework.apollo.ConfigChangeListener;
import com.ctrip.framework.apollo.ConfigService;
import com.ctrip.framework.apollo.model.ConfigChangeEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

/**
 * description : apollo单产品线查询service</br>
 */
public class DefaultApolloScopleProcess implements ApolloScopleProcess, ConfigChangeListener {

    private static final String APOLLO_LOCAL_ROUTE_SUFIX = "lr";

    private static final String DEFAULT_LOCAL_HOST_KEY = "@default@";

    private final String prodName;

    private final Config config;

    /**
     * Concurrent because getHost reads it while update rewrites it from the listener thread.
     */
    private final Map<String, String> routeMapHost = new ConcurrentHashMap<>();

    public DefaultApolloScopleProcess(String prodName) {
        this.prodName = prodName;
        this.config = ConfigService.getConfig(this.prodName + "_" + APOLLO_LOCAL_ROUTE_SUFIX);
        this.config.addChangeListener(this);
        update();
    }

    /**
     * While false, getHost returns null for every key.
     */
    private volatile boolean effective = false;

    private volatile String defaultHost = null;

    /**
     * 取得租戶的路由
     *
     * @param routeKey
     * @return
     */
    @Override
    public String getHost(String routeKey) {
        if (effective) {
            if (StringUtils.isBlank(routeKey)) {
                return defaultHost;
            }
            // Tenants not listed under any host get the default host.
            return routeMapHost.getOrDefault(routeKey, defaultHost);
        } else {
            return null;
        }
    }

    /**
     * apollo配置异动的事件处理
     *
     * @param changeEvent
     */
    @Override
    public void onChange(ConfigChangeEvent changeEvent) {
        update();
    }

    /**
     * 更新内存中的路由数据
     */
    private synchronized void update() {
        AtomicReference<String> newDefaultHost = new AtomicReference<>();
        Map<String, String> addedMap = new HashMap<>();
        Map<String, String> modifyMap = new HashMap<>();
        Set<String> deleteKeys = new HashSet<>();
        Set<String> presentKeys = new HashSet<>();

        // 配置键为host，值为逗号分隔的租户id，或@default@表示默认host
        for (String host : config.getPropertyNames()) {
            // "@default@" makes this key the default host and adds no tenants; if several keys
            // carry it, the one iterated last wins. Other values split on commas with surrounding
            // spaces dropped, so "t1 , t2" gives t1 and t2.
            String[] tenantIds = config.getProperty(host, (value) -> {
                if (DEFAULT_LOCAL_HOST_KEY.equals(value)) {
                    newDefaultHost.set(host);
                    return new String[0];
                }
                return value.split("\\s*,\\s*");
            }, new String[0]);


            for (String tenantId : tenantIds) {
                presentKeys.add(tenantId);
                // Only tenants that are new or have a different host are recorded, so unchanged
                // entries are never rewritten.
                if (!routeMapHost.containsKey(tenantId)) {
                    addedMap.put(tenantId, host);
                } else if (routeMapHost.containsKey(tenantId) && !host.equals(routeMapHost.get(tenantId))) {
                    modifyMap.put(tenantId, host);
                }

            }
        }

        // Tenants that are no longer listed under any host are scheduled for removal.
        for (String originalKey : routeMapHost.keySet()) {
            if (!presentKeys.contains(originalKey)) {
                deleteKeys.add(originalKey);
            }
        }

        // With no properties or no "@default@" entry, routing is switched off, even if tenant
        // mappings exist.
        if (config.getPropertyNames().size() == 0 || StringUtils.isBlank(newDefaultHost.get())) {
            effective = false;
        } else {
            effective = true;
        }

        defaultHost = newDefaultHost.get();

        // Entries are patched one at a time rather than by swapping the map, so a concurrent
        // getHost can see a mix of old and new routes.
        for (Map.Entry<String, String> entry : addedMap.entrySet()) {
            routeMapHost.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : modifyMap.entrySet()) {
            routeMapHost.put(entry.getKey(), entry.getValue());
        }

        for (String deleteKey : deleteKeys) {
            routeMapHost.remove(deleteKey);
        }

    }
}
