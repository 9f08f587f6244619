/*
 * Turns a 1-based page number into the offset of the page's first row; for example, page 3 with
 * size 10 starts at row 20.
 */
package com.zalsania.component.core.util.page;

public class SimplePage {

    /**
     * 第 pageNo 页(从1开始)首条记录的下标
     */
    public static int getStart(int pageNo, int pageSize) {
        return (pageNo - 1) * pageSize;
    }
}
