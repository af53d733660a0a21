package com.ixnorel.nps2400.enduser.model;

import java.util.Calendar;

/**
 * Plain holder for values read from a device. Every setter stores its argument unchanged, with no
 * range or null check, and nothing in this class converts units or derives one field from another.
 */
public class ModelDeviceInfo {

	// calr_temp_delta_avg :
	private double mAveragePower = 0;

	// iout_amp_delta_avg :
	private double mAverageCurrent = 0;

	// temp_delta_avg :
	private double mAverageTemp = 0;

	// calr_count
	private double mAverageCount = 0;

	/**
	 * Each measured or PWM quantity has an A and a B calibration coefficient. They are only stored
	 * here; any formula combining A and B is applied by the caller.
	 */
	private double mIoutMeasCalA = 0;
	private double mIoutMeasCalB = 0;
	private double mVoutMeasCalA = 0;
	private double mVoutMeasCalB = 0;
	private double mIoutPwmCalA = 0;
	private double mIoutPwmCalB = 0;
	private double mVoutPwmCalA = 0;
	private double mVoutPwmCalB = 0;
	private double mVinMeasCalA = 0;
	private double mVinMeasCalB = 0;
	private double mVpfcMeasCalA = 0;
	private double mVpfcMeasCalB = 0;

	/**
	 * Grid off event counter. This event happens if the product is used in a
	 * backup mode (buck/boost by operating):<br>
	 * -Over boost mode, if the grid cannot supply enough power to the loads.<br>
	 * -Current limitation mode, if the grid cannot supply enough power to the
	 * loads.<br>
	 */
	private int mGridEventCount = 0;

	/**Over temperature count. A product in over temperature will switch off all power outputs automatically until the unit stops overheating.*/
	private int mLoadEventCount = 0;

	/**Environment counter. The counter increments whenever a power failure or voltage sag occurs. Power glitches and sags that occur less than 10 msec
	apart and result in continuous power outage are not counted as separate events.*/
	private int mEnvironementEventCount = 0;

	/**
	 * Power cycles and the two operating times are long, while the event counters above are int.
	 * They start at 0 and change only through their setters; this class never increments them.
	 */
	private long mPowerCycles = 0;
	private long mOperatingTime = 0;
	private long mFanOperatingTime = 0;
	/**
	 * Serial and name stay null until set, so readers of getSerial and getName must handle null.
	 */
	private String mSerial = null;
	private String mName = null;

	private double mCurrentVin = 0;
	private double mCurrentVout = 0;
	private double mCurrentIout = 0;
	private double mCurrentTemp = 0;
	private double mCurrentExtTemp = 0;
	private int mFanSpeed = 0;

	/**
	 * These fields have no initializer and take Java defaults: 0 for the ints, false for the alarm
	 * flag and null for both Calendars.
	 */
	private int mOlOnTimeMs;

	private boolean mMaintenanceAlarmEnable;
	private int mMaintenanceTimeIntervalKiloHours;
	/**
	 * Both Calendars are stored and returned by reference, not copied. Changing a Calendar after
	 * passing it in, or after getting it back, changes this object's state too.
	 */
	private Calendar mMaintenanceSinceLastTime;
	private Calendar mLastAccessTime;

	public double getAveragePower() {
		return mAveragePower;
	}

	public void setAveragePower(double averagePower) {
		this.mAveragePower = averagePower;
	}

	public double getAverageCurrent() {
		return mAverageCurrent;
	}

	public void setAverageCurrent(double averageCurrent) {
		this.mAverageCurrent = averageCurrent;
	}

	public double getAverageTemp() {
		return mAverageTemp;
	}

	public void setAverageTemp(double averageTemp) {
		this.mAverageTemp = averageTemp;
	}

	public double getAverageCount() {
		return mAverageCount;
	}

	/**
	 * The count is held as a double, so a fractional value passed in is kept as given.
	 */
	public void setAverageCount(double averageCount) {
		this.mAverageCount = averageCount;
	}

