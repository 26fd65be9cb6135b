package com.ixlevik.air.network;

/**
 * A reply body read for its status and message only.
 */
public class ApiObject extends BaseModel {
}
