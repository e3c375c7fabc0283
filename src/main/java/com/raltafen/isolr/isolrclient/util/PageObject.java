/*
 * Holds one page of a query result, with the records of that page and the offset, page size and
 * total match count that the query service fills in and callers read back.
 */
package com.raltafen.isolr.isolrclient.util;

import java.util.List;

/**
 * 分页结果bean
 */
public class PageObject<T> {

    private List<T> datas;//当前页的记录
    private int offset;//起始记录偏移量
    private int pageSize;//分页大小
    /**
     * Counts every match of the query, so it can exceed the size of datas; three hits paged two at
     * a time give 3 here but only two records.
     */
    private int totalRecord;//总记录数

    public List<T> getDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }
}