	public double getIoutMeasCalA() {
		return mIoutMeasCalA;
	}

	public void setIoutMeasCalA(double ioutMeasCalA) {
		this.mIoutMeasCalA = ioutMeasCalA;
	}

	public double getIoutMeasCalB() {
		return mIoutMeasCalB;
	}

	public void setIoutMeasCalB(double ioutMeasCalB) {
		this.mIoutMeasCalB = ioutMeasCalB;
	}

	public double getVoutMeasCalA() {
		return mVoutMeasCalA;
	}

	public void setVoutMeasCalA(double voutMeasCalA) {
		this.mVoutMeasCalA = voutMeasCalA;
	}

	public double getVoutMeasCalB() {
		return mVoutMeasCalB;
	}

	public void setVoutMeasCalB(double voutMeasCalB) {
		this.mVoutMeasCalB = voutMeasCalB;
	}

	public double getIoutPwmCalA() {
		return mIoutPwmCalA;
	}

	public void setIoutPwmCalA(double ioutPwmCalA) {
		this.mIoutPwmCalA = ioutPwmCalA;
	}

	public double getIoutPwmCalB() {
		return mIoutPwmCalB;
	}

	public void setIoutPwmCalB(double ioutPwmCalB) {
		this.mIoutPwmCalB = ioutPwmCalB;
	}

	public double getVoutPwmCalA() {
		return mVoutPwmCalA;
	}

	public void setVoutPwmCalA(double voutPwmCalA) {
		this.mVoutPwmCalA = voutPwmCalA;
	}

	public double getVoutPwmCalB() {
		return mVoutPwmCalB;
	}

	public void setVoutPwmCalB(double voutPwmCalB) {
		this.mVoutPwmCalB = voutPwmCalB;
	}

	public double getVinMeasCalA() {
		return mVinMeasCalA;
	}

	public void setVinMeasCalA(double vinMeasCalA) {
		this.mVinMeasCalA = vinMeasCalA;
	}

	public double getVinMeasCalB() {
		return mVinMeasCalB;
	}

	public void setVinMeasCalB(double vinMeasCalB) {
		this.mVinMeasCalB = vinMeasCalB;
	}

	public double getVpfcMeasCalA() {
		return mVpfcMeasCalA;
	}

	public void setVpfcMeasCalA(double vpfcMeasCalA) {
		this.mVpfcMeasCalA = vpfcMeasCalA;
	}

	public double getVpfcMeasCalB() {
		return mVpfcMeasCalB;
	}

	public void setVpfcMeasCalB(double vpfcMeasCalB) {
		this.mVpfcMeasCalB = vpfcMeasCalB;
	}
	/**
	 * Grid off event counter. This event happens if the product is used in a
	 * backup mode (buck/boost by operating):<br>
	 * -Over boost mode, if the grid cannot supply enough power to the loads.<br>
	 * -Current limitation mode, if the grid cannot supply enough power to the
	 * loads.<br>
	 * @return the mGridEventCount
	 */
	public int getGridEventCount() {
		return mGridEventCount;
	}

	/**
	 * @param gridEventCount the mGridEventCount to set
	 */
	public void setGridEventCount(int gridEventCount) {
		this.mGridEventCount = gridEventCount;
	}

	/**
	 * Over temperature count. A product in over temperature will switch off all power outputs automatically until the unit stops overheating.
	 * @return the mLoadEventCount
	 */
	public int getLoadEventCount() {
		return mLoadEventCount;
	}

	/**
	 * @param loadEventCount the mLoadEventCount to set
	 */
	public void setLoadEventCount(int loadEventCount) {
		this.mLoadEventCount = loadEventCount;
	}

	/**
	 * Environment counter. The counter increments whenever a power failure or voltage sag occurs. Power glitches and sags that occur less than 10 msec
apart and result in continuous power outage are not counted as separate events.
	 * @return the mEnvironementEventCount
	 */
	public int getEnvironementEventCount() {
		return mEnvironementEventCount;
	}

