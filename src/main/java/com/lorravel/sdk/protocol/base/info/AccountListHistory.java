/*
 * Keeps past accounts in SharedPreferences. Each AccountHistoryInfo becomes comma text, is
 * RC4-encrypted and stored in a map keyed by the save time in milliseconds; the whole map is
 * Java-serialized, hex-encoded and written under one preference key. The static map loads on first
 * use and then stays in memory, so later calls work on the cached copy without rereading storage.
 * save and delete share one path; getList decrypts every entry and returns them newest first.
 */
package com.lorravel.sdk.protocol.base.info;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.rc4.RC4;
import com.lorravel.sdk.util.GLog;
import com.lorravel.sdk.util.SkyUiUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountListHistory {

    public static final String SharedPreferencesKEY = "accountlist";

    public static final String FILENAME = SkyUiUtils.SharedPreferences_skyline_accountlist;

    // 保存时间戳到加密账号信息的映射
    static Map<String, String> map = null;

    // 账号信息加密用的RC4密钥
    static String RC4_Key = "ACCOUNT_LIST_RC4_KEY_PLACEHOLDER";

    /**
     * Saving an account that is already listed moves it to the newest position under a fresh
     * timestamp key.
     */
    public static void save(AccountHistoryInfo accountHistoryInfo) {
        saveordelete(accountHistoryInfo,false);
    }

    /**
     * 保存或删除一条账号记录，已存在的同名同类型账号先被移除
     * @param accountHistoryInfo
     * @param isDelete
     */
    private static void saveordelete(AccountHistoryInfo accountHistoryInfo, boolean isDelete) {
        try {
            String enaAcountName = RC4.encry_RC4_string(accountHistoryInfo.toString().getBytes(), RC4_Key);

            // If nothing is stored or it cannot be read, an empty map is started, and the write
            // below replaces whatever was stored with it.
            if (map == null) {
                map = read();
                if(map == null){
                    map = new HashMap<String, String>();
                }
            }

            if(map!= null){
                Iterator<String> keys = map.keySet().iterator();
                boolean isHave = false;
                String key = null;
                AccountHistoryInfo itemAHInfo = new AccountHistoryInfo();
                while(keys.hasNext()) {
                    key = keys.next();
                    String value = RC4.decry_RC4(map.get(key), RC4_Key);
                    itemAHInfo.toObj(value);
                    // Password and the other fields play no part in the match, and at most one
                    // entry is removed because the loop stops at the first hit.
                    if (itemAHInfo.getAccountName().equals(accountHistoryInfo.getAccountName())
                            && itemAHInfo.getAccounttype() == accountHistoryInfo.getAccounttype()) {
                        isHave = true;
                        break;
                    }
                }
                if (isHave) {
                    GLog.d(accountHistoryInfo.getAccountName() + " 已经存在！");
                    // key still holds the matched entry since the loop broke right after finding
                    // it; removing after the loop avoids changing the map while its key iterator
                    // is live.
                    map.remove(key);
                }
            }

            if(!isDelete){
                map.put( "" + System.currentTimeMillis(), enaAcountName);
            }

            SharedPreferences.Editor sharedata = SkyGameSDK.context.getSharedPreferences(FILENAME, 0).edit();
            // 将map序列化
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(map);

            String bytesToHexString = bytesToHexString(bos.toByteArray());

            sharedata.putString(SharedPreferencesKEY, bytesToHexString);
            // The whole map, every encrypted entry included, is rewritten on each save or delete;
            // commit writes synchronously on the calling thread.
            sharedata.commit();

            GLog.d("保存obj成功");
        } catch (IOException e) {
            // On IOException the in-memory map keeps the change even though storage was not
            // updated.
            e.printStackTrace();
            GLog.d("保存obj失败");
        }
    }

    /**
     * Only removes a matching entry; if none matches, the unchanged map is still rewritten.
     */
    public static void delete(AccountHistoryInfo accountHistoryInfo) {
        saveordelete(accountHistoryInfo,true);
    }

    /**
     * 按保存时间倒序返回账号记录
     *
     * @return
     */
    public static List getList() {
        List<AccountHistoryInfo> list = new ArrayList<AccountHistoryInfo>();
        if (map == null) {
            map = read();
        }

        if(map!= null) {
            List<Map.Entry<String, String>> infoIds =
                    new ArrayList<Map.Entry<String, String>>(map.entrySet());

            // Keys are compared as strings in reverse, which puts newer first as long as they have
            // the same digit count, e.g. "205" before "204".
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return (o2.getKey()).toString().compareTo(o1.getKey());
                }
            });

            for (int i = 0; i < infoIds.size(); i++) {
                // An entry's text form is key=value, and index 1 is taken as the encrypted value
                // to decrypt.
                String[] l_id =infoIds.get(i).toString().split("=");
                AccountHistoryInfo accountHistoryInfo = new AccountHistoryInfo();
                // An entry that fails to parse is still added, holding the defaults: empty strings
                // and type -1.
                accountHistoryInfo.toObj(RC4.decry_RC4(l_id[1],RC4_Key));
                list.add(accountHistoryInfo);
            }
        }
        return list;
    }


    /**
     * 将obj转换为hex 字符串
     *
     * @param bArray
     * @return
     */
    private static String bytesToHexString(byte[] bArray) {
        if (bArray == null) {
            return null;
        }
        if (bArray.length == 0) {
            return "";
        }
        // Each byte becomes two upper-case hex digits: 0xFF & b maps a negative byte into 0-255,
        // so -1 gives 255 and "FF", and 5 gives "5", padded to "05".
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2) sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 读取保存的账号map，失败时返回null
     */
    private static Map read() {
        // Returns null when the key is absent or empty, or when anything in decoding or
        // deserializing throws; callers treat null as no saved accounts.
        try {
            SharedPreferences sharedata = SkyGameSDK.context.getSharedPreferences(FILENAME, 0);
            if (sharedata.contains(SharedPreferencesKEY)) {
                String string = sharedata.getString(SharedPreferencesKEY, "");

                if (TextUtils.isEmpty(string)) {
                    return null;
                }

                // A null from StringToBytes, for odd length or a non-hex digit, makes the stream
                // constructor throw, which the catch turns into null.
                byte[] stringToBytes = StringToBytes(string);
                ByteArrayInputStream bis = new ByteArrayInputStream(stringToBytes);
                ObjectInputStream is = new ObjectInputStream(bis);
                Object readObject = is.readObject();

                GLog.d("读取obj成功");

                // The unchecked cast assumes the String-to-String map that saveordelete writes.
                return (Map)readObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d(e.getMessage());
        }

        return null;
    }

    /**
     * Reverses bytesToHexString; lower-case input works because the text is upper-cased and
     * trimmed first.
     */
    private static byte[] StringToBytes(String data) {
        String hexString = data.toUpperCase().trim();
        if (hexString.length() % 2 != 0) {
            return null;
        }
        byte[] retData = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i++) {
            int int_ch;
            char hex_char1 = hexString.charAt(i); // 高四位
            int int_ch1;
            if (hex_char1 >= '0' && hex_char1 <= '9')
                int_ch1 = (hex_char1 - 48) * 16;   // '0' -> 0
            else if (hex_char1 >= 'A' && hex_char1 <= 'F')
                int_ch1 = (hex_char1 - 55) * 16; // 'A' -> 10 * 16
            else
                return null;
            // i is advanced here to read the low digit, so with the loop's own i++ each pass uses
            // two characters; for "1F" the high '1' gives 16, i becomes 1, 'F' gives 15, and
            // retData[1/2], that is retData[0], gets 31.
            i++;
            char hex_char2 = hexString.charAt(i); // 低四位
            int int_ch2;
            if (hex_char2 >= '0' && hex_char2 <= '9')
                int_ch2 = (hex_char2 - 48); // '0' -> 0
            else if (hex_char2 >= 'A' && hex_char2 <= 'F')
                int_ch2 = hex_char2 - 55; // 'A' -> 10
            else
                return null;
            int_ch = int_ch1 + int_ch2;
            // The byte cast maps 128-255 back to negatives, so "FF" gives 255 and then -1, the
            // original byte.
            retData[i / 2] = (byte) int_ch;
        }
        return retData;
    }

}
