/*
 * Carries the status and message shared by every reply model; both are boxed or object references
 * and stay null until a setter or the parser fills them.
 */
package com.ixlevik.air.network;

import java.io.Serializable;

/**
 * Base of the API models: the status and message that every reply body may carry. A status of 2
 * marks a failed request (see ApiRequests.parseObjectResponse).
 */
public class BaseModel implements Serializable, Cloneable {

    protected Integer status;
    protected String message;

    public BaseModel() {
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A shallow copy from Object.clone: every field, including those of subclasses, is copied as a
     * reference, not duplicated.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
