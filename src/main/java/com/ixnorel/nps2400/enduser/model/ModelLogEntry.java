/*
 * Holds one device log record, made of an event code, a numeric reading and a timestamp, and turns
 * it into display text. The event code selects the text by indexing ModelStrings.LOG_STRINGS, and
 * it selects the reading's unit or format through a switch on the constants. getEventDescription
 * gives the text alone behind a bounds check, getEventValue gives the reading alone, and toString
 * joins text and reading with two spaces. All fields are final and set only in the constructors,
 * so an entry never changes after creation.
 */
package com.ixnorel.nps2400.enduser.model;

import com.ixnorel.common.lib.TimeStamp;

/**
 * One device log record. The event code doubles as the index into ModelStrings.LOG_STRINGS, so the
 * constants below must stay aligned with that array.
 */
public class ModelLogEntry {

	/**
	 * Error codes occupy 0 to 8. Codes 0 to 6 carry a reading with unit A, C or V in both
	 * formatting methods, while 7 and 8 show text only.
	 */
	final static int EVENTS_TAG_OVERLOAD_ERROR = 0;
	final static int EVENTS_TAG_OVERTEMP_ERROR = 1;
	final static int EVENTS_TAG_OUTPUT_OVERVOLT_ERROR = 2;
	final static int EVENTS_TAG_INPUT_UNDERVOLT_ERROR = 3;
	final static int EVENTS_TAG_INPUT_OVERVOLT_ERROR = 4;
	final static int EVENTS_TAG_PFC_FAIL_LOW_ERROR = 5;
	final static int EVENTS_TAG_PFC_FAIL_HI_ERROR = 6;
	final static int EVENTS_TAG_PHASE_SHIFT_FAIL_ERROR = 7;
	final static int EVENTS_TAG_SHORT_ERROR = 8;

	/**
	 * Alarm codes come in pairs, an even code for the start and the next odd code for the end.
	 * Both codes of a pair use the same unit in the formatting methods, so overload start 20 and
	 * end 21 both print amperes.
	 */
	final static int EVENTS_TAG_OVERLOAD_ALARM_START = 20;
	final static int EVENTS_TAG_OVERLOAD_ALARM_END = 21;
	final static int EVENTS_TAG_OVERTEMP_ALARM_START = 22;
	final static int EVENTS_TAG_OVERTEMP_ALARM_END = 23;
	final static int EVENTS_TAG_INPUT_UNDERVOLT_ALARM_START = 24;
	final static int EVENTS_TAG_INPUT_UNDERVOLT_ALARM_END = 25;
	final static int EVENTS_TAG_INPUT_OVERVOLT_ALARM_START = 26;
	final static int EVENTS_TAG_INPUT_OVERVOLT_ALARM_END = 27;
	final static int EVENTS_TAG_PHASE_LOST_ALARM_START = 28;
	final static int EVENTS_TAG_PHASE_LOST_ALARM_END = 29;
	final static int EVENTS_TAG_MINTENANCE_DUE_ALARM_START = 30;
	final static int EVENTS_TAG_MINTENANCE_DUE_ALARM_END = 31;

	/**
	 * Codes 40 to 46 carry no unit-formatted reading. Only the firmware code 43 and the default
	 * codes 45 and 46 produce any value text in getEventValue.
	 */
	final static int EVENTS_TAG_REMOTE_SHUTDOWN_EVENT = 40;
	final static int EVENTS_TAG_POWER_ON_EVENT = 41;
	final static int EVENTS_TAG_REMOTE_SHUTDOWN_EVENT_END = 42;
	final static int EVENTS_TAG_FW_CHANGED = 43;
	final static int EVENTS_TAG_CALIBRATION_CHANGED = 44;
	final static int EVENTS_TAG_EEPROM_DATA_DEFAULT = 45;
	final static int EVENTS_TAG_EEPROM_SETTINGS_DEFAULT = 46;

	/**
	 * Code 49 and the battery charger codes 50 to 55 never carry a reading, and getEventValue
	 * returns an empty string for each of them.
	 */
	final static int EVENTS_TAG_TEST = 49;
	final static int EVENT_TAG_BATT_CHARG_CC = 50;
	final static int EVENT_TAG_BATT_CHARG_CV = 51;
	final static int EVENT_TAG_BATT_CHARG_FLOAT = 52;
	final static int EVENT_TAG_BATT_CHARG_BATT_ERROR = 53;
	final static int EVENT_TAG_BATT_CHARG_OVERTEMP = 54;
	final static int EVENT_TAG_BATT_CHARG_BATT_REVIVE = 55;

