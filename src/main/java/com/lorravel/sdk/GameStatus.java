package com.lorravel.sdk;

/**
 * 游戏状态值类
 */
public class GameStatus {
	public static final String onLine = "1";// 上线
	public static final String onTest = "2";// 测试
	public static final String onStop = "3";// 停服维护
}
