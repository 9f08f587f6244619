/*
 * Holds one page of results with its page number, its page size and the total count across all
 * pages. The list is attached later through setList and stays null until then.
 */
package com.zalsania.component.core.util.page;

import java.util.List;

/**
 * 分页结果: one page of results and the count of all of them.
 */
public class Pagination<T> {

    private final int pageNo;
    private final int pageSize;
    private final int totalCount;
    /**
     * Unlike the counts, this field is not final, because it is filled in after construction.
     */
    private List<T> list;

    public Pagination(int pageNo, int pageSize, int totalCount) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
