package com.ixnorel.nps2400.enduser.model;

import com.ixnorel.common.lib.DataConvert;

/**
 * Mirror of the device settings record. The byte-array constructor decodes it and writeToBuffer
 * encodes it in exactly the same field order and widths. Change both together, or fields land in
 * the wrong bytes.
 */
public class ModelDeviceSettings {

	/**
	 * Record size in bytes, with u16 taking 2 bytes and u8 or bool taking 1. The fields add up as
	 * 3 u16, 4 skipped, 7 u16, 12 skipped, 14 one-byte fields, 13 skipped, 1 u8 and the u16 crc:
	 * 6+4+14+12+14+13+1+2 = 66. Buffers must hold at least offset + 66 bytes.
	 */
	public static final int BUFFER_SIZE = 66;

	public static final int MODE_OVERBOOST = 0;
	public static final int MODE_CURRENT_LIMIT = 1;
	public static final int MODE_BATTERY_CHARGER = 2;

	public static final int BATTERY_VOLTAGE_12V = 0;
	public static final int BATTERY_VOLTAGE_24V = 1;

	/**
	 * setWiring clamps to the range WIRING_3_PHASES..WIRING_2_PHASES, so these must stay the
	 * lowest and highest valid wiring codes.
	 */
	public static final int WIRING_3_PHASES = 0;
	public static final int WIRING_2_PHASES = 1;

	/**
	 * Hardware (u8) language
	 */
	private int language;
	/**
	 * Hardware (bool)
	 */
	private boolean remoteShutdownPolarityHigh;
	/**
	 * Hardware (u8)
	 */
	private int temperatureUnit;
	/**
	 * Software (bool)
	 */
	private boolean buzzerEnable;
	/**
	 * Hardware (u8)
	 */
	private int operationalMode;
	/**
	 * Hardware (u8) 0 --> GEL, 1 --> open, 2 --> custom 3 --> lithion
	 */
	private int batteryType;
	/**
	 * Hardware (u16)
	 */
	private int batteryCapacity;
	/**
	 * Hardware (u16)
	 */
	private int batteryNomVoltage;
	/**
	 * Hardware (u16) Charge voltage.
	 * 
	 */
	private double batteryChargeVoltage;
	/**
	 * Software (u16)
	 */
	private int validTag;
	/**
	 * Software (u8) 1 --> basic, 2 --> advanced
	 */
	private int batteryChargeMode;
	/**
	 * Hardware (bool)
	 */
	private boolean relayOnDcOk;
	/**
	 * Hardware (bool)
	 */
	private boolean relayOnIoutOk;
	/**
	 * Hardware (bool)
	 */
	private boolean relayOnAcOk;
	/**
	 * Hardware (bool)
	 */
	private boolean relayOnTempOk;
	/**
	 * Hardware (u16)
	 */
	private int powerMaximal;
	/**
	 * Hardware (u16)
	 */
	private int vinMinAlarm;
	/**
	 * Hardware (u16)
	 */
	private int vinMaxAlarm;
	/**
	 * Hardware (u8) LCD Bias, range [0..10] +20%/div
	 */
	private int lcdBias;
	/**
	 * Hardware (u8) 0 -> 3 wiring, 1 -> 2 wiring
	 */
	private int wiring;
	/**
	 * Hardware (bool)
	 */
	private boolean lockSettings;
	/**
	 * Software (u8)
	 */
	private int currentBank;
	/**
	 * Hardware (u16) this member is used in an array of float to indicate the
	 * presence of a valid value. Range[0..100] Crc not done on the floats.
	 * Otherwise floats must be checked.
	 */
	private int crc;

	/*
	 * Floats on the device are initialized anyway, but we have no
	 * means/protocol to identify it... So, the float value are supposed valid
	 * if the crc is valid (something around 100).
	 */
	/**
	 * Hardware (u16) translate float to Hardware (u16) x100
	 */
	private double vout;

	/**
	 * Both current fields are held in amps; in the raw record they are u16 tenths of an amp.
	 */
	private double ioutMax;

	private double ioutAlarm;

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 */
	public ModelDeviceSettings() {
	}

