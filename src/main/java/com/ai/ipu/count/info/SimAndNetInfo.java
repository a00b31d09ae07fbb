/*
 * Reads SIM, carrier and network details from the system TelephonyManager and the network type
 * from NetInfoUtil. It joins network type, network operator name and SIM operator name into one
 * ###-separated string for reports. One lazily created instance is shared, and getInstance
 * refreshes its context from IpuCount.getContext() and fetches the TelephonyManager on every call,
 * so the getters work only on an instance obtained through getInstance.
 */
package com.ai.ipu.count.info;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.mobile.net.NetInfoUtil;

public class SimAndNetInfo {

    private Context context;
    private TelephonyManager telmanager;

    private SimAndNetInfo() {
    }

    private static class SimInfoInstance {
        private static SimAndNetInfo instance = new SimAndNetInfo();
    }

    public static SimAndNetInfo getInstance() {
        SimAndNetInfo instance = SimInfoInstance.instance;
        instance.context = IpuCount.getContext();
        // The manager is fetched again on every call, so it always belongs to the current context.
        instance.telmanager = (TelephonyManager) instance.context.getSystemService(Context.TELEPHONY_SERVICE);
        return instance;
    }

    /**
     * 获取SIM卡的IMSI
     */
    public String getImsi() {
        return telmanager.getSubscriberId();
    }

    /**
     * 获取设备的手机号码
     */
    public String getTel() {
        // "无" stands in for a missing number, so callers never get null here.
        return (telmanager.getLine1Number() != null ? telmanager.getLine1Number() : "无");
    }

    /**
     * 获取SIM运营商编号
     */
    public String getSimOperator() {
        return telmanager.getSimOperator();
    }

    /**
     * 获取SIM运营商名
     */
    public String getSimOperatorName() {
        return telmanager.getSimOperatorName();
    }

    /**
     * 获取网络运营商编号
     */
    public String getNetWorkOperator() {
        return telmanager.getNetworkOperator();
    }

    /**
     * 获取网络运营商名
     */
    public String getNetWorkOperatorName() {
        return telmanager.getNetworkOperatorName();
    }

    /**
     * 获取运营商信息
     */
    public String getOpetatorInfo() {
        // Maps fixed IMSI prefixes to carrier names; 46000 and 46002 share one name, and a null
        // IMSI or any other prefix gives the fallback text.
        String imsi = telmanager.getSubscriberId();
        if (imsi == null) {
            return "无法查询运营商信息";
        }
        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
            return "中国移动";
        }
        if (imsi.startsWith("46001")) {
            return "中国联通";
        }
        if (imsi.startsWith("46003")) {
            return "中国电信";
        }
        return "无法查询运营商信息";
    }

    public String getNetType() {
        // Returns the name of the type object reported by NetInfoUtil for the current context.
        return NetInfoUtil.getNetType(context).getType().toString();
    }

    /**
     * 获取网络类型，网络运营商名称，SIM卡运营商名称
     */
    public String getSimAndNetInfo() {
        // Produces three fields in this order, which fill three consecutive slots of
        // IpuCountReport.getStaticInfo.
        StringBuilder builder = new StringBuilder();
        builder.append(getNetType()).append("###");
        builder.append(getNetWorkOperatorName()).append("###");
        builder.append(getSimOperatorName());
        return builder.toString();
    }

}
