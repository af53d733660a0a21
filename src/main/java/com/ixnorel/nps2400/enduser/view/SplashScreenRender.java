package com.ixnorel.nps2400.enduser.view;

import com.ixnorel.nps2400.enduser.model.CfgSw;
import com.ixnorel.nps2400.enduser.model.Info;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.SplashScreen;

/**
 * Draws the application's name and version onto the splash screen the JVM shows (-splash:), and
 * does nothing when none is shown.
 */
public class SplashScreenRender {
	public SplashScreenRender() {
		SplashScreen splash = SplashScreen.getSplashScreen();
		if (splash == null) {
			return;
		}
		Graphics2D g = splash.createGraphics();
		g.setColor(Color.BLACK);
		g.setFont(new Font("SansSerif", Font.BOLD, 20));
		g.drawString("POWERMASTER " + CfgSw.getBrand().getNps2400Name(), 20, 40);
		g.setFont(new Font("SansSerif", Font.PLAIN, 14));
		g.drawString("Version " + Info.getSwVersion(), 20, 65);
		g.dispose();
		splash.update();
	}
}
