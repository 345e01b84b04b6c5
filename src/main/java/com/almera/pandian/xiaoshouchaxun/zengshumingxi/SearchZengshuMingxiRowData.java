package com.almera.pandian.xiaoshouchaxun.zengshumingxi;

import com.almera.pandian.xiaoshouchaxun.pixiaoandtuihuomingxi.SearchPixiaoAndTuihuoMingxiRowData;

/**
 * 赠书明细的一行：与批销及退货明细的行相同
 */
public class SearchZengshuMingxiRowData extends SearchPixiaoAndTuihuoMingxiRowData {
}