	/**
	 * <p>
	 * Constructor
	 * </p>
	 * 
	 * @param buffer
	 *            Raw data.
	 * @param offset
	 *            First byte to read in the buffer.
	 */
	public ModelDeviceSettings(byte[] buffer, DataConvert.Offset offset) {
		// Every DataConvert read advances the shared offset, so the call order here is the byte
		// layout.
		setPout_max(DataConvert.getU16(buffer, offset));
		setVin_min_alarm(DataConvert.getU16(buffer, offset));
		setVin_max_alarm(DataConvert.getU16(buffer, offset));
		// The four bytes between vin_max_alarm and vout are skipped and not decoded.
		offset.increment(4);
		// Scaled fields go through the static converters: vout is in hundredths of a volt, and the
		// two currents and the charge voltage are in tenths.
		setVout(getVoutFromSettingsValue (DataConvert.getU16(buffer, offset)));
		setIout_max(getIoutFromSettingsValue(DataConvert.getU16(buffer, offset)));
		setIout_alarm(getIoutFromSettingsValue(DataConvert.getU16(buffer, offset)));
		setBatt_cap(DataConvert.getU16(buffer, offset));
		setBatt_nom_voltage(DataConvert.getU16(buffer, offset));
		setBatt_charge_voltage(getBattChargeValueFromSettingsValue(DataConvert.getU16(buffer, offset)));
		setValidTag(DataConvert.getU16(buffer, offset));
		offset.increment(12);
		setLang(DataConvert.getU8(buffer, offset));
		setRemote_shut_polarity(DataConvert.getBool(buffer, offset));
		setTemp_unit(DataConvert.getU8(buffer, offset));
		setBuzzer_enable(DataConvert.getBool(buffer, offset));
		setMode(DataConvert.getU8(buffer, offset));
		setBatt_type(DataConvert.getU8(buffer, offset));
		setBatt_charge_mode(DataConvert.getU8(buffer, offset));
		setRelayOnDcOk(DataConvert.getBool(buffer, offset));
		setRelayOnIoutOk(DataConvert.getBool(buffer, offset));
		setRelayOnAcOk(DataConvert.getBool(buffer, offset));
		setRelayOnTempOk(DataConvert.getBool(buffer, offset));
		setLcdBias(DataConvert.getU8(buffer, offset));
		// This goes through setWiring, so a raw byte other than 0 or 1 is stored as 0 and written
		// back as 0. For such input a decode then encode is not byte-identical.
		setWiring(DataConvert.getU8(buffer, offset));
		setLockSettings(DataConvert.getBool(buffer, offset));
		offset.increment(13);
		setCurrentBank(DataConvert.getU8(buffer, offset));
		// The crc is stored as read; this class never checks it against the data.
		setCrc(DataConvert.getU16(buffer, offset));
	}

	/**
	 * <p>
	 * Constructor
	 * </p>
	 * 
	 * @param buffer
	 *            Raw data.
	 * @param offset
	 *            First byte to read in the buffer.
	 */
	public ModelDeviceSettings(byte[] buffer, int offset) {
		// A fresh Offset is used, so the caller cannot learn where decoding stopped. Use the
		// Offset overload to keep reading after this record.
		this(buffer, new DataConvert.Offset(offset));
	}