	/**
	 * Environment counter. The counter increments whenever a power failure or voltage sag occurs. Power glitches and sags that occur less than 10 msec
apart and result in continuous power outage are not counted as separate events.
	 * @param environementEventCount the mEnvironementEventCount to set
	 */
	public void setEnvironementEventCount(int environementEventCount) {
		this.mEnvironementEventCount = environementEventCount;
	}

	public long getPowerCycles() {
		return mPowerCycles;
	}

	public void setPowerCycles(long powerCycles) {
		this.mPowerCycles = powerCycles;
	}

	public long getOperatingTime() {
		return mOperatingTime;
	}

	public void setOperatingTime(long operatingTime) {
		this.mOperatingTime = operatingTime;
	}

	public long getFanOperatingTime() {
		return mFanOperatingTime;
	}

	public void setFanOperatingTime(long fanOperatingTime) {
		this.mFanOperatingTime = fanOperatingTime;
	}

	public String getSerial() {
		return mSerial;
	}

	public void setSerial(String serial) {
		this.mSerial = serial;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public double getCurrentVin() {
		return mCurrentVin;
	}

	public void setCurrentVin(double currentVin) {
		this.mCurrentVin = currentVin;
	}

	public double getCurrentVout() {
		return mCurrentVout;
	}

	public void setCurrentVout(double currentVout) {
		this.mCurrentVout = currentVout;
	}

	public double getCurrentIout() {
		return mCurrentIout;
	}

	public void setCurrentIout(double currentIout) {
		this.mCurrentIout = currentIout;
	}

	public double getCurrentTemp() {
		return mCurrentTemp;
	}

	public void setCurrentTemp(double currentTemp) {
		this.mCurrentTemp = currentTemp;
	}

	public double getCurrentExtTemp() {
		return mCurrentExtTemp;
	}

	public void setCurrentExtTemp(double currentExtTemp) {
		this.mCurrentExtTemp = currentExtTemp;
	}

	public int getFanSpeed() {
		return mFanSpeed;
	}

	public void setFanSpeed(int fanSpeed) {
		this.mFanSpeed = fanSpeed;
	}

	public int getOl_on_time_ms() {
		return mOlOnTimeMs;
	}

	public void setOl_on_time_ms(int ol_on_time_ms) {
		this.mOlOnTimeMs = ol_on_time_ms;
	}

	public boolean isMaintenance_alarm_enable() {
		return mMaintenanceAlarmEnable;
	}

	public void setMaintenance_alarm_enable(boolean maintenance_alarm_enable) {
		this.mMaintenanceAlarmEnable = maintenance_alarm_enable;
	}

	public int getMaintenance_time_interval_kilo_hours() {
		return mMaintenanceTimeIntervalKiloHours;
	}

	public void setMaintenance_time_interval_kilo_hours(
			int maintenance_time_interval_kilo_hours) {
		// The unit is thousands of hours, as the name says. No bound is checked, so 0 or a
		// negative value is stored as given.
		this.mMaintenanceTimeIntervalKiloHours = maintenance_time_interval_kilo_hours;
	}

	/**
	 * @return the mMaintenanceSinceLastTime
	 *         Next maintenance time, but also until next maintenance alarm
	 *         occur.
	 */
	public Calendar getMaintenance_since_last_time() {
		return mMaintenanceSinceLastTime;
	}

	/**
	 * @param maintenance_next_time
	 *            the mMaintenanceSinceLastTime to set
	 */
	public void setMaintenance_since_last_time(
			Calendar maintenance_next_time) {
		// The reference is stored as is; passing null clears the value.
		this.mMaintenanceSinceLastTime = maintenance_next_time;
	}

	/**
	 * @return last UPS time modified its largest parameters
	 */
	public Calendar getLastAccessTime() {
		return mLastAccessTime;
	}

	public void setLastAccessTime(Calendar lastAccessTime) {
		this.mLastAccessTime = lastAccessTime;
	}
}
