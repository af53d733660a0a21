/*
 * Decodes one fixed-layout binary record of 148 bytes into typed fields, can encode those fields
 * back into a byte array, and can dump them as text. Both the constructor and writeToBuffer walk
 * the same field sequence through one shared DataConvert.Offset cursor. Strings, floats and
 * unsigned integers of 1, 2 and 4 bytes are read or written in turn, with a 12-byte gap before the
 * firmware version and CRC. Between decoding and encoding, the getters and setters read and
 * replace single values, including the twelve calibration floats kept in a nested holder.
 */
package com.ixnorel.nps2400.enduser.model;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.TimeStamp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Setters store values exactly as given, with no range check; the record's field widths are
 * applied only when writeToBuffer encodes the values.
 */
public class ModelData  {    

	
	
	
	/**
	 * Name and serial are the first two fields, 16 bytes each, at record offsets 0-15 and 16-31.
	 */
	private String mName = null;
	private String mSerial = null;
	/**
	 * The four averages are consecutive 4-byte floats at offsets 32-47, read right after the
	 * serial.
	 */
	private float mAveragePower = 0.0f;
	private float mAverageCurrent = 0.0f;
	private float mAverageTemp = 0.0f;
	private float mAverageCount = 0.0f;
	
	/**
	 * These indexes number the twelve calibration floats in the order they are stored, so value i
	 * sits at record offset 48 + 4 * i; for example IDX_VIN_MEAS_CALA, 8, gives 48 + 32 = 80.
	 */
	public static final int IDX_IOUT_MEAS_CALA = 0;
	public static final int IDX_IOUT_MEAS_CALB = 1;
	public static final int IDX_VOUT_MEAS_CALA = 2;
	public static final int IDX_VOUT_MEAS_CALB = 3;
    public static final int IDX_IOUT_PWM_CALA  = 4;
    public static final int IDX_IOUT_PWM_CALB  = 5;
    public static final int IDX_VOUT_PWM_CALA  = 6;
    public static final int IDX_VOUT_PWM_CALB  = 7;
	public static final int IDX_VIN_MEAS_CALA  = 8;
	public static final int IDX_VIN_MEAS_CALB  = 9;
	public static final int IDX_VPFC_MEAS_CALA = 10;
	public static final int IDX_VPFC_MEAS_CALB = 11;
	
	/**
	 * The fields are private, but ModelData can still reach them because Java lets an enclosing
	 * class use a nested class's private members; the class has no methods of its own, so every
	 * access goes through ModelData.
	 */
	public static class Calibration {
		private float mIoutMeasCalA = 0.0f;
		private float mIoutMeasCalB = 0.0f;
		private float mVoutMeasCalA = 0.0f;
		private float mVoutMeasCalB = 0.0f;
	    private float mIoutPwmCalA  = 0.0f;
	    private float mIoutPwmCalB  = 0.0f;
	    private float mVoutPwmCalA  = 0.0f;
	    private float mVoutPwmCalB  = 0.0f;
		private float mVinMeasCalA  = 0.0f;
		private float mVinMeasCalB  = 0.0f;
		private float mVpfcMeasCalA = 0.0f;
		private float mVpfcMeasCalB = 0.0f;
	}	
	/**
	 * Created together with the object, so the constructor can fill the calibration fields
	 * directly without any null check.
	 */
	Calibration mCalibration = new Calibration();
	/**
	 * The four 32-bit counters are held in long, which can carry the full unsigned range up to
	 * 4294967295, beyond what an int can hold.
	 */
	private long mPowerCycles = 0;
	private long mOperatingTime = 0;
	private long mFanOperatingTime = 0;
	private long mMaintenanceSinceLastTime;
	/**
	 * Built from the 4-byte timestamp at offsets 112-115, and turned back into four bytes by
	 * writeToBuffer.
	 */
	private Calendar  mLastAccessTime;
	/**
	 * The three event counts and mOlOnTimeMs are 2-byte fields at offsets 116-123, kept in int so
	 * values up to 65535 stay positive.
	 */
	private int mGridEventCount = 0;
	private int mLoadEventCount = 0;
	private int mEnvironementEventCount = 0;
	private int mOlOnTimeMs;
	/**
	 * A 2-byte interval at offset 124, followed by four 1-byte fields at offsets 126-129.
	 */
	private int mMaintenanceTimeIntervalKiloHours;
	private int mMaintenanceAlarmEnable;
	private int mCurrentEepromBank;
	private int mCriticalError;
	private int mModel;
	/**
	 * The 2-byte tag at offsets 130-131 is the last field before the 12 unstored bytes at 132-143.
	 */
	private int mValidTag;

