/*
 * Holds fixed text tables that map numeric codes to display strings, with empty strings filling
 * unused codes so that each text stays at its index.
 */
package com.ixnorel.nps2400.enduser.model;

public class ModelStrings {

	/**
	 * There are 56 entries in all. Errors sit at indexes 0 to 8, and 9 to 19 are empty. Alarms sit
	 * at 20 to 31, in start and end pairs, and 32 to 39 are empty. Events sit at 40 to 46, 47 and
	 * 48 are empty, 49 holds "Test", and battery-charger events sit at 50 to 55. Most texts are
	 * space-padded to one width. An index of 56 or more throws ArrayIndexOutOfBoundsException.
	 */
	public static String LOG_STRINGS[] = {
			"ERROR: OVER LOAD ",
			"ERROR: OVER TEMPERATURE                 ",
			"ERROR: OUTPUT OVER VOLTAGE              ",
			"ERROR: INPUT UNDER VOLTAGE              ",
			"ERROR: INPUT OVER VOLTAGE               ",
			"ERROR: PFC UNDER VOLTAGE                ",
			"ERROR: PFC OVER VOLTAGE                 ",
			"ERROR: POWER CONVERTER FAILURE          ",
			"ERROR: SHORT CIRCUIT                    ",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"ALARM: OVER LOAD START                  ",
			"ALARM: OVER LOAD END                    ",
			"ALARM: OVER TEMPERATURE START           ",
			"ALARM: OVER TEMPERATURE END             ",
			"ALARM: INPUT UNDER VOLTAGE START        ",
			"ALARM: INPUT UNDER VOLTAGE END          ",
			"ALARM: INPUT OVER VOLTAGE START         ",
			"ALARM: INPUT OVER VOLTAGE END           ",
			"ALARM: PHASE LOSS START                 ",
			"ALARM: PHASE LOSS END                   ",
			"ALARM: MAINTENANCE DUE START            ",
			"ALARM: MAINTENANCE DUE END              ",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"EVENT: REMOTE SHUTDOWN START            ",
			"EVENT: POWER ON                         ",
			"EVENT: REMOTE SHUTDOWN END              ",
			"EVENT: FIRMWARE CHANGED                 ",
			"EVENT: CALIBRATION CHANGED              ",
			"EVENT: EEPROM default data              ",
			"EVENT: EEPROM default settings          ",
			"",
			"",
			"Test",
			"EVENT: BATTERY CHARGER CONSTANT CURRENT ",
			"EVENT: BATTERY CHARGER CONSTANT VOLTAGE ",
			"EVENT: BATTERY CHARGER FLOAT            ",
			"EVENT: BATTERY CHARGER ERROR            ",
			"EVENT: BATTERY CHARGER OVER TEMPERATURE ",
			"EVENT: BATTERY CHARGER REVIVE           ",
	};

	/**
	 * There are 16 entries, and only indexes 0, 5, 10 and 15 carry text. Every other index in
	 * range yields an empty string.
	 */
	public static String MODEL_STRINGS[] = {
			"24V",
			"",
			"",
			"",
			"",
			"48V",
			"",
			"",
			"",
			"",
			"72V",
			"",
			"",
			"",
			"",
			"170V"
	};

}
