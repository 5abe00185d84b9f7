/*
 * Holds one page of a paged query result: the records list plus paging metadata such as current
 * page, page size, page count and total. copyPagingMeta lets a caller build a page of another
 * element type that keeps the source's metadata, so records can be mapped and then set with
 * setRecords. The accessors only read and write fields, and nothing checks that the numbers agree
 * with each other or with the records list.
 */
package com.sq.cloudui.base.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Keep stops code shrinking from removing or renaming the class and its members, so the field
 * names stay as written.
 */
@Keep
public class PagingData<T> {
    private String countId;
    private int current;
    /**
     * Typed as Object, so a caller must check its runtime type before using it.
     */
    private Object maxLimit;
    private boolean optimizeCountSql;
    private List<?> orders;
    private int pages;
    private List<T> records;//列表数据
    private boolean searchCount;
    private int size;
    private int total;

    /**
     * Copies every metadata field except records, which stay null until setRecords is called. The
     * orders list is shared by reference, not copied. The caller picks T, for example turning a
     * page of one type into a page of another. Throws NullPointerException if other is null.
     */
    public static <T> PagingData<T> copyPagingMeta(PagingData<?> other) {
        PagingData<T> result = new PagingData<>();
        result.setTotal(other.getTotal());
        result.setSize(other.getSize());
        result.setCurrent(other.getCurrent());
        result.setPages(other.getPages());
        result.setOptimizeCountSql(other.isOptimizeCountSql());
        result.setOrders(other.getOrders());
        result.setSearchCount(other.isSearchCount());
        result.setMaxLimit(other.getMaxLimit());
        result.setCountId(other.getCountId());
        return result;
    }

    public String getCountId() {
        return countId;
    }


    public int getCurrent() {
        return current;
    }


    public Object getMaxLimit() {
        return maxLimit;
    }



    public List<?> getOrders() {
        return orders;
    }


    public int getPages() {
        return pages;
    }


    public List<T> getRecords() {
        return records;
    }


    public int getSize() {
        return size;
    }


    public int getTotal() {
        return total;
    }


    public boolean isOptimizeCountSql() {
        return optimizeCountSql;
    }


    public boolean isSearchCount() {
        return searchCount;
    }


    public void setCountId(String countId) {
        this.countId = countId;
    }


    public void setCurrent(int current) {
        this.current = current;
    }


    public void setMaxLimit(Object maxLimit) {
        this.maxLimit = maxLimit;
    }


    public void setOptimizeCountSql(boolean optimizeCountSql) {
        this.optimizeCountSql = optimizeCountSql;
    }


    public void setOrders(List<?> orders) {
        this.orders = orders;
    }


    public void setPages(int pages) {
        this.pages = pages;
    }


    public void setRecords(List<T> records) {
        this.records = records;
    }


    public void setSearchCount(boolean searchCount) {
        this.searchCount = searchCount;
    }


    public void setSize(int size) {
        this.size = size;
    }


    public void setTotal(int total) {
        this.total = total;
    }
}
