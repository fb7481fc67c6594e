/*
 * Enumerates the commands for the robo device server, from screen and build queries to device
 * reservation, log handling and performance monitoring; constant order fixes each ordinal and the
 * order of values().
 */
package com.belraria.nova.robodevice.common;

public enum RoboDeviceServerCommand {
    RoboCommand,
    GET_SCREEN,
    GET_BUILD_INFO,
    GET_AVAILABLE_DEVICES,
    CONNECT_DEVICE,
    DISCONNECT_DEVICE,
    GET_VAR_LOG,
    CLEAR_VAR_LOG,
    RESERVE_DEVICES,
    LIST_NOVA_APPS,
    LIST_RUNNING_NOVA_APPS,
    BATCH_RESERVE_DEVICES,
    RESET_CONNECTION,
    DELETE_ALL_DATA,
    START_MONITOR,
    STOP_MONITOR,
    PERF_MON_DATA,
    CLOSE_ALL_APPS,
    STOP_HIDD,
    JAVASCRIPT_GC,
    GET_PHONE_NUMBER,
    LUNASYSMGR_RESTART_MARKER

}