	/**
	 * <p>
	 * Write the CHARGER settings to the specified buffer
	 * </p>
	 * 
	 * @param buffer
	 *            The buffer to write to
	 * @param offset
	 *            First byte to write in the buffer.
	 */
	public void writeToBuffer(byte[] buffer, DataConvert.Offset offset) {
		// The order and widths must match the constructor field for field.
		DataConvert.setU16(getPout_max(), buffer, offset);
		DataConvert.setU16(getVin_min_alarm(), buffer, offset);
		DataConvert.setU16(getVin_max_alarm(), buffer, offset);
		// Skipped ranges are not written; those bytes keep whatever the buffer already held.
		offset.increment(4);
		DataConvert.setU16(getSettingsFromVoutValue (getVout()), buffer, offset);
		DataConvert.setU16(getSettingsFromIoutValue (getIout_max()), buffer, offset);
		DataConvert.setU16(getSettingsFromIoutValue (getIout_alarm()), buffer, offset);
		DataConvert.setU16(getBatt_cap(), buffer, offset);
		DataConvert.setU16(getBatt_nom_voltage(), buffer, offset);
		DataConvert.setU16(getSettingsFromBattChargeValue (getBatt_charge_voltage()), buffer, offset);
		DataConvert.setU16(getValidTag(), buffer, offset);
		offset.increment(12);
		DataConvert.setU8(getLang(), buffer, offset);
		DataConvert.setBool(getRemote_shut_polarity(), buffer, offset);
		DataConvert.setU8(getTemp_unit(), buffer, offset);
		DataConvert.setBool(getBuzzer_enable(), buffer, offset);
		DataConvert.setU8(getMode(), buffer, offset);
		DataConvert.setU8(getBatt_type(), buffer, offset);
		DataConvert.setU8(getBatt_charge_mode(), buffer, offset);
		DataConvert.setBool(isRelayOnDcOk(), buffer, offset);
		DataConvert.setBool(isRelayOnIoutOk(), buffer, offset);
		DataConvert.setBool(isRelayOnAcOk(), buffer, offset);
		DataConvert.setBool(isRelayOnTempOk(), buffer, offset);
		DataConvert.setU8(getLcdBias(), buffer, offset);
		DataConvert.setU8(getWiring(), buffer, offset);
		DataConvert.setBool(getLockSettings(), buffer, offset);
		offset.increment(13);
		DataConvert.setU8(getCurrentBank(), buffer, offset);
		DataConvert.setU16(getCrc(), buffer, offset);
	}

	/**
	 * <p>
	 * Write the CHARGER settings to the specified buffer
	 * </p>
	 * 
	 * @param buffer
	 *            The buffer to write to
	 * @param offset
	 *            First byte to write in the buffer.
	 */
	public void writeToBuffer(byte[] buffer, int offset) {
		// A fresh Offset is used, so the caller cannot learn where writing stopped.
		writeToBuffer(buffer, new DataConvert.Offset(offset));
	}

	/**
	 * @param settingsValue
	 * @return vout in Volts
	 */
	public static double getVoutFromSettingsValue (int settingsValue) {
		double result = settingsValue;
		// Example: raw 1234 gives 12.34 V. This factor must equal the one in
		// getSettingsFromVoutValue, or values drift on each read and write.
		result /= 100.0F;
		return result;
	}

	/**
	 * @param voutInVolts
	 * @return vout in setting format 
	 */
	public static int getSettingsFromVoutValue (double voutInVolts) {
		// The multiply is done in float and then truncated toward zero, not rounded: 12.345 V
		// gives 1234. The result is not range-checked here, so a value outside 0..65535 goes to
		// setU16 as is.
		double result = ((float)voutInVolts) * 100.0F; 
		return (int)result;
	}

	/**
	 * @param settingsValue
	 * @return Iout in Amps
	 */
	public static double getIoutFromSettingsValue (int settingsValue) {
		double result = settingsValue;
		// Example: raw 125 gives 12.5 A.
		result /= 10.0F;
		return result;
	}

	/**
	 * @param ioutInAmps
	 * @return Iout in setting format
	 */
	public static int getSettingsFromIoutValue (double ioutInAmps) {
		// Float multiply, then truncation: 12.57 A gives 125, not 126.
		double result = ((float)ioutInAmps) * 10.0F; 
		return (int)result;
	}

	
	/**
	 * @param settingsValue
	 * @return batt charge in volts
	 */
	public static double getBattChargeValueFromSettingsValue (int settingsValue) {
		double result = settingsValue;
		// Example: raw 138 gives 13.8 V.
		result /= 10.0F;
		return result;
	}
	/**
	 * @return Batt charge in setting format. 
	 */
	public static int getSettingsFromBattChargeValue (double chargeInVolts) {
		// Same truncation as the current converter: 13.85 V gives 138.
		double result = ((float)chargeInVolts) * 10.0F; 
		return (int)result;
	}
	
	/**
	 * <p>
	 * 1 -&gt; English<br/>
	 * 2 -&gt; French<br/>
	 * 3 -&gt; Spanish<br/>
	 * 4 -&gt; Italian<br/>
	 * 5 -&gt; German<br/>
	 * 6 -&gt; Russian<br/>
	 * </p>
	 * 
	 * @return the language
	 */
	public int getLang() {
		return language;
	}

