/*
 * Single-method callback receiving the PixiaoRowData affected by a delete event.
 */
package com.almera.pandian.pixiao;

public interface PixiaoRowDataDeleteListener {
    public void onShowRowDataDeleted(PixiaoRowData retData);
}