	/**
	 * The raw code is not checked against the constants, so any int may be stored, and the
	 * formatting methods must cope with unknown values.
	 */
	private final int event;
	/**
	 * The unit depends on the event. For the firmware event this holds a packed version number
	 * rather than a measurement.
	 */
	private final double value;
	/**
	 * This may be null, as the no-argument constructor shows, so callers of getTimeStamp must
	 * allow for that.
	 */
	private final TimeStamp timeStamp;

	/**
	 * An empty entry still has event 0, which matches EVENTS_TAG_OVERLOAD_ERROR, and its timestamp
	 * is null.
	 */
	public ModelLogEntry() {
		this.event = 0;
		this.value = 0.0;
		// None of the formatting methods read the timestamp, so a null here only affects callers
		// of getTimeStamp.
		this.timeStamp = null;
	}

	/**
	 * Stores the arguments as given, with no range check on the event code and the timestamp
	 * reference kept as passed.
	 */
	public ModelLogEntry(int event, double value, TimeStamp timeStamp) {
		this.event = event;
		this.value = value;
		this.timeStamp = timeStamp;
	}

	public double getValue() {
		return this.value;
	}

	public int getEvent() {
		return event;
	}

	public TimeStamp getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Codes outside the array return "Unknown". Codes in the unused gaps 9-19, 32-39 and 47-48 are
	 * in range and return an empty string.
	 */
	public String getEventDescription() {
		// Both bounds are needed, because a negative code or one at or past the array length would
		// otherwise throw ArrayIndexOutOfBoundsException.
		if (this.event >= 0 && this.event < ModelStrings.LOG_STRINGS.length) {
			return ModelStrings.LOG_STRINGS[this.event];
		} else {
			return "Unknown";
		}
	}

	/**
	 * Returns only the formatted value, with the unit chosen by event type. Codes without a
	 * meaningful value, and unknown codes, give an empty string.
	 */
	public String getEventValue() {
		// Cases that share a unit are listed one by one rather than grouped, so a new code needs
		// its own case. An unlisted code falls to default and then to the empty string after the
		// switch.
		switch (this.event) {
		case EVENTS_TAG_OVERLOAD_ERROR:
			// %3.0f rounds to whole units with a width of 3, so 12.6 becomes " 13A".
			return String.format("%3.0fA", this.value);
		// Temperature uses the same rounding and width as current, so 85.4 becomes " 85C".
		case EVENTS_TAG_OVERTEMP_ERROR:
			return String.format("%3.0fC", this.value);
		case EVENTS_TAG_OUTPUT_OVERVOLT_ERROR:
			return String.format("%3.0fV", this.value);
		case EVENTS_TAG_INPUT_UNDERVOLT_ERROR:
			return String.format("%3.0fV", this.value);
		case EVENTS_TAG_INPUT_OVERVOLT_ERROR:
			return String.format("%3.0fV", this.value);
		case EVENTS_TAG_PFC_FAIL_LOW_ERROR:
			return String.format("%3.0fV", this.value);
		case EVENTS_TAG_PFC_FAIL_HI_ERROR:
			return String.format("%3.0fV", this.value);
		case EVENTS_TAG_PHASE_SHIFT_FAIL_ERROR:
			return "";
		case EVENTS_TAG_SHORT_ERROR:
			return "";
		case EVENTS_TAG_OVERLOAD_ALARM_START:
			return String.format("%3.0fA", this.value);
		case EVENTS_TAG_OVERLOAD_ALARM_END:
			return String.format("%3.0fA", this.value);
		case EVENTS_TAG_OVERTEMP_ALARM_START:
			return String.format("%3.0fC", this.value);
		case EVENTS_TAG_OVERTEMP_ALARM_END:
			return String.format("%3.0fC", this.value);
		case EVENTS_TAG_INPUT_UNDERVOLT_ALARM_START:
			return String.format("%3.0fV", this.value);
		case EVENTS_TAG_INPUT_UNDERVOLT_ALARM_END:
			return String.format("%3.0fV", this.value);
		case EVENTS_TAG_INPUT_OVERVOLT_ALARM_START:
			return String.format("%3.0fV", this.value);
		case EVENTS_TAG_INPUT_OVERVOLT_ALARM_END:
			return String.format("%3.0fV", this.value);
		case EVENTS_TAG_PHASE_LOST_ALARM_START:
			return "";
		case EVENTS_TAG_PHASE_LOST_ALARM_END:
			return "";
		case EVENTS_TAG_MINTENANCE_DUE_ALARM_START:
			return "";
		case EVENTS_TAG_MINTENANCE_DUE_ALARM_END:
			return "";
		case EVENTS_TAG_REMOTE_SHUTDOWN_EVENT:
			return "";
		case EVENTS_TAG_POWER_ON_EVENT:
			return "";
		case EVENTS_TAG_REMOTE_SHUTDOWN_EVENT_END:
			return "";
		// Division and remainder run on the double before the int casts truncate, so a fractional
		// reading such as 258.7 still gives v1.2.
		case EVENTS_TAG_FW_CHANGED:
			// The value holds major*256+minor. For example, 258 gives v1.2. Each part is masked to
			// one byte.
			return String.format("v%d.%d", (int) (this.value / 256) & 0xFF, (int) (this.value % 256) & 0xFF);
		case EVENTS_TAG_CALIBRATION_CHANGED:
			return "";
		case EVENTS_TAG_EEPROM_DATA_DEFAULT:
			// Plain double concatenation, so a value of 1 prints as "1.0".
			return "" + this.value;
		// Shares the unformatted double output of code 45 instead of a unit format.
		case EVENTS_TAG_EEPROM_SETTINGS_DEFAULT:
			return "" + this.value;
		case EVENTS_TAG_TEST:
			return "";
		case EVENT_TAG_BATT_CHARG_CC:
			return "";
		case EVENT_TAG_BATT_CHARG_CV:
			return "";
		case EVENT_TAG_BATT_CHARG_FLOAT:
			return "";
		case EVENT_TAG_BATT_CHARG_BATT_ERROR:
			return "";
		case EVENT_TAG_BATT_CHARG_OVERTEMP:
			return "";
		case EVENT_TAG_BATT_CHARG_BATT_REVIVE:
			return "";
		default:
			break;
		}
		// Reached only through the default branch, since every listed case returns.
		return "";
	}