	/**
	 * 1 -&gt; English<br/>
	 * 2 -&gt; French<br/>
	 * 3 -&gt; Spanish<br/>
	 * 4 -&gt; Italian<br/>
	 * 5 -&gt; German<br/>
	 * 6 -&gt; Russian<br/>
	 * 
	 * @param lang
	 *            the language to set
	 */
	public void setLang(int lang) {
		this.language = lang;
	}

	/**
	 * @return the pout_max
	 */
	public int getPout_max() {
		return powerMaximal;
	}

	/**
	 * <p>
	 * Set the maximal nominal power of the Charger.
	 * </p>
	 * 
	 * @param pout_max
	 *            the pout_max to set
	 */
	public void setPout_max(int pout_max) {
		this.powerMaximal = pout_max;
	}

	/**
	 * <p>
	 * Get the minimum voltage alarm.
	 * </p>
	 * 
	 * @return the vin_min_alarm
	 */
	public int getVin_min_alarm() {
		return vinMinAlarm;
	}

	/**
	 * <p>
	 * Set the minimum voltage alarm.
	 * </p>
	 * 
	 * @param vin_min_alarm
	 *            the vin_min_alarm to set
	 */
	public void setVin_min_alarm(int vin_min_alarm) {
		this.vinMinAlarm = vin_min_alarm;
	}

	/**
	 * <p>
	 * Get the maximum voltage alarm.
	 * </p>
	 * 
	 * @return the vin_max_alarm
	 */
	public int getVin_max_alarm() {
		return vinMaxAlarm;
	}

	/**
	 * <p>
	 * Set the maximum voltage alarm.
	 * </p>
	 * 
	 * @param vin_max_alarm
	 *            the vin_max_alarm to set
	 */
	public void setVin_max_alarm(int vin_max_alarm) {
		this.vinMaxAlarm = vin_max_alarm;
	}

	/**
	 * <p>
	 * Get the required VOUT
	 * </p>
	 * @return the vout
	 */
	public double getVout() {
		return vout;
	}

	/**
	 * <p>
	 * Set the required VOUT
	 * </p>
	 * @param vout the vout to set
	 */
	public void setVout(double vout) {
		this.vout = vout;
	}

	/**
	 * <p>
	 * Get iout_max
	 * </p>
	 * @return the iout_max
	 */
	public double getIout_max() {
		return ioutMax;
	}

	/**
	 * <p>
	 * set iout_max
	 * </p>
	 * @param iout_max the iout_max to set
	 */
	public void setIout_max(double iout_max) {
		this.ioutMax = iout_max;
	}

	/**
	 * <p>
	 * get iout_alarm
	 * </p>
	 * @return the iout_alarm
	 */
	public double getIout_alarm() {
		return ioutAlarm;
	}

	/**
	 * <p>
	 * set iout alarm
	 * </p>
	 * @param iout_alarm the iout_alarm to set
	 */
	public void setIout_alarm(double iout_alarm) {
		this.ioutAlarm = iout_alarm;
	}

	/**
	 * <p>
	 * True if Shutdown polarity is active High, False for active low.
	 * </p>
	 * 
	 * @return true if Shutdown polarity is Active High
	 */
	public boolean getRemote_shut_polarity() {
		return remoteShutdownPolarityHigh;
	}

	/**
	 * <p>
	 * Set remote shutdown port pin. True if active High polarity, false if
	 * active low.
	 * </p>
	 * 
	 * @param remoteShutPolarity
	 *            true if active High polarity, false if active low.
	 */
	public void setRemote_shut_polarity(boolean remoteShutPolarity) {
		this.remoteShutdownPolarityHigh = remoteShutPolarity;
	}

	/**
	 * @return the temp_unit ; 0 -> Celcius, 1 -> Fahrenheit
	 */
	public int getTemp_unit() {
		return temperatureUnit;
	}

	/**
	 * @param temp_unit
	 *            the temp_unit to set
	 */
	public void setTemp_unit(int temp_unit) {
		this.temperatureUnit = temp_unit;
	}

	/**
	 * @return true if the buzzer is enable
	 */
	public boolean getBuzzer_enable() {
		return buzzerEnable;
	}

