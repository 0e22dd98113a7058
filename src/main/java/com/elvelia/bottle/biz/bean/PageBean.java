/*
 * Paging state whose defaults are page 1, pageSize 10 and an empty lastTime.
 */
package com.elvelia.bottle.biz.bean;

public class PageBean {

    private int page = 1;
    private int pageSize = 10;
    private String lastTime = "";

    public PageBean() {
    }

    /**
     * Replaces all three defaults at once. lastTime and pageSize can be set only here, since
     * neither has a setter.
     */
    public PageBean(int page, int pageSize, String lastTime) {
        this.page = page;
        this.pageSize = pageSize;
        this.lastTime = lastTime;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }
}
