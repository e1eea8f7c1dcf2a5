/*
 * Four command types, from normal location to idle.
 */
package com.custom.util;

public enum CMD_TYPE {

	NORMAL_LOC,
	RECORD,
	EMERGENCY_LOC,
	IDLE;
	
}
