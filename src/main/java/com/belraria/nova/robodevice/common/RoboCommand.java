/*
 * A plain enum of command names; reordering the constants changes their ordinal() values and
 * anything relying on them.
 */
package com.belraria.nova.robodevice.common;

public enum RoboCommand
{
	TOUCH,		
	KEY,		
	EXPECT,
	REBOOT,
	GETFILE,
	PUTFILE,
	LAUNCH_APP,
	RESTART_LUNA_SYS_MGR,
	CLOSE_APP,
	WI_FI_CONNECTION,
	ADD_ACCOUNT,
	SET_TIME,
	LOG_EVENT,
	KILL_PROCESS,
	OPT,
	SHIFT,
	PHONE_ON,
	PHONE_OFF,
	WIFI_ON,
	WIFI_OFF,
	CLOSE_ALL
}