	/**
	 * Indexes LOG_STRINGS directly, which is only valid because every listed code is within the
	 * array. Any code without a case prints UNKNOWN, and that includes 43 to 46, even though they
	 * have text in LOG_STRINGS.
	 */
	@Override
	public String toString() {
		// Each case that carries a reading repeats the unit of the matching getEventValue case,
		// with two spaces after the text. For example, overload with 12.6 gives the code 0 text
		// followed by "   13A".
		switch (this.event) {
		case EVENTS_TAG_OVERLOAD_ERROR:
			return String.format("%s  %3.0fA", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_OVERTEMP_ERROR:
			return String.format("%s  %3.0fC", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_OUTPUT_OVERVOLT_ERROR:
			return String.format("%s  %3.0fV", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_INPUT_UNDERVOLT_ERROR:
			return String.format("%s  %3.0fV", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_INPUT_OVERVOLT_ERROR:
			return String.format("%s  %3.0fV", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_PFC_FAIL_LOW_ERROR:
			return String.format("%s  %3.0fV", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_PFC_FAIL_HI_ERROR:
			return String.format("%s  %3.0fV", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_PHASE_SHIFT_FAIL_ERROR:
			// Codes without a reading format only the text, so the result equals the array entry
			// itself.
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENTS_TAG_SHORT_ERROR:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENTS_TAG_OVERLOAD_ALARM_START:
			return String.format("%s  %3.0fA", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_OVERLOAD_ALARM_END:
			return String.format("%s  %3.0fA", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_OVERTEMP_ALARM_START:
			return String.format("%s  %3.0fC", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_OVERTEMP_ALARM_END:
			return String.format("%s  %3.0fC", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_INPUT_UNDERVOLT_ALARM_START:
			return String.format("%s  %3.0fV", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_INPUT_UNDERVOLT_ALARM_END:
			return String.format("%s  %3.0fV", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_INPUT_OVERVOLT_ALARM_START:
			return String.format("%s  %3.0fV", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_INPUT_OVERVOLT_ALARM_END:
			return String.format("%s  %3.0fV", ModelStrings.LOG_STRINGS[this.event], this.value);
		case EVENTS_TAG_PHASE_LOST_ALARM_START:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENTS_TAG_PHASE_LOST_ALARM_END:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENTS_TAG_MINTENANCE_DUE_ALARM_START:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENTS_TAG_MINTENANCE_DUE_ALARM_END:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENTS_TAG_REMOTE_SHUTDOWN_EVENT:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENTS_TAG_POWER_ON_EVENT:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENTS_TAG_REMOTE_SHUTDOWN_EVENT_END:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENTS_TAG_TEST:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENT_TAG_BATT_CHARG_CC:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENT_TAG_BATT_CHARG_CV:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENT_TAG_BATT_CHARG_FLOAT:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENT_TAG_BATT_CHARG_BATT_ERROR:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENT_TAG_BATT_CHARG_OVERTEMP:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		case EVENT_TAG_BATT_CHARG_BATT_REVIVE:
			return String.format("%s", ModelStrings.LOG_STRINGS[this.event]);
		default:
			// Negative and out-of-array codes also land here, so this path never indexes
			// LOG_STRINGS.
			return String.format("UNKNOWN");
		}
	}
}
