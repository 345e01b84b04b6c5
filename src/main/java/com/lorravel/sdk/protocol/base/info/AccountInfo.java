/*
 * Holds the current account and game-role details for the whole process, all as strings that start
 * empty. The getters and setters only store values. toJSON copies them under lower-case keys, and
 * SkyRequest reads it each time it builds an envelope, so whatever is set here at that moment is
 * what the server receives.
 */
package com.lorravel.sdk.protocol.base.info;

import com.lorravel.sdk.util.GLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {

    private static AccountInfo instance = null;

    /**
     * Synchronized lazy creation: the first caller makes the single instance, and later callers on
     * any thread get that same object; the private constructor allows no other way to make one.
     */
    public static synchronized AccountInfo getInstance() {

        if (instance == null) {
            instance = new AccountInfo();
        }
        return instance;
    }

    /**
     * 构造函数
     */
    private AccountInfo() {

    }

    /**
     * 服务器分配的UID
     */
    String boundUid = "";

    /**
     * 本地绑定账号ID
     */
    String accountID = "";

    /**
     * 本地绑定账号名称
     */
    String accountName = "";

    /**
     * 本地绑定账号类型
     */
    String accountType = "";

    /**
     * 绑定手机号码
     */
    String boundMobile = "";

    /**
     * 绑定邮箱
     */
    String boundEmail = "";

    /**
     * 游戏服务器ID
     */
    String gameServerID = "";

    /**
     * 游戏角色等级
     */
    String gameLevel = "";

    /**
     * 游戏角色ID
     */
    String gameRoleID = "";

    /**
     * 游戏角色名称
     */
    String gameRoleName = "";

    /**
     * 最后登录时间戳
     */
    String lastLoginTime = "";

    public String getBoundUid() {
        return boundUid;
    }

    /**
     * The value stored here is sent by toJSON under the key uid, not bounduid.
     */
    public void setBoundUid(String uid) {
        boundUid = uid;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    /**
     * 获取绑定本地的账号名称
     * @return
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * 设置绑定本地的账号名称
     * @param accountName
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * 获取绑定本地的账户类型
     * @return
     */
    public String getAccountType() {
        return accountType;
    }

    /**
     * 设置绑定本地的账户类型
     * @param accountType
     */
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getBoundMobile() {
        return boundMobile;
    }

    public void setBoundMobile(String boundMobile) {
        this.boundMobile = boundMobile;
    }

    public String getBoundEmail() {
        return boundEmail;
    }

    public void setBoundEmail(String boundEmail) {
        this.boundEmail = boundEmail;
    }

    public String getGameServerID() {
        return gameServerID;
    }

    public void setGameServerID(String gameServerID) {
        this.gameServerID = gameServerID;
    }

    public String getGameLevel() {
        return gameLevel;
    }

    public void setGameLevel(String gameLevel) {
        this.gameLevel = gameLevel;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * 设置最后登录时间
     * @param lastLoginTime
     */
    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Builds a new object on each call, so editing the result does not change this instance. With
     * org.json, putting a null value removes the key, so a field set to null is simply absent from
     * the output.
     */
    public JSONObject toJSON() {

        JSONObject json = new JSONObject();

        try {
            json.put("uid", boundUid);
            json.put("accountid", accountID);
            json.put("accountname", accountName);
            json.put("accounttype", accountType);
            json.put("boundmobile", boundMobile);
            json.put("boundemail", boundEmail);
            json.put("gameserverid", gameServerID);
            // Concatenation with the empty string sends a null level as the text "null" instead of
            // dropping the key like other null fields.
            json.put("gamelevel", "" + gameLevel);
            json.put("gameroleid", gameRoleID);
            json.put("gamerolename", gameRoleName);
            json.put("lastlogintime", lastLoginTime);
        } catch (JSONException e) {

            // A JSONException is logged and the partly filled object returned with the keys added
            // so far.
            e.printStackTrace();
            GLog.d(e.getMessage());
        }

        return json;
    }
}
