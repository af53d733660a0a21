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
 * <p>
 * View-side callbacks that push device events into the UI. Every method returns void, so no value
 * or acknowledgement flows back to the caller through this interface. Log transfer is split into
 * onClearLogs, one onAddLogEntry per entry and onGetLogsCompleted, so an implementation keeps its
 * table state between calls rather than receiving one list.
 */
public interface IViewNPS2400 {
	// Callback when firmware upgrade state updates
	void onUpgradeState(int percentage);
	// Callback when firmware upgrade successfully completed
	void onUpgradeCompleted();
	// Callback when firmware upgrade failed
	void onUpgradeError();
	
	// Callback with the device RTC value
	void onSetRtc(Rtc rtc);
	// Callback to clear the log table
	void onClearLogs();
	// Callback to add a log entry to the log table
	void onAddLogEntry(ModelLogEntry entry);
	// Callback to signal all the logs have been received
	void onGetLogsCompleted();
	
	// Callback to update device settings
	void onRefreshSettings(ModelDeviceSettings settings);
	// Callback to update device information
	void onRefreshInfo(ModelDeviceInfo info);
	// Callback to confirm that the new name has been successfully written
	void onSetName(String name);
	// Callback to confirm that the new serialnumber has been successfully written
	void onSetSerial(String serial);

	// Callback to signal that the USB to Serial device is connected to the user computer
	void onUsbToSerialFound();
	// Callback to signal that the NPS device is connected to the user computer
	void onDeviceFound();
	// Callback to signal that the USB to Serial device has been disconnected from the user computer
	void onUsbToSerialLost();
	// Callback to signal that the NPS device has been disconnected from the user computer
	void onDeviceLost();

	// Callback when we get the device version value from the device
	void onDeviceVersionReceived(
			Version version,
			int model,
			TimeStamp rtc,
			String buildDate,
			String buildTime);

	void onSetOutputVoltage(ModelSetOutputVoltage msg);
	void onSetOutputCurrent(ModelSetOutputCurrent msg);
	void onGetMeasurements(ModelGetMeasurements msg);
}
