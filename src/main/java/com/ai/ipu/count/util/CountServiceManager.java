/*
 * Chooses the address of the statistics collection server. When the class loads, the
 * COUNT_SERVICE_URL initializer reads count_service_url from a classpath properties file, then the
 * static block posts to that URL and, if the reply's X_RESULTCODE is "0", stores the strategy
 * number and the server list. A LoadBalanceHelper is built only from a non-empty list, and
 * getServiceAddress asks it for a host using the stored strategy. This setup runs once per class
 * load; when no server list was obtained, the helper stays null and getServiceAddress returns
 * null.
 */
package com.ai.ipu.count.util;

import android.util.Log;

import com.ai.ipu.basic.file.PropertiesHelper;
import com.ai.ipu.mobile.net.balance.LoadBalanceHelper;
import com.ai.ipu.mobile.net.http.UnirestUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

/**
 * 统计服务管理类
 */
public class CountServiceManager {

    /**
     * Declared before COUNT_SERVICE_URL, so it is already set when that initializer and the static
     * block log with it; static initializers run in textual order.
     */
    private static String TAG = CountServiceManager.class.getSimpleName();

    /**
     * Looked up through the class loader's getResourceAsStream, so this names a classpath
     * resource.
     */
    private static final String DEFINE_COUNT_CONFIG = "assets/count-service.properties";
    private static final String KEY_COUNT_SERVICE_URL = "count_service_url";
    /**
     * Keys read from the JSON reply: an int under strategy, and an object under count_servers
     * whose servers entry holds the address list.
     */
    private static final String STRATEGY = "strategy";
    private static final String COUNT_SERVERS = "count_servers";
    private static final String SERVERS = "servers";

    /**
     * 获取统计服务的url
     */
    private static String COUNT_SERVICE_URL = getCountServiceUrl(DEFINE_COUNT_CONFIG);
    
    /**
     * 服务地址列表
     */
    private static List<Map<String, Object>> addresses;
    
    /** 配置负载均衡 */
    private static int strategy;
    
    /**
     * 负载均衡实例
     */
    private static LoadBalanceHelper loadBalance;

    // 静态初始化统计服务地址列表，并构建负载均衡实例
    static {
        try {
            // Runs after COUNT_SERVICE_URL is assigned because that field comes first in the
            // class; exceptions are only logged, so loading the class still succeeds.
            initCountServiceList(COUNT_SERVICE_URL);
        } catch (Exception e) {
            IpuMobileLog.e(TAG, e.getMessage());
        }
        // A missing or empty list leaves loadBalance null, which getServiceAddress treats as no
        // service available.
        if (addresses != null && addresses.size() > 0) {
            loadBalance = new LoadBalanceHelper(addresses);
        }
    }

    /**
     * 获取埋点接收服务地址
     */
    public static InetSocketAddress getServiceAddress() {
        if (loadBalance == null) {
            return null;
        }
        return getServiceAddress(loadBalance, strategy);
    }

    // 负载均衡策略
    private static InetSocketAddress getServiceAddress(LoadBalanceHelper loadBalanceHelper, int strategy) {
        // Maps the stored number to a strategy: 2 is random, 3 is hashcode, and 1 or any other
        // value, such as 5, falls back to polling.
        switch (strategy) {
            case 2:
                return loadBalanceHelper.getHost(LoadBalanceHelper.Strategy.random);
            case 3:
                return loadBalanceHelper.getHost(LoadBalanceHelper.Strategy.hashcode);
            case 1:
            default:
                return loadBalanceHelper.getHost(LoadBalanceHelper.Strategy.polling);
        }
    }

    /**
     * 获取配置中的统计服务的URL
     */
    private static String getCountServiceUrl(String configFile) {
        String url = null;
        InputStream in = null;
        try {
            // 解析配置文件
            in = CountServiceManager.class.getClassLoader().getResourceAsStream(configFile);
            // A missing resource makes this return null, and the static block then posts to a null
            // URL.
            if (in == null) {
                Log.e(TAG, configFile + "配置文件未找到！");
                return url;
            }

            PropertiesHelper propertiesHelper = new PropertiesHelper(in);
            url = propertiesHelper.getProperty(KEY_COUNT_SERVICE_URL);

            if (null == url) {
                Log.e(TAG, "未获取到key=" + KEY_COUNT_SERVICE_URL + "的配置项值！");
                return url;
            }

        } catch (Exception e) {
            // Read or parse errors are only logged; url stays null unless getProperty had already
            // returned a value.
            IpuMobileLog.e(TAG, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    IpuMobileLog.e(TAG, e.getMessage());
                }
            }
        }

        return url;
    }

    /**
     * Posts with null parameters, parses the reply text into a DataMap and, on result code "0",
     * sets strategy (1 when absent) and addresses; any other code is logged and leaves both
     * unchanged.
     */
    private static void initCountServiceList(String url) throws Exception {
        // 请求配置的接口，返回统计服务的配置
        // 参数暂时使用空
        Map<String, String> params = null;

        String info = UnirestUtil.requestByPost(url, params);

        if (info == null) {
            Log.e(TAG, url + "接口请求返回为空！");
            return;
        }

        IData data = new DataMap(info);
        if ("0".equals(data.getString("X_RESULTCODE"))) {
            strategy = data.getInt(STRATEGY, 1); // 指定负载均衡策略
            // 获取统计服务地址列表
            IData countServers = data.getData(COUNT_SERVERS);
            // Only the List part of this cast is checked at runtime; a value that is not a list
            // throws here, and the static block logs it.
            addresses = (List<Map<String, Object>>) countServers.get(SERVERS);
        } else {
            Log.e(TAG, url + "接口请求返回结果异常！");
        }
    }
}
