package com.drarenor.route;

/**
 * description : apollo单产品线路由查询</br>
 */
public interface ApolloScopleProcess {

    /**
     * 取得该产品线下的路由信息
     *
     * @param routeKey
     * @return
     */
    String getHost(String routeKey);
}