	/**
	 * @param buzzerEnable
	 *            the buzzerEnable to set
	 */
	public void setBuzzer_enable(boolean buzzerEnable) {
		this.buzzerEnable = buzzerEnable;
	}

	/**
	 * @return the mode
	 */
	public int getMode() {
		return operationalMode;
	}

	/**
	 * @param mode
	 *            the mode to set 0=>boost, 1=>current limit, 2=>battery charger
	 */
	public void setMode(int mode) {
		this.operationalMode = mode;
	}

	/**
	 * <p>
	 * Battery type to charge; 0 --> GEL, 1 --> open, 2 --> custom 3 -->
	 * lithion.
	 * </p>
	 * 
	 * @return the batt_type
	 */
	public int getBatt_type() {
		return batteryType;
	}

	/**
	 * <p>
	 * Set the Battery type to charge; 0 --> GEL, 1 --> open, 2 --> custom 3 -->
	 * lithion.
	 * </p>
	 * 
	 * @param batt_type
	 *            the batt_type to set
	 */
	public void setBatt_type(int batt_type) {
		this.batteryType = batt_type;
	}

	/**
	 * <p>
	 * The battery capacity, unit is A*h.
	 * </p>
	 * 
	 * @return the batt_cap
	 */
	public int getBatt_cap() {
		return batteryCapacity;
	}

	/**
	 * <p>
	 * Set the Battery capacity, unit is A*h;
	 * </p>
	 * 
	 * @param batt_cap
	 *            the batt_cap to set
	 */
	public void setBatt_cap(int batt_cap) {
		this.batteryCapacity = batt_cap;
	}

	/**
	 * <p>
	 * Battery nominal voltage, unit is Volts.
	 * </p>
	 * 
	 * @return the batt_nom_voltage
	 */
	public int getBatt_nom_voltage() {
		return batteryNomVoltage;
	}

	/**
	 * <p>
	 * Set the Battery nominal voltage, unit is Volts.
	 * </p>
	 * 
	 * @param batt_nom_voltage
	 *            the batt_nom_voltage to set
	 */
	public void setBatt_nom_voltage(int batt_nom_voltage) {
		this.batteryNomVoltage = batt_nom_voltage;
	}

	/**
	 * <p>
	 * Battery min charge floating voltage, unit is Volts.
	 * </p>
	 * 
	 * @return the batt_charge_voltage
	 */
	public double getBatt_charge_voltage() {
		return batteryChargeVoltage;
	}

	/**
	 * <p>
	 * Set the battery min charge floating voltage, unit is Volts.
	 * </p>
	 * @param batt_charge_voltage so set
	 */
	public void setBatt_charge_voltage(double batt_charge_voltage) {
		this.batteryChargeVoltage = batt_charge_voltage;
	}

	/**
	 * @return the validTag
	 */
	public int getValidTag() {
		return validTag;
	}

	/**
	 * @param validTag
	 *            the validTag to set
	 */
	public void setValidTag(int validTag) {
		this.validTag = validTag;
	}

	/**
	 * <p>
	 * charging mode; 1 --> basic, 2 --> advanced
	 * </p>
	 * 
	 * @return the batt_charge_mode
	 */
	public int getBatt_charge_mode() {
		return batteryChargeMode;
	}

	/**
	 * <p>
	 * Set the charging mode; 1 --> basic, 2 --> advanced
	 * </p>
	 * 
	 * @param batt_charge_mode
	 *            the batt_charge_mode to set
	 */
	public void setBatt_charge_mode(int batt_charge_mode) {
		this.batteryChargeMode = batt_charge_mode;
	}

	/**
	 * @return the relayOnDcOk
	 */
	public boolean isRelayOnDcOk() {
		return relayOnDcOk;
	}

	/**
	 * @param relayOnDcOk
	 *            the relayOnDcOk to set
	 */
	public void setRelayOnDcOk(boolean relayOnDcOk) {
		this.relayOnDcOk = relayOnDcOk;
	}

	/**
	 * @return the relayOnIoutOk
	 */
	public boolean isRelayOnIoutOk() {
		return relayOnIoutOk;
	}

	/**
	 * @param relayOnIoutOk
	 *            the relayOnIoutOk to set
	 */
	public void setRelayOnIoutOk(boolean relayOnIoutOk) {
		this.relayOnIoutOk = relayOnIoutOk;
	}

