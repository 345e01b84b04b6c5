package com.lorravel.sdk.util;

/**
 * StringValues数组的语言下标：1简体中文 2繁体中文 3韩文 4英文 6越南文 7泰文
 */
public class SdkLanguage {

    public static int INDEX = 1;
}
