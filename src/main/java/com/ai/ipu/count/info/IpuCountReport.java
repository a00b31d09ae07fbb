/*
 * Builds the text lines that the counting module records for each kind of event. Each report line
 * starts with a numeric ReportType code, the cached log key and the current formatted time, joined
 * by ###, followed by fields specific to that event. getLogKey and getStaticInfo gather identity
 * and device data from AppInfo, DeviceInfo, SimAndNetInfo and LocateInfoUtil, and
 * appendExceptionInfo adds three exception fields to plugin, data, page and operation lines.
 * ReportType also maps each code to a log file name and lists the files in the IpuCount sandbox
 * directory.
 */
package com.ai.ipu.count.info;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.util.LocateInfoUtil;
import com.ai.ipu.count.util.MobileFileUtil;
import com.ai.ipu.count.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class IpuCountReport {
    private static final String TAG = IpuCountReport.class.getName();

    /**
     * Throwing here stops even reflective construction; every member is static.
     */
    private IpuCountReport() {
        throw new IllegalStateException("IpuCountReport class");
    }

    /**
     * Cached log key; stays null until getLogKey first completes without an exception.
     */
    private static String logKey = null;

    /**
     * 上报的数据类型
     */
    public static class ReportType {
        /**
         * These codes are written as the first field of each report line.
         */
        public static final int OPER = 0;
        public static final int PLUGIN = 1;
        public static final int PAGE = 2;
        public static final int DATA = 3;
        public static final int CRASH = 4;
        public static final int DEVICE = 5;
        public static final int CUSTOM = 6;

        public static String[] getLogFiles() throws IOException {
            // File.list returns null when the path is not a directory or cannot be read, so
            // callers must allow for a null array.
            String directionInSandbox = MobileFileUtil.getInstance().getDirectionInSandbox("IpuCount");
            File file = FileUtil.getFile(directionInSandbox);
            return file.list();
        }

        /**
         * 获取当前上报类型所对应的日志的文件名称
         *
         * @param reportType 上报类型
         * @return 日志文件名称
         */
        public static String getReportFileName(int reportType) {
            // CUSTOM and any unknown code fall through to "COUNT_LOG"; for example 4 gives
            // "CRASH_COUNT_LOG" and 6 gives "COUNT_LOG".
            String result = "COUNT_LOG";
            switch (reportType) {
                case OPER:
                    result = "OPERATION_LOG";
                    break;
                case PLUGIN:
                    result = "PLUGIN_COUNT_LOG";
                    break;
                case PAGE:
                    result = "PAGE_COUNT_LOG";
                    break;
                case DATA:
                    result = "DATA_COUNT_LOG";
                    break;
                case CRASH:
                    result = "CRASH_COUNT_LOG";
                    break;
                case DEVICE:
                    result = "DEVICE_COUNT_LOG";
                    break;
                default:
                    break;
            }
            return result;
        }

    }

    /**
     * 获取固定的logkey，用于以后标识日志状况
     *
     * @throws PackageManager.NameNotFoundException
     */
    public static String getLogKey() throws PackageManager.NameNotFoundException {
        // Built once as uuid$$$appName$$$packageName; if getAppName throws, logKey stays null and
        // the next call tries again.
        if (logKey == null) {
            String uuid = DeviceInfo.getInstance().getUUID();
            String packageName = AppInfo.getInstance().getPackageName();
            String appName = AppInfo.getInstance().getAppName();
            logKey = uuid + "$$$" + appName + "$$$" + packageName;
        }
        return logKey;
    }

    public static String getGeneralInfo(String generalInfo) throws PackageManager.NameNotFoundException {
        try {
            // If the encoding is unsupported, the original generalInfo is kept and the line is
            // still built.
            generalInfo = StringUtil.getLimitParams(generalInfo, 3f, 2.5f);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
        }
        // Adds several ###-separated fields on its own: three app fields, the device info, three
        // SIM and network fields and the location.
        String staticInfo = getStaticInfo();
        StringBuilder reportInfo = new StringBuilder();
        // General device reports are tagged with the DEVICE code, 5.
        reportInfo.append(ReportType.DEVICE).append("###");
        reportInfo.append(getLogKey()).append("###");
        reportInfo.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
        reportInfo.append(staticInfo).append("###");
        // A null generalInfo leaves off both the field and its trailing separator, so the line ends
        // after the static info.
        if (generalInfo != null)
            reportInfo.append(generalInfo).append("###");

        return reportInfo.toString();
    }

    /**
     * 获取插件使用时长信息
     *
     * @throws PackageManager.NameNotFoundException
     */
    public static String getPluginInfo(long startTime, float duration, String pluginAction, int status, Exception exception) throws PackageManager.NameNotFoundException {
        // Layout: 1, key, now, start, duration, action, placeholder, status, then the three
        // exception fields, each followed by ###.
        StringBuilder reportInfo = new StringBuilder();
        reportInfo.append(ReportType.PLUGIN).append("###");
        reportInfo.append(getLogKey()).append("###");
        reportInfo.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
        reportInfo.append(IpuCount.formatTime(startTime)).append("###");
        reportInfo.append(duration).append("###");
        reportInfo.append(pluginAction).append("###");
        // The fixed placeholder fills the slot that data and page lines use for params.
        reportInfo.append("无").append("###");
        reportInfo.append(status).append("###");
        appendExceptionInfo(reportInfo, exception);

        return reportInfo.toString();
    }

    /**
     * 获取服务请求信息
     *
     * @throws PackageManager.NameNotFoundException
     */
    public static String gettDataRequestInfo(long startTime, float duration, String dataAction, String params, int status, Exception exception) throws PackageManager.NameNotFoundException {
        StringBuilder reportInfo = new StringBuilder();
        reportInfo.append(ReportType.DATA).append("###");
        reportInfo.append(getLogKey()).append("###");
        reportInfo.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
        reportInfo.append(IpuCount.formatTime(startTime)).append("###");
        reportInfo.append(duration).append("###");
        reportInfo.append(dataAction).append("###");
        // A null params is appended as the text "null", as StringBuilder does for null strings.
        reportInfo.append(params).append("###");
        reportInfo.append("无").append("###");
        reportInfo.append(status).append("###");
        appendExceptionInfo(reportInfo, exception);
        return reportInfo.toString();
    }

    public static String getPageInfo(long startTime, float duration, String pageAction, String params, String openType, int status, Exception exception) throws PackageManager.NameNotFoundException {
        // Null or empty openType becomes "" so its slot stays empty instead of holding "null".
        openType = TextUtils.isEmpty(openType) ? "" : openType;
        StringBuilder reportInfo = new StringBuilder();
        reportInfo.append(ReportType.PAGE).append("###");
        reportInfo.append(getLogKey()).append("###");
        reportInfo.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
        reportInfo.append(IpuCount.formatTime(startTime)).append("###");
        reportInfo.append(duration).append("###");
        reportInfo.append(pageAction).append("###");
        reportInfo.append(params).append("###");
        reportInfo.append(openType).append("###");
        reportInfo.append(status).append("###");
        appendExceptionInfo(reportInfo, exception);
        return reportInfo.toString();
    }

    public static String getCrashInfo(Throwable ex, String crashData) throws PackageManager.NameNotFoundException {

        StringBuilder reportInfo = new StringBuilder();
        reportInfo.append(ReportType.CRASH).append("###");
        reportInfo.append(getLogKey()).append("###");
        reportInfo.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
        // The device crash data comes before the exception details.
        reportInfo.append(DeviceInfo.getInstance().getCrashData()).append("###");
        // With a null ex, each of the four detail fields is written as the text "null".
        String crashClass = ex == null ? null : ex.getClass().toString();
        // Uses the first stack frame, the point where the throwable was thrown.
        String crashStackTrace = ex == null ? null : ex.getStackTrace()[0].getClassName();
        String crashMethodName = ex == null ? null : ex.getStackTrace()[0].getMethodName();
        String crashMessage = ex == null ? null : ex.getMessage();
        reportInfo.append(crashClass).append("###");
        reportInfo.append(crashStackTrace).append("###");
        reportInfo.append(crashMethodName).append("###");
        reportInfo.append(crashMessage).append("###");
        // crashData closes the line with no trailing separator; the crash handler passes either
        // the full stack trace text or "crashInfo".
        reportInfo.append(crashData);
        return reportInfo.toString();
    }

    /**
     * 获取手动操作信息
     *
     * @param operType
     * @param operFunName
     * @param operResult
     * @throws PackageManager.NameNotFoundException
     */
    public static String getOperInfo(String operType, String operFunName, int operResult, Exception exception) throws PackageManager.NameNotFoundException {
        StringBuilder reportInfo = new StringBuilder();
        reportInfo.append(ReportType.OPER).append("###");
        reportInfo.append(getLogKey()).append("###");
        reportInfo.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
        reportInfo.append(operType).append("###");
        reportInfo.append(operFunName).append("###");
        reportInfo.append(operResult).append("###");
        // Here the exception fields come before two placeholder fields, unlike the other builders,
        // where they end the line.
        appendExceptionInfo(reportInfo, exception);
        reportInfo.append("无").append("###");
        reportInfo.append("无").append("###");
        return reportInfo.toString();
    }

    public static String getCustomInfo(String logInfo) throws PackageManager.NameNotFoundException {
        StringBuilder reportInfo = new StringBuilder();
        reportInfo.append(ReportType.CUSTOM).append("###");
        reportInfo.append(getLogKey()).append("###");
        reportInfo.append(IpuCount.formatTime(IpuCount.currentTime())).append("###");
        // logInfo is appended raw, with no trailing separator, so its contents decide the
        // remaining fields.
        reportInfo.append(logInfo);
        return reportInfo.toString();
    }

    /**
     * 获取手机基本情况：由App、设备、SIM与网络、定位信息组成
     *
     * @throws PackageManager.NameNotFoundException
     */
    public static String getStaticInfo() throws PackageManager.NameNotFoundException {
        // The parts are joined in a fixed order, with location last and no trailing separator.
        String appInfo = AppInfo.getInstance().getAppInfo();
        String deviceInfo = DeviceInfo.getInstance().getDeviceInfo();
        String simandnetInfo = SimAndNetInfo.getInstance().getSimAndNetInfo();
        String locateInfo = LocateInfoUtil.getInstance().getLocationInfo();

        StringBuilder builder = new StringBuilder();
        builder.append(appInfo).append("###");
        builder.append(deviceInfo).append("###");
        builder.append(simandnetInfo).append("###");
        builder.append(locateInfo);

        return builder.toString();
    }

    /**
     * A null exception writes "null" three times, so every line keeps the same number of fields;
     * the same builder is returned.
     */
    private static StringBuilder appendExceptionInfo(StringBuilder sb, Exception exception) {
        String exceptionName = null, exceptionClass = null, exceptionMethod = null;
        if (null != exception) {
            exceptionName = exception.getClass().getName();
            StackTraceElement stackTraceElement = exception.getStackTrace()[0];
            exceptionClass = stackTraceElement.getClassName();
            exceptionMethod = stackTraceElement.getMethodName();
        }
        sb.append(exceptionName).append("###");
        sb.append(exceptionClass).append("###");
        sb.append(exceptionMethod).append("###");
        return sb;
    }

}
