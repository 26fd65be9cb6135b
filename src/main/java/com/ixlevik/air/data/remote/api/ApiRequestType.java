/*
 * Names the kinds of remote request, one constant per operation, from latest readings and hour,
 * day or month history to pairing, buildings and partner device sharing; the constants carry no
 * data of their own.
 */
package com.ixlevik.air.data.remote.api;

public enum ApiRequestType {
    GET_ALL_LATEST,
    GET_DEVICE_DATA,
    GET_ALL_LATEST_V2,
    GET_ALL_LATEST_FOR_DEVICE,
    GET_USER_AVATAR,
    PUSH_TEST,
    GET_DEVICE_HOUR_DATA,
    GET_DEVICE_DAY_DATA,
    GET_DEVICE_MONTH_DATA,
    GET_DEVICE_THRESHOLD,
    GET_TIMEZONES,
    GET_REGIONS,
    GET_ROOM_TYPES,
    EDIT_DEVICE_DETAILS,
    GET_PENDING_DEVICES,
    GET_DEVICE_STATUS,
    PAIR_AURA_DEVICE,
    TRANSFER_PAIR_DEVICE,
    GET_BUILDINGS,
    ADD_NEW_BUILDING,
    REGISTER_BUSINESS_DEVICE,
    GET_BUSINESS_DEVICE_LIST,
    UNSHARE_PARTNER_DEVICE,
    REACTIVATE_PARTNER_DEVICE
}
