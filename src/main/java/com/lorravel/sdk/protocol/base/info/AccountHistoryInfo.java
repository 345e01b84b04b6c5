/*
 * Holds one remembered account and its text form for storage: toString joins the seven fields with
 * commas in a fixed order, and toObj splits such text back into them. AccountListHistory encrypts
 * that text and stores it, so the field order in the two methods must stay in step.
 */
package com.lorravel.sdk.protocol.base.info;

/**
 * 1.账号
 * 2.账号类型
 * 3.账号密码
 * 4.三方平台id
 * 5.三方平台昵称
 * 6.绑定手机号
 * 7.绑定邮箱
 */
public class AccountHistoryInfo {

    String accountName = "";
    /**
     * -1 marks an unset type until toObj parses the second field.
     */
    int accountType = -1;
    String pwd = "";
    String thirdUid = "";//三方id
    String thirdAccountName = "";//三方名称
    String boundMobile = "";//绑定手机
    String boundEmail = "";//绑定邮件

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getAccounttype() {
        return accountType;
    }

    public void setAccountType(int accounttype) {
        this.accountType = accounttype;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getThirdUid() {
        return thirdUid;
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }

    public String getThirdAccountName() {
        return thirdAccountName;
    }

    public void setThirdAccountName(String thirdAccountName) {
        this.thirdAccountName = thirdAccountName;
    }

    /**
     * For name a, type 1 and all else empty this gives "a,1,,,,,"; a comma inside any field would
     * shift every later field when read back.
     */
    public String toString() {
        return accountName + "," + accountType + "," +
                pwd + "," + thirdUid + "," + thirdAccountName + "," +
                boundMobile + "," + boundEmail;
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

    // 从逗号分隔的字符串还原各字段
    public void toObj(String value) {
        try {
            // An empty string leaves every field unchanged; any failure, such as a non-numeric
            // type or fewer than seven parts, is caught and printed, and fields set before it keep
            // their new values.
            if (!value.equals("")) {
                // Limit -1 keeps trailing empty strings, so "a,1,,,,," yields seven entries; the
                // default split would drop them and leave only two.
                String[] tValue = value.split(",", -1);
                accountName = tValue[0];
                accountType = Integer.parseInt(tValue[1]);
                pwd = tValue[2];
                thirdUid = tValue[3];
                thirdAccountName = tValue[4];
                boundMobile = tValue[5];
                boundEmail = tValue[6];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
