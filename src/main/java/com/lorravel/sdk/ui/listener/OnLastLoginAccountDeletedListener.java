/*
 * Receives the AccountHistoryInfo of a history account after it has been deleted.
 */
package com.lorravel.sdk.ui.listener;

import com.lorravel.sdk.protocol.base.info.AccountHistoryInfo;

/**
 * 历史账号被删除的监听器
 *
 */
public interface OnLastLoginAccountDeletedListener {
	public void deleted(AccountHistoryInfo deletedInfo);

}
