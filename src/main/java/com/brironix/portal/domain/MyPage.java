/*
 * A MyBatis-Plus Page used as a paging request and result. It redeclares Page's fields so Swagger
 * shows only size, current and orders, and adds an entity to carry query conditions. Java fields
 * do not override, so these fields hide the superclass's fields of the same name. Only the
 * overridden accessors for orders, countId and maxLimit read the copies declared here. Any other
 * inherited getter or setter still works on Page's own fields.
 */
package com.brironix.portal.domain;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyPage<T> extends Page<T> {

    @ApiModelProperty(hidden = true)
    protected List<T> records = Collections.emptyList();

    @ApiModelProperty(hidden = true)
    protected long total = 0;

    /**
     * Defaults to 10 rows per page, starting from page 1.
     */
    @ApiModelProperty("每页显示条数，默认 10")
    protected long size = 10;

    @ApiModelProperty("当前页")
    protected long current = 1;

    @ApiModelProperty(hidden = true)
    protected long pages;

    @ApiModelProperty("排序")
    protected List<OrderItem> orders = new ArrayList<>();

    @ApiModelProperty(hidden = true)
    protected boolean optimizeCountSql = true;

    @ApiModelProperty(hidden = true)
    protected boolean searchCount = true;

    @ApiModelProperty(hidden = true)
    protected boolean hitCount = false;

    @ApiModelProperty(hidden = true)
    protected String countId;

    @ApiModelProperty(hidden = true)
    protected Long maxLimit;

    /**
     * These four sort lists are public fields hidden from the API docs.
     */
    @ApiModelProperty(hidden = true)
    public List<String> descs;

    @ApiModelProperty(hidden = true)
    public List<String> desc;

    @ApiModelProperty(hidden = true)
    public List<String> ascs;

    @ApiModelProperty(hidden = true)
    public List<String> asc;

    /**
     * Query conditions of the element type travel with the page request.
     */
    public T entity;

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    /**
     * Returns this class's orders list, not the superclass field.
     */
    @Override
    public List<OrderItem> getOrders() {
        return orders;
    }

    @Override
    public void setOrders(final List<OrderItem> orders) {
        this.orders = orders;
    }

    @Override
    public String getCountId() {
        return countId;
    }

    @Override
    public void setCountId(final String countId) {
        this.countId = countId;
    }

    @Override
    public Long getMaxLimit() {
        return maxLimit;
    }

    @Override
    public void setMaxLimit(final Long maxLimit) {
        this.maxLimit = maxLimit;
    }

}
