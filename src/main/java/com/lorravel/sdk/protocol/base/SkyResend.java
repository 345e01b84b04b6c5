/*
 * Replays requests stored in DBStore, one row per call to send. The row in flight lives in static
 * fields shared with its callbacks, and isSending keeps a second row from starting until the
 * current one answers. A non-empty reply deletes the row; an exception raises its retry count and
 * has DBStore purge by the deleteMaxFaileTimes limit; an empty reply leaves the row as is. Nothing
 * loops here: the next row goes out only when send is called again, as SkyRequest does after each
 * completed request.
 */
package com.lorravel.sdk.protocol.base;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.db.DBStore;
import com.lorravel.sdk.db.DbRow;
import com.lorravel.sdk.http.HttpCallBackListener;
import com.lorravel.sdk.http.HttpDataRequest;
import com.lorravel.sdk.util.GLog;
import com.lorravel.sdk.util.SkyUiUtils;

public class SkyResend {

    /**
     * Set when the class is first loaded, so SkyGameSDK.context must already be set by then.
     */
    static DBStore dBStore = DBStore.getInstance(SkyGameSDK.context);

    /**
     * Cleared only inside the callbacks, so if HttpDataRequest never calls back, no later send
     * starts another row.
     */
    static boolean isSending = false;

    // 记录最大的丢包重发次数
    static int deleteMaxFaileTimes = 3;

    static DbRow dbRow;

    static String url;
    static String command;
    static String requestJsonStr;

    static String RC4_KEY = "RC4_KEY_PLACEHOLDER";

    /**
     * 补传方法
     */
    public static void send() {

        // 没有在发送，并且需要补传的条数大于0
        if (isSending == false && dBStore.getRecordCound() > 0) {

            // 是否有网络
            if (SkyUiUtils.isNetworkConnected(SkyGameSDK.context)) {

                isSending = true;

                // The callbacks read this static row after send returns; isSending stays true
                // until then, so it still refers to the row that was sent.
                dbRow = dBStore.getNextData();

                url = dbRow.getURL();
                command = dbRow.getCOMMAND();
                requestJsonStr = dbRow.getCOMMANDDATA();

                GLog.d("正在补传... ");
                GLog.d("正在补传的报文是 " + requestJsonStr);

                new HttpDataRequest(SkyGameSDK.context, url, requestJsonStr, new HttpCallBackListener() {
                    @Override
                    public void onException(String s) {

                        GLog.d("补传失败,错误信息是：" + s);

                        // The retry count is raised before the purge so this failure counts toward
                        // the limit of 3.
                        dBStore.updateRetryTimes(dbRow);

                        // 删除错误次数过多的记录
                        dBStore.deleteFaileToManyDatas(deleteMaxFaileTimes);

                        isSending = false;
                    }

                    @Override
                    public void onCompleted(String data) {

                        // An empty reply keeps the row and does not raise its retry count.
                        if (data != null && data.equals("") == false) {

                            // 请求成功，删除数据
                            GLog.d("补传完毕，返回信自是：" + data);
                            dBStore.deleteOne(dbRow.getID());
                        } else {

                            GLog.d("补传失败，收到的返回信自是空");
                        }

                        isSending = false;
                    }
                }, RC4_KEY);
            }
        }
    }
}