	/**
	 * @return the relayOnAcOk
	 */
	public boolean isRelayOnAcOk() {
		return relayOnAcOk;
	}

	/**
	 * @param relayOnAcOk
	 *            the relayOnAcOk to set
	 */
	public void setRelayOnAcOk(boolean relayOnAcOk) {
		this.relayOnAcOk = relayOnAcOk;
	}

	/**
	 * @return the relayOnTempOk
	 */
	public boolean isRelayOnTempOk() {
		return relayOnTempOk;
	}

	/**
	 * @param relayOnTempOk
	 *            the relayOnTempOk to set
	 */
	public void setRelayOnTempOk(boolean relayOnTempOk) {
		this.relayOnTempOk = relayOnTempOk;
	}

	/**
	 * @return true if Lockout keyboard is activated.
	 */
	public boolean getLockSettings() {
		return lockSettings;
	}

	/**
	 * Set true to lock the keyboard, false to unlock.
	 * 
	 * @param lock_settings
	 *            the lock_settings to set
	 */
	public void setLockSettings(boolean lock_settings) {
		this.lockSettings = lock_settings;
	}


	/**
	 * @return the lcdBias
	 */
	public int getLcdBias() {
		return lcdBias;
	}

	/**
	 * @param lcdBias the lcdBias to set
	 * 
	 */
	public void setLcdBias(int lcdBias) {
		this.lcdBias = lcdBias;
	}

	/**
	 * @return the wiring
	 */
	public int getWiring() {
		return wiring;
	}

	/**
	 * @param wiring the wiring to set; out-of-range values fall back to 3 phases
	 * 
	 */
	public void setWiring(int wiring) {
		// Values outside 0..1 fall back to 3 phases rather than being rejected.
		if ((wiring<WIRING_3_PHASES) || (wiring>WIRING_2_PHASES)) {
			wiring = WIRING_3_PHASES;
		}
		this.wiring = wiring;
	}

	/**
	 * @return the currentBank
	 */
	public int getCurrentBank() {
		return currentBank;
	}

	/**
	 * @param currentBank the currentBank to set
	 */
	public void setCurrentBank(int currentBank) {
		this.currentBank = currentBank;
	}

	/**
	 * @return the crc
	 */
	public int getCrc() {
		return crc;
	}

	/**
	 * @param crc the crc to set
	 */
	public void setCrc(int crc) {
		this.crc = crc;
	}


	@Override
	public String toString() {
		// One "name: value" line per field, separated by CRLF.
		String str = "";
		str += "language: " + language + "\r\n";
		str += "remoteShutdownPolarityHigh: " + remoteShutdownPolarityHigh
				+ "\r\n";
		str += "temperatureUnit: " + temperatureUnit + "\r\n";
		str += "buzzerEnable: " + buzzerEnable + "\r\n";
		str += "operationalMode: " + operationalMode + "\r\n";
		str += "batteryType: " + batteryType + "\r\n";
		str += "batteryCapacity: " + batteryCapacity + "\r\n";
		str += "batteryNomVoltage: " + batteryNomVoltage + "\r\n";
		str += "batteryChargeVoltage: " + batteryChargeVoltage + "\r\n";
		str += "validTag: " + validTag + "\r\n";
		str += "batteryChargeMode: " + batteryChargeMode + "\r\n";
		str += "relayOnDcOk: " + relayOnDcOk + "\r\n";
		str += "relayOnIoutOk: " + relayOnIoutOk + "\r\n";
		str += "relayOnAcOk: " + relayOnAcOk + "\r\n";
		str += "relayOnTempOk: " + relayOnTempOk + "\r\n";
		str += "powerMaximal: " + powerMaximal + "\r\n";
		str += "vinMinAlarm: " + vinMinAlarm + "\r\n";
		str += "vinMaxAlarm: " + vinMaxAlarm + "\r\n";
		str += "lcdBias: " + lcdBias + "\r\n";
		str += "currentBank: " + currentBank + "\r\n";
		str += "crc: " + crc + "\r\n";
		str += "vout: " + vout + "\r\n";
		str += "ioutMax: " + ioutMax + "\r\n";
		str += "ioutAlarm: " + ioutAlarm + "\r\n";
		return str;
	}




}
