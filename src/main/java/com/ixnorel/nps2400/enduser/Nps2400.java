package com.ixnorel.nps2400.enduser;

import com.ixnorel.common.lib.Brand;
import com.ixnorel.common.lib.IxnorelLookAndFeel;
import com.ixnorel.common.lib.updater.DlgUpdater;
import com.ixnorel.common.lib.updater.Release;
import com.ixnorel.common.lib.updater.Updater;
import com.ixnorel.nps2400.enduser.ctrl.CtrlNPS2400;
import com.ixnorel.nps2400.enduser.model.CfgSw;
import com.ixnorel.nps2400.enduser.model.Info;
import com.ixnorel.nps2400.enduser.model.ModelNPS2400;
import com.ixnorel.nps2400.enduser.view.SplashScreenRender;
import com.ixnorel.nps2400.enduser.view.ViewNPS2400;

import java.io.IOException;
import java.util.Locale;

import javax.swing.JOptionPane;

import jd2xx.JD2XX;

/**
 * The Class Nps2400.
 */
public class Nps2400
{

  /** The m view application. */
  private ViewNPS2400  mView;

  /** The m ctrl application. */
  private CtrlNPS2400  mCtrl;

  /** The m application name. */
  private String mApplicationName;

  /**
   * Instantiates a new nps2400 object.
   *
   * @param deviceInfo
   *          the device info
   * @param version
   *          the version
   */
  public Nps2400(JD2XX.DeviceInfo deviceInfo, String version)
  {
    // The brand picks the application name, which also names the release file for the updater. Any
    // other brand leaves the name null.
    switch (CfgSw.getBrand())
    {
      case NONE:
        mApplicationName = "POWERMASTER-PS2400";
        break;

      case IXNOREL:
        mApplicationName = "POWERMASTER-NPS2400";
        break;

      case LUTZE:
        mApplicationName = "POWERMASTER-CPSB3-2400-LUTZE";
        break;

      default:
        break;
    }

    mCtrl = new CtrlNPS2400(deviceInfo);
    mView = new ViewNPS2400(version, mApplicationName);

    // Once the updater dialog is shown, startup waits until that dialog closes.
    if (!checkForUpdate())
    {
      startApplication();
    }
  }

  /**
   * Start application. Called once no more check for update
   */
  private void startApplication()
  {
    ModelNPS2400 model = new ModelNPS2400();

    // Listeners are wired both ways before the view is shown and the controller started.
    model.addCtrlListener(mCtrl);
    mCtrl.addModelListener(model);

    mCtrl.addViewListener(mView);
    mView.addCtrlListener(mCtrl);

    mView.setVisible(true);
    mCtrl.start();
  }

  /**
   * Check for update if automatic update is set; if a newer version is available the updater dialog is shown.
   *
   * @return true, if the updater dialog was shown
   */
  private boolean checkForUpdate()
  {
    // Example: the IXNOREL brand gives "POWERMASTER-NPS2400.xml".
    String releaseFile = mApplicationName + ".xml";
    if (CfgSw.isDontCheckForUpdates() == false)
    {
      if (CfgSw.isAutomaticUpdate() == true)
      {
        // Download the lastest release notes
        Release latestRelease = Updater.getLatestRelease(releaseFile);

        // Compare version
        if (Info.getSwVersion().isNewer(latestRelease.getVersion()) == true)
        {
          // Create the updater frame
          DlgUpdater frameUpdater = new DlgUpdater(Info.getSwVersion(), latestRelease, Updater.getReleases(releaseFile), new DlgUpdater.IFrameUpdater() {
            // After the dialog has been shown, this callback is the only path that starts the
            // application.
            @Override
            public void onFrameClosed()
            {
              // Frame disposed (after update)
              // Run start app
              startApplication();
            }

            @Override
            public void onUpdateStarted()
            {
              // Only when the running version matches 0.9 is the old install removed before
              // updating.
              if (Info.getSwVersion().isSame(0, 9) == true)
              {
                JOptionPane.showMessageDialog(null,
                    "The new release has separate POWERMASTER application for " + CfgSw.getBrand().getNps2400Name() +
                        " and " + CfgSw.getBrand().getNps2400Name() + ".\r\n The current version will be uninstalled.");

                // Runs uninstall.exe silently through cmd from the working directory and blocks
                // until it exits. A failure is printed and the update carries on.
                ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/C", "uninstall.exe", "/S");
                try
                {
                  Process process = builder.start();
                  process.waitFor();
                  System.out.println("Uninstall return value " + process.exitValue());
                }
                catch (IOException | InterruptedException e)
                {
                  e.printStackTrace();
                }
              }
            }
          },mApplicationName);

          // Show the frame
          frameUpdater.setVisible(true);

          // Do not go further with the program !
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The main method.
   *
   * @param args
   *          the arguments
   */
  public static void main(String[] args)
  {
    // Forces US English for the whole JVM and for option dialogs.
    Locale locale = new Locale("en", "US");
    Locale.setDefault(locale);
    JOptionPane.setDefaultLocale(locale);

    // These must be handled before the Nps2400 constructor reads the brand. Matching ignores case,
    // unknown arguments are ignored, and the last brand argument wins.
    for (String arg : args)
    {
      if (arg.compareToIgnoreCase("developperMode") == 0)
      {
        // The application is in developper mode
        CfgSw.setIsDevelopperMode(true);
      }

      if (arg.compareToIgnoreCase("enableDevelopperTools") == 0)
      {
        // Enable special developper feature
        CfgSw.setIsEnableDevelopperTools(true);
      }

      if (arg.compareToIgnoreCase("brandNone") == 0)
      {
        CfgSw.setBrand(Brand.NONE);
      }

      if (arg.compareToIgnoreCase("brandIxnorel") == 0)
      {
        CfgSw.setBrand(Brand.IXNOREL);
      }

      if (arg.compareToIgnoreCase("brandLutze") == 0)
      {
        CfgSw.setBrand(Brand.LUTZE);
      }

      if (arg.compareToIgnoreCase("dontCheckForUpdates") == 0)
      {
        CfgSw.setDontCheckForUpdates(true);
      }

    }

    // Create the splash screen
    new SplashScreenRender();

    // Configure with default look and feels
    IxnorelLookAndFeel.setAsCurrent();

    // Create application
    new Nps2400(null, Info.getSwVersion().toString());
  }
}
