package com.ixnorel.nps2400.enduser.ctrl;

import static com.ixnorel.test.SwingDriver.waitFor;

import com.ixnorel.nps2400.enduser.model.ModelNPS2400;
import com.ixnorel.nps2400.enduser.view.ViewNPS2400;

import java.io.IOException;

import jd2xx.JD2XX;
import standins.Nps2400Device;

/**
 * The device stand-in on a free loopback port, and the controller, model and view joined as
 * Nps2400.startApplication joins them, connected to it.
 */
public class DeviceFixture
{
	public final Nps2400Device mDevice;
	public final CtrlNPS2400 mCtrl;
	public final ModelNPS2400 mModel = new ModelNPS2400();
	public final ViewNPS2400 mView;

	public DeviceFixture(int major, int minor) throws Exception
	{
		mDevice = new Nps2400Device(0, major, minor, 5);
		Thread thread = new Thread(() -> mDevice.serve());
		thread.setDaemon(true);
		thread.start();
		mCtrl = new CtrlNPS2400(deviceInfo("NPS2400", mDevice.getPort()));
		mView = new ViewNPS2400("2.5", "POWERMASTER-NPS2400");
		mModel.addCtrlListener(mCtrl);
		mCtrl.addModelListener(mModel);
		mCtrl.addViewListener(mView);
		mView.addCtrlListener(mCtrl);
		mView.setVisible(true);
		mCtrl.start();
	}

	/**
	 * Lists the device as the only one and names it by its location, so that this controller
	 * keeps to it when later tests list others.
	 */
	static JD2XX.DeviceInfo deviceInfo(String description, int port) throws IOException
	{
		System.setProperty("jd2xx.devices", description + "@" + port);
		JD2XX ftdi = new JD2XX();
		ftdi.openByDescription(description);
		JD2XX.DeviceInfo deviceInfo = ftdi.getDeviceInfo();
		ftdi.close();
		return deviceInfo;
	}

	public void waitForInfo() throws Exception
	{
		waitFor("the device info", () -> mModel.getInfo() != null);
	}

	public void close() throws IOException
	{
		mDevice.close();
		mView.dispose();
	}
}
