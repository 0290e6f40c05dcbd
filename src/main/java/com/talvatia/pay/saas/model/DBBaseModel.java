/*
 * Base class for local store entities; by default an entity reports id 0 and parses nothing, until
 * a subclass overrides these.
 */
package com.talvatia.pay.saas.model;

/**
 * 本地库实体的基类
 */
public abstract class DBBaseModel {

    public long getId() {
        return 0;
    }

    public void parseWithJSON() {
    }
}
