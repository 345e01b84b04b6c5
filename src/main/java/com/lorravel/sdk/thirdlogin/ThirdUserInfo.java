package com.lorravel.sdk.thirdlogin;

/**
 * 第三方登录的用户信息，本应用未使用
 */
public class ThirdUserInfo {
}
