/*
 * Holds the application version and the firmware info of the bundled NPS2400 hex image. On class
 * load it parses the Intel HEX resource's data records into a byte image indexed by record
 * address, with unfilled gaps set to zero. It then decodes an FwInfo from a fixed offset and
 * prints it.
 */
package com.ixnorel.nps2400.enduser.model;

import com.ixnorel.common.lib.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class Info
{
  private static Version   sSwVersion          = new Version(2, 5);

  private static final int OFFSET_INFO_FW_NPS2400 = 0x1080;

  private static FwInfo    sFwNps2400Info = null;

  public static InputStream getFwNps2400InputStream()
  {
    return Info.class.getClassLoader().getResourceAsStream("com/ixnorel/nps2400/resources/firmware/nps2400-release.hex");
  }

  static
  {

    // Load bundled fw info
    sFwNps2400Info = new FwInfo();
    BufferedReader reader = new BufferedReader(
        new InputStreamReader(Info.class.getClassLoader().getResourceAsStream("com/ixnorel/nps2400/resources/firmware/nps2400-release.hex")));

    Vector<Byte> vector = new Vector<Byte>();
    String line;

    // try (reader) closes the reader after the loop; an IOException is printed and the bytes
    // gathered so far are still decoded.
    try (reader)
    {
      while ((line = reader.readLine()) != null)
      {
        // Intel HEX layout is ':LLAAAATT' then data, so ':1010800000...' gives len 16, address
        // 0x1080, type 0.
        int address = Integer.parseInt(line.substring(3, 7), 16);
        int len = Integer.parseInt(line.substring(1, 3), 16);
        int type = Integer.parseInt(line.substring(7, 9), 16);

        // Only type 0 (data) records are used; extended-address records are skipped, so addresses
        // stay in the 16-bit range.
        switch (type)
        {
          case 0:
            for (int i = 0; i < len; i++)
            {
              // Grows the vector so index address+i exists; skipped addresses stay null.
              if (vector.size() < address + i + 1)
              {
                vector.setSize(address + i + 1);
              }
              Byte value = new Byte((byte) Integer.parseInt(line.substring(i * 2 + 9, i * 2 + 11), 16));
              vector.set(address + i, value);
            }
            break;
        }
      }
    }
    catch (IOException e1)
    {
      e1.printStackTrace();
    }

    byte[] buffer = new byte[vector.size()];
    for (int i = 0; i < buffer.length; i++)
    {
      Byte value = vector.get(i);
      if (value == null)
      {
        buffer[i] = 0;
      }
      else
      {
        buffer[i] = value;
      }
    }

    sFwNps2400Info.initFromByteBuffer(buffer, OFFSET_INFO_FW_NPS2400);

    // Display bundle fw on the console
    System.out.println(
        "Bundled fw: " + sFwNps2400Info.getVersion() + " built on " + sFwNps2400Info.getDate() + " @ " + sFwNps2400Info.getTime());

  }

  public static FwInfo getFwNps2400Info()
  {
    return sFwNps2400Info;
  }

  /**
   * Gets the version.
   *
   * @return the version
   */
  public static Version getSwVersion()
  {
    return sSwVersion;
  }
}
