package com.ixnorel.nps2400.enduser.view;

import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.TimeStamp;
import com.ixnorel.common.lib.Version;
import com.ixnorel.nps2400.enduser.model.ModelDeviceInfo;
import com.ixnorel.nps2400.enduser.model.ModelDeviceSettings;
import com.ixnorel.nps2400.enduser.model.ModelGetMeasurements;
import com.ixnorel.nps2400.enduser.model.ModelLogEntry;
import com.ixnorel.nps2400.enduser.model.ModelSetOutputCurrent;
import com.ixnorel.nps2400.enduser.model.ModelSetOutputVoltage;

/**
 * Callbacks the view receives for firmware upgrade progress, log download, device settings and
 * info, name and serial, USB and device presence, version details, output voltage and current set
 * replies, and measurements.
 */
public interface IViewNPS2400 {
	void onUpgradeState(int percentage);
	void onUpgradeCompleted();
	void onUpgradeError();
	
	void onSetRtc(Rtc rtc);
	void onClearLogs();
	void onAddLogEntry(ModelLogEntry entry);
	void onGetLogsCompleted();
	
	void onRefreshSettings(ModelDeviceSettings settings);
	void onRefreshInfo(ModelDeviceInfo info);
	void onSetName(String name);
	void onSetSerial(String serial);

	void onUsbToSerialFound();
	void onDeviceFound();
	void onUsbToSerialLost();
	void onDeviceLost();

	void onDeviceVersionReceived(
			Version appVersion, 
			int bldVersion,
			TimeStamp builTimeStamp, 
			String X,
			String Y);

	void onSetOutputVoltage(ModelSetOutputVoltage msg);
	void onSetOutputCurrent(ModelSetOutputCurrent msg);
	void onGetMeasurements(ModelGetMeasurements msg);
}
