/*
 * Hands out a daily serial number for offline statistics records and saves the counter so it
 * survives restarts. The constructor loads saved state, first from SharedPreferences and otherwise
 * from serialnum.txt on the SD card path, and starts at 0 with the current time when neither
 * exists. getSerialNum returns the counter and then increments it, resetting to 0 when the stored
 * start date is not today. setData saves to both stores only when the counter is a multiple of
 * 100, while setDataExitApp saves every time. getNum and getDate reload the saved state and
 * overwrite the in-memory values.
 */
package com.ai.ipu.count.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @function 获取离线数据统计流水
 */
public class SerialNumProducer {

    private static final String TAG = SerialNumProducer.class.getName();

    /**
     * The next number getSerialNum will return.
     */
    private int serialNum;// 序列号

    /**
     * Epoch milliseconds when the current day's numbering started; DateUtils.isToday checks it to
     * decide whether to reset.
     */
    private long serialDate;// 产生序列号时期

    private Context context;

    /**
     * Created on the first getInstance call without synchronization; only the Context passed on
     * that call is kept, and later arguments are ignored.
     */
    private static SerialNumProducer instance;

    /**
     * Loads saved state at once, so a new instance resumes the stored counter and date.
     */
    public SerialNumProducer(Context context) {
        this.context = context;
        getData();
    }

    public static SerialNumProducer getInstance(Context context) throws Exception {
        if (null == instance) {
            instance = new SerialNumProducer(context);
        }

        return instance;
    }

    private String SP_SERIAL_NAME = "sp_serialnum";

    private String KEY_NUM = "key_num";

    private String KEY_Date = "key_date";

    /**
     * SharedPreferences key holding the whole state as one DataMap string; the file holds the same
     * string.
     */
    private String KEY_DATA_String = "dataString";

    /**
     * 存储离线数据+写入文件
     *
     * @throws Exception
     */
    public void setData() throws Exception {
        String format = "yyyy-MM-dd HH:mm:ss";
        Log.i(TAG, "执行存离线数据+serialNum>>" + serialNum + ";serialDate>>" + new SimpleDateFormat(format).format(new Date(serialDate)));
        // 100个序列号存储一次
        if ((serialNum % 100) == 0) {
            IData data = new DataMap();
            data.put(KEY_NUM, serialNum);
            data.put(KEY_Date, serialDate);

            // 写入SP中
            SharedPreferences sp = context.getSharedPreferences(SP_SERIAL_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor et = sp.edit();
            et.putString(KEY_DATA_String, data.toString());
            // apply writes the preferences asynchronously; the file write below happens during
            // this call.
            et.apply();

            // 写入文件中
            String filePath = AppInfoUtil.getSdcardPath() + "/ipucount/serialnum.txt";
            File file = new File(filePath);
            // 判断文件是否存在
            if (!file.exists()) {
                FileUtil.getFile(filePath);
            }
            FileUtil.writeFile(data.toString(), filePath);
        }
    }

    /**
     * 退出app时存数据
     *
     * @throws Exception
     */
    public void setDataExitApp() throws Exception {
        // Unlike setData, saves whatever the counter is, so the exact position reached is kept
        // when the app exits.
        IData data = new DataMap();
        data.put(KEY_NUM, serialNum);
        data.put(KEY_Date, serialDate);

        // 写入SP中
        SharedPreferences sp = context.getSharedPreferences(SP_SERIAL_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putString(KEY_DATA_String, data.toString());
        et.apply();

        // 写入文件中
        String filePath = AppInfoUtil.getSdcardPath() + "/ipucount/serialnum.txt";
        File file = new File(filePath);
        // 判断文件是否存在
        if (!file.exists()) {
            FileUtil.getFile(filePath);
        }
        FileUtil.writeFile(data.toString(), filePath);
    }

    /**
     * 取离线平台数据
     *
     * @return
     */
    private IData getData() {
        // 优先从SP中取
        SharedPreferences sp = context.getSharedPreferences(SP_SERIAL_NAME, Context.MODE_PRIVATE);
        // Preferences take priority; the file is read only when they hold no string or an empty
        // one.
        String dataString = sp.getString(KEY_DATA_String, null);
        BufferedReader reader = null;

        if (TextUtils.isEmpty(dataString)) {
            // SP中取不到，从文件中取
            String filePath = AppInfoUtil.getSdcardPath() + "/ipucount/serialnum.txt";

            File file = new File(filePath);

            // With no saved state anywhere, numbering starts at 0 dated now, and null is returned
            // because nothing was parsed.
            if (!file.exists()) {
                serialNum = 0;
                serialDate = System.currentTimeMillis();
            } else {
                try {
                    file = FileUtil.getFile(filePath);
                    StringBuilder sb = new StringBuilder();
                    reader = new BufferedReader(new FileReader(file));
                    String line = null;
                    // Lines are joined without separators, rebuilding the saved DataMap string as
                    // one piece.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    dataString = sb.toString();
                } catch (Exception e) {
                    // A read failure is only logged and the fields keep their old values; in the
                    // constructor that leaves serialNum 0 and serialDate 0, which getSerialNum
                    // treats as not today and resets.
                    Log.e(TAG, "统计获取离线流水error:" + e.getMessage());
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                            reader = null;
                        } catch (IOException e) {
                            Log.e(TAG, "统计获取离线流水文件流error:" + e.getMessage());
                        }
                    }
                }
            }
        }

        // 得到IData对象
        IData data = null;
        // Uses the basic library's StringUtil, not this package's class of the same name; only a
        // non-empty string is parsed and copied into both fields.
        if (!com.ai.ipu.basic.string.StringUtil.isEmpty(dataString)) {
            data = new DataMap(dataString);
            serialNum = data.getInt(KEY_NUM);
            serialDate = data.getLong(KEY_Date);
            Log.i(TAG, "执行取离线数据+serialNum>>" + serialNum + ";serialDate>>" + new SimpleDateFormat().format(new Date(serialDate)));
        }
        return data;

    }

    /**
     * 是否是当日产生的序列号，当日产生的则继续使用，若不是当日产生的，从0开始
     *
     * @return
     * @throws Exception
     */
    public int getSerialNum() throws Exception {
        // A start date that is not today resets the counter: state saved yesterday at 57 gives 0
        // today, and setData then saves it because 0 % 100 == 0.
        if (!DateUtils.isToday(serialDate)) {
            serialNum = 0;
            serialDate = System.currentTimeMillis();

            setData();
        }

        // Post-increment returns the current value and keeps the next one, so each day's numbers
        // start at 0.
        return serialNum++;
    }

    public long getSerialDate() {
        return serialDate;
    }

    /**
     * Rereads saved state and overwrites serialNum, so numbers handed out since the last save are
     * dropped from memory.
     */
    public int getNum() throws IOException {
        // 取离线平台数据
        IData data = getData();

        // With no stored data, getData has already started numbering at 0 today.
        if (data != null) {
            serialNum = data.getInt(KEY_NUM);
        }

        return serialNum;
    }

    /**
     * Same reload as getNum but returns the start date, parsing the stored state again.
     */
    public long getDate() throws IOException {
        // 取离线平台数据
        IData data = getData();

        if (data != null) {
            serialDate = data.getLong(KEY_Date);
        }

        return serialDate;
    }
}