	/**
	 * The firmware version bytes sit at offsets 144 and 145.
	 */
	private int mFwVersionHi;
	private int mFwVersionLo;
	/**
	 * The final 2 bytes, at 146-147, are read and written as stored and never computed or checked
	 * here, so changing other fields leaves the value as it was unless setCrc is called.
	 */
	private int mCrc;
	


	// constructor
	public ModelData(byte[] buffer,int offset) {
	
		// Wraps the plain index in a new cursor so both constructors share one decoding path; with
		// this form the caller never sees where the cursor ended.
		this(buffer,new DataConvert.Offset(offset));
	}	
	// constructor
	public ModelData(byte[] buffer,DataConvert.Offset offset) {
		// Each string read takes exactly 16 bytes, so the serial always starts 16 bytes after the
		// name, whatever text the name holds.
		this.mName = DataConvert.getString(buffer, offset, 16);	/* (16) String */
		this.mSerial = DataConvert.getString(buffer, offset, 16);	/* (16) String */
		this.mAveragePower = DataConvert.getFloat(buffer, offset);	/* (4) Float */
		this.mAverageCurrent = DataConvert.getFloat(buffer, offset);	/* (4) Float */
		this.mAverageTemp = DataConvert.getFloat(buffer, offset);	/* (4) Float */
		this.mAverageCount = DataConvert.getFloat(buffer, offset);	/* (4) Float */
		// The calibration block runs from 48 to 95 in the same order as the IDX constants; a new
		// calibration value would have to be added here, in writeToBuffer and in the constants
		// alike.
		this.mCalibration.mIoutMeasCalA = DataConvert.getFloat(buffer, offset);	/* (4) 32-bit Floating Point Value */
		this.mCalibration.mIoutMeasCalB = DataConvert.getFloat(buffer, offset);	/* (4) 32-bit Floating Point Value */
		this.mCalibration.mVoutMeasCalA = DataConvert.getFloat(buffer, offset);	/* (4) 32-bit Floating Point Value */
		this.mCalibration.mVoutMeasCalB = DataConvert.getFloat(buffer, offset);	/* (4) 32-bit Floating Point Value */
		this.mCalibration.mIoutPwmCalA  = DataConvert.getFloat(buffer, offset);  /* (4) 32-bit Floating Point Value */
        this.mCalibration.mIoutPwmCalB  = DataConvert.getFloat(buffer, offset);  /* (4) 32-bit Floating Point Value */
        this.mCalibration.mVoutPwmCalA  = DataConvert.getFloat(buffer, offset);  /* (4) 32-bit Floating Point Value */
        this.mCalibration.mVoutPwmCalB  = DataConvert.getFloat(buffer, offset);  /* (4) 32-bit Floating Point Value */
		this.mCalibration.mVinMeasCalA  = DataConvert.getFloat(buffer, offset);  /* (4) 32-bit Floating Point Value */
		this.mCalibration.mVinMeasCalB  = DataConvert.getFloat(buffer, offset);  /* (4) 32-bit Floating Point Value */
		this.mCalibration.mVpfcMeasCalA = DataConvert.getFloat(buffer, offset);  /* (4) 32-bit Floating Point Value */
		this.mCalibration.mVpfcMeasCalB = DataConvert.getFloat(buffer, offset);  /* (4) 32-bit Floating Point Value */
		// Power cycles, operating time, fan time and maintenance time take offsets 96-111, 4 bytes
		// each.
		this.mPowerCycles = DataConvert.getU32(buffer, offset);	/* (4) U32 */
		this.mOperatingTime = DataConvert.getU32(buffer, offset);	/* (4) U32 */
		this.mFanOperatingTime = DataConvert.getU32(buffer, offset);	/* (4) U32 */
		this.mMaintenanceSinceLastTime = DataConvert.getU32(buffer, offset);	/* (4) U32 */
		
		
		// The raw 32-bit value goes through TimeStamp to a Calendar; writeToBuffer reverses this
		// with TimeStamp(Calendar).getValue().
		this.mLastAccessTime = (new TimeStamp(DataConvert.getU32(buffer, offset))).getGregorianCalendar();		/* (4) TimeStamp */
		this.mGridEventCount = DataConvert.getU16(buffer, offset);	/* (2) U16 */
		this.mLoadEventCount = DataConvert.getU16(buffer, offset);	/* (2) U16 */
		this.mEnvironementEventCount = DataConvert.getU16(buffer, offset);	/* (2) U16 */
		this.mOlOnTimeMs = DataConvert.getU16(buffer, offset);	/* (2) U16 */
	
		this.mMaintenanceTimeIntervalKiloHours = DataConvert.getU16(buffer, offset);	/* (2) U16 */
		// Alarm enable, EEPROM bank, critical error and model are single bytes at 126, 127, 128
		// and 129.
		this.mMaintenanceAlarmEnable = DataConvert.getU8(buffer, offset);	/* (1) U8 */
		this.mCurrentEepromBank = DataConvert.getU8(buffer, offset);	/* (1) U8 */
		
		this.mCriticalError = DataConvert.getU8(buffer, offset);	/* (1) U8 */
		this.mModel = DataConvert.getU8(buffer, offset);	/* (1) U8 */
		this.mValidTag = DataConvert.getU16(buffer, offset);	/* (2) U16 */
		// skip 12 bytes
		offset.increment(12);
		// The firmware bytes land at 144 only because the increment above skipped 132-143; nothing
		// from those bytes is kept in the object.
		this.mFwVersionHi = DataConvert.getU8(buffer, offset);	/* (1) U8 */
		this.mFwVersionLo = DataConvert.getU8(buffer, offset);	/* (1) U8 */
		this.mCrc = DataConvert.getU16(buffer, offset);	/* (2) U16 */
	}
	/**
	 * Like the int constructor, this wraps the index in a fresh cursor, so the end position is not
	 * returned.
	 */
	public void writeToBuffer(byte[] buffer,int offset) {
		writeToBuffer(buffer, new DataConvert.Offset(offset));
	}
	/**
	 * Writes the same 148-byte span field by field through the shared cursor, so the target buffer
	 * needs 148 bytes from the start position. Decoding a record and writing it back at the same
	 * position reproduces its bytes, provided every value still fits its field width.
	 */
	public void writeToBuffer(byte[] buffer,DataConvert.Offset offset) {
		// Same order and widths as the constructor; the 12 skipped bytes keep what the buffer held.
		DataConvert.setString(this.mName, buffer, offset, 16);
		DataConvert.setString(this.mSerial, buffer, offset, 16);
		DataConvert.setFloat(this.mAveragePower, buffer, offset);
		DataConvert.setFloat(this.mAverageCurrent, buffer, offset);
		DataConvert.setFloat(this.mAverageTemp, buffer, offset);
		DataConvert.setFloat(this.mAverageCount, buffer, offset);
		DataConvert.setFloat(this.mCalibration.mIoutMeasCalA, buffer, offset);
		DataConvert.setFloat(this.mCalibration.mIoutMeasCalB, buffer, offset);
		DataConvert.setFloat(this.mCalibration.mVoutMeasCalA, buffer, offset);
		DataConvert.setFloat(this.mCalibration.mVoutMeasCalB, buffer, offset);
		DataConvert.setFloat(this.mCalibration.mIoutPwmCalA, buffer, offset);
		DataConvert.setFloat(this.mCalibration.mIoutPwmCalB, buffer, offset);
		DataConvert.setFloat(this.mCalibration.mVoutPwmCalA, buffer, offset);
		DataConvert.setFloat(this.mCalibration.mVoutPwmCalB, buffer, offset);
		DataConvert.setFloat(this.mCalibration.mVinMeasCalA, buffer, offset);
		DataConvert.setFloat(this.mCalibration.mVinMeasCalB, buffer, offset);
		DataConvert.setFloat(this.mCalibration.mVpfcMeasCalA, buffer, offset);
		DataConvert.setFloat(this.mCalibration.mVpfcMeasCalB, buffer, offset);
		DataConvert.setU32(this.mPowerCycles, buffer, offset);
		DataConvert.setU32(this.mOperatingTime, buffer, offset);
		DataConvert.setU32(this.mFanOperatingTime, buffer, offset);
		DataConvert.setU32(this.mMaintenanceSinceLastTime, buffer, offset);
		// The stored Calendar is turned back into the 4-byte timestamp value the constructor
		// decoded at offset 112.
		DataConvert.setU32(new TimeStamp(this.mLastAccessTime).getValue(), buffer, offset);
		DataConvert.setU16(this.mGridEventCount, buffer, offset);
		DataConvert.setU16(this.mLoadEventCount, buffer, offset);
		DataConvert.setU16(this.mEnvironementEventCount, buffer, offset);
		DataConvert.setU16(this.mOlOnTimeMs, buffer, offset);
		DataConvert.setU16(this.mMaintenanceTimeIntervalKiloHours, buffer, offset);
		DataConvert.setU8(this.mMaintenanceAlarmEnable, buffer, offset);
		DataConvert.setU8(this.mCurrentEepromBank, buffer, offset);
		DataConvert.setU8(this.mCriticalError, buffer, offset);
		DataConvert.setU8(this.mModel, buffer, offset);
		DataConvert.setU16(this.mValidTag, buffer, offset);
		// This skip must stay at 12 to match the constructor; any other count would move the
		// firmware bytes and the CRC away from 144-147.
		offset.increment(12);
		DataConvert.setU8(this.mFwVersionHi, buffer, offset);
		DataConvert.setU8(this.mFwVersionLo, buffer, offset);
		// The CRC is written as held in mCrc and is not recomputed from the bytes written above.
		DataConvert.setU16(this.mCrc, buffer, offset);
	}	
	
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getSerial() {
		return mSerial;
	}
	public void setSerial(String serial) {
		this.mSerial = serial;
	}
	public float getAveragePower() {
		return mAveragePower;
	}
	public void setAveragePower(float averagePower) {
		this.mAveragePower = averagePower;
	}
	public float getAverageCurrent() {
		return mAverageCurrent;
	}
	public void setAverageCurrent(float averageCurrent) {
		this.mAverageCurrent = averageCurrent;
	}
	public float getAverageTemp() {
		return mAverageTemp;
	}
	public void setAverageTemp(float averageTemp) {
		this.mAverageTemp = averageTemp;
	}
	public float getAverageCount() {
		return mAverageCount;
	}
	public void setAverageCount(float averageCount) {
		this.mAverageCount = averageCount;
	}
	public float getIoutMeasCalA() {
		return mCalibration.mIoutMeasCalA;
	}
	public void setIoutMeasCalA(float ioutMeasCalA) {
		this.mCalibration.mIoutMeasCalA = ioutMeasCalA;
	}
	public float getIoutMeasCalB() {
		return mCalibration.mIoutMeasCalB;
	}
	public void setIoutMeasCalB(float ioutMeasCalB) {
		this.mCalibration.mIoutMeasCalB = ioutMeasCalB;
	}
	public float getVoutMeasCalA() {
		return mCalibration.mVoutMeasCalA;
	}
	public void setVoutMeasCalA(float voutMeasCalA) {
		this.mCalibration.mVoutMeasCalA = voutMeasCalA;
	}
	public float getVoutMeasCalB() {
		return mCalibration.mVoutMeasCalB;
	}
	public void setVoutMeasCalB(float voutMeasCalB) {
		this.mCalibration.mVoutMeasCalB = voutMeasCalB;
	}
	
