/*
 * Holds the in-memory device state: a log list plus the latest device info and settings objects,
 * filled through the on-prefixed callbacks. Both onGetLogs and getLogs hand out the same live
 * list, so entries added or cleared here are visible to every holder of it. Name and serial
 * updates depend on onSetInfo having stored a non-null info object first.
 */
package com.ixnorel.nps2400.enduser.model;

import com.ixnorel.nps2400.enduser.ctrl.ICtrlNPS2400;

import java.util.ArrayList;
import java.util.List;

public class ModelNPS2400 implements IModelNPS2400 {

	ICtrlNPS2400 mListenerCtrl = null;
	List<ModelLogEntry> mLogEntries = new ArrayList<ModelLogEntry>();
	ModelDeviceInfo mDeviceInfo = null;
	ModelDeviceSettings mDeviceSettings = null;

	public ModelNPS2400() {
	}

	/**
	 * Keeps a single listener, and each call replaces the previous one.
	 */
	public void addCtrlListener(ICtrlNPS2400 listener) {
		mListenerCtrl = listener;
	}

	@Override
	public List<ModelLogEntry> onGetLogs() {
		return mLogEntries;
	}

	@Override
	public void onClearLogs() {
		// Empties the list in place rather than replacing it, so references returned earlier by
		// getLogs or onGetLogs also become empty.
		mLogEntries.clear();
	}

	@Override
	public void onAddLogEntry(ModelLogEntry entry) {
		mLogEntries.add(entry);
	}

	@Override
	public void onSetInfo(ModelDeviceInfo info) {
		mDeviceInfo = info;
	}

	@Override
	public void onSetSettings(ModelDeviceSettings settings) {
		mDeviceSettings = settings;
	}

	@Override
	public ModelDeviceSettings getSettings() {
		return mDeviceSettings;
	}

	@Override
	public List<ModelLogEntry> getLogs() {
		return mLogEntries;
	}

	@Override
	public boolean onSetName(String name) {
		// Returns false and changes nothing until onSetInfo has supplied a non-null info object.
		// onSetSerial follows the same rule.
		if (mDeviceInfo != null) {
			mDeviceInfo.setName(name);
			return true;
		} else
			return false;
	}

	@Override
	public boolean onSetSerial(String serial) {
		if (mDeviceInfo != null) {
			mDeviceInfo.setSerial(serial);
			return true;
		} else
			return false;
	}

	@Override
	public ModelDeviceInfo getInfo() {
		return mDeviceInfo;
	}

}