	   public float getIoutPwmCalA() {
	        return mCalibration.mIoutPwmCalA;
	    }
	    public void setIoutPwmCalA(float ioutPwmCalA) {
	        this.mCalibration.mIoutPwmCalA = ioutPwmCalA;
	    }
	    public float getIoutPwmCalB() {
	        return mCalibration.mIoutPwmCalB;
	    }
	    public void setIoutPwmCalB(float ioutPwmCalB) {
	        this.mCalibration.mIoutPwmCalB = ioutPwmCalB;
	    }
	    public float getVoutPwmCalA() {
	        return mCalibration.mVoutPwmCalA;
	    }
	    public void setVoutPwmCalA(float voutPwmCalA) {
	        this.mCalibration.mVoutPwmCalA = voutPwmCalA;
	    }
	    public float getVoutPwmCalB() {
	        return mCalibration.mVoutPwmCalB;
	    }
	    public void setVoutPwmCalB(float voutPwmCalB) {
	        this.mCalibration.mVoutPwmCalB = voutPwmCalB;
	    }
	    
	public float getVinMeasCalA() {
		return mCalibration.mVinMeasCalA;
	}
	public void setVinMeasCalA(float vinMeasCalA) {
		this.mCalibration.mVinMeasCalA = vinMeasCalA;
	}
	public float getVinMeasCalB() {
		return mCalibration.mVinMeasCalB;
	}
	public void setVinMeasCalB(float vinMeasCalB) {
		this.mCalibration.mVinMeasCalB = vinMeasCalB;
	}
	public float getVpfcMeasCalA() {
		return mCalibration.mVpfcMeasCalA;
	}
	public void setVpfcMeasCalA(float vpfcMeasCalA) {
		this.mCalibration.mVpfcMeasCalA = vpfcMeasCalA;
	}
	public float getVpfcMeasCalB() {
		return mCalibration.mVpfcMeasCalB;
	}
	public void setVpfcMeasCalB(float vpfcMeasCalB) {
		this.mCalibration.mVpfcMeasCalB = vpfcMeasCalB;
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
	public long getMaintenanceSinceLastTime() {
		return mMaintenanceSinceLastTime;
	}
	public void setMaintenanceSinceLastTime(long maintenanceSinceLastTime) {
		this.mMaintenanceSinceLastTime = maintenanceSinceLastTime;
	}
	/**
	 * Returns the stored Calendar object itself, so changing it from outside also changes what
	 * toString prints and what writeToBuffer encodes.
	 */
	public Calendar getLastAccessTime() {
		return mLastAccessTime;
	}
	public void setLastAccessTime(Calendar lastAccessTime) {
		this.mLastAccessTime = lastAccessTime;
	}
	public int getGridEventCount() {
		return mGridEventCount;
	}
	public void setGridEventCount(int gridEventCount) {
		this.mGridEventCount = gridEventCount;
	}
	public int getLoadEventCount() {
		return mLoadEventCount;
	}
	public void setLoadEventCount(int loadEventCount) {
		this.mLoadEventCount = loadEventCount;
	}
	public int getEnvironementEventCount() {
		return mEnvironementEventCount;
	}
	public void setEnvironementEventCount(int environementEventCount) {
		this.mEnvironementEventCount = environementEventCount;
	}
	public int getOlOnTimeMs() {
		return mOlOnTimeMs;
	}
	public void setOlOnTimeMs(int olOnTimeMs) {
		this.mOlOnTimeMs = olOnTimeMs;
	}
	public int getMaintenanceTimeIntervalKiloHours() {
		return mMaintenanceTimeIntervalKiloHours;
	}
	public void setMaintenanceTimeIntervalKiloHours(
			int maintenanceTimeIntervalKiloHours) {
		this.mMaintenanceTimeIntervalKiloHours = maintenanceTimeIntervalKiloHours;
	}
	public int getMaintenanceAlarmEnable() {
		return mMaintenanceAlarmEnable;
	}
	public void setMaintenanceAlarmEnable(int maintenanceAlarmEnable) {
		this.mMaintenanceAlarmEnable = maintenanceAlarmEnable;
	}
	public int getCurrentEepromBank() {
		return mCurrentEepromBank;
	}
	public void setCurrentEepromBank(int currentEepromBank) {
		this.mCurrentEepromBank = currentEepromBank;
	}
	public int getCriticalError() {
		return mCriticalError;
	}
	public void setCriticalError(int v) {
		this.mCriticalError = v;
	}
	public int getModel() {
		return mModel;
	}
	public void setModel(int v) {
		this.mModel = v;
	}
	public int getValidTag() {
		return mValidTag;
	}
	public void setValidTag(int v) {
		this.mValidTag = v;
	}
	public int getFwVersionHi() {
		return mFwVersionHi;
	}
	public void setFwVersionHi(int v) {
		this.mFwVersionHi = v;
	}
	public int getFwVersionLo() {
		return mFwVersionLo;
	}
	public void setFwVersionLo(int v) {
		this.mFwVersionLo = v;
	}
	
	
	// CRC
	public int getCrc() {
		return mCrc;
	}
	
	public void setCrc(int v) {
		this.mCrc = v;
	}
	
	/**
	 * Produces the date, an underscore, then the time with letter markers; for example 14:05:09
	 * gives "14h05m09s" after the underscore.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH'h'mm'm'ss's'");

	@Override
	public String toString() {
		// Builds one "Label: value" line per stored field, ended by CRLF, in record order; the 12
		// skipped bytes have no line.
		String str = "";

		str += "Name: " + mName + "\r\n";
		str += "Serial: " + mSerial + "\r\n";
		str += "AveragePower: " + mAveragePower + "\r\n";
		str += "AverageCurrent: " + mAverageCurrent + "\r\n";
		str += "AverageTemp: " + mAverageTemp + "\r\n";
		str += "AverageCount: " + mAverageCount + "\r\n";
		str += "IoutMeasCalA: " + mCalibration.mIoutMeasCalA + "\r\n";
		str += "IoutMeasCalB: " + mCalibration.mIoutMeasCalB + "\r\n";
		str += "VoutMeasCalA: " + mCalibration.mVoutMeasCalA + "\r\n";
		str += "VoutMeasCalB: " + mCalibration.mVoutMeasCalB + "\r\n";
		str += "IoutPwmCalA: "  + mCalibration.mIoutPwmCalA  + "\r\n";
        str += "IoutPwmCalB: "  + mCalibration.mIoutPwmCalB  + "\r\n";
        str += "VoutPwmCalA: "  + mCalibration.mVoutPwmCalA  + "\r\n";
        str += "VoutPwmCalB: "  + mCalibration.mVoutPwmCalB  + "\r\n";		
		str += "VinMeasCalA: " + mCalibration.mVinMeasCalA + "\r\n";
		str += "VinMeasCalB: " + mCalibration.mVinMeasCalB + "\r\n";
		str += "VpfcMeasCalA: " + mCalibration.mVpfcMeasCalA + "\r\n";
		str += "VpfcMeasCalB: " + mCalibration.mVpfcMeasCalB + "\r\n";
		str += "PowerCycles: " + mPowerCycles + "\r\n";
		str += "OperatingTime: " + mOperatingTime + "\r\n";
		str += "FanOperatingTime: " + mFanOperatingTime + "\r\n";
		str += "MaintenanceSinceLastTime: " + mMaintenanceSinceLastTime + "\r\n";
		// Only the last access time goes through the date format; every other value uses Java's
		// default string conversion, so floats print as, for example, 1.0 and not 1.
		str += "LastAccessTime: " + mDateFormat.format(mLastAccessTime.getTime()) + "\r\n";
		str += "GridEventCount: " + mGridEventCount + "\r\n";
		str += "LoadEventCount: " + mLoadEventCount + "\r\n";
		str += "EnvironementEventCount: " + mEnvironementEventCount + "\r\n";
		str += "OlOnTimeMs: " + mOlOnTimeMs + "\r\n";
		str += "MaintenanceTimeIntervalKiloHours: " + mMaintenanceTimeIntervalKiloHours + "\r\n";
		str += "MaintenanceAlarmEnable: " + mMaintenanceAlarmEnable + "\r\n";
		str += "CurrentEepromBank: " + mCurrentEepromBank + "\r\n";
		str += "CriticalError: " + mCriticalError + "\r\n";
		str += "Model: " + mModel + "\r\n";
		str += "ValidTag: " + mValidTag + "\r\n";
		str += "FwVersionHi: " + mFwVersionHi + "\r\n";
		str += "FwVersionLo: " + mFwVersionLo + "\r\n";
		str += "Crc: " + mCrc + "\r\n";

		return str;

	}

}
