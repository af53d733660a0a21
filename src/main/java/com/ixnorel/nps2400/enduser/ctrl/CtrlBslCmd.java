package com.ixnorel.nps2400.enduser.ctrl;

/**
 * General NPS2400 bootloader command class and functions
 *
 */
public class CtrlBslCmd
{

    /**
     * Creates the bootloader command.
     *
     * @param cmd
     *            the command ID
     * @param AA
     *            the flash address in command is of type AA00
     * @param LL
     *            the flash length
     * @param data
     *            the data associated with the command
     * @return the byte[]
     */
    public static byte[] createCmd(int cmd, int AA, int LL, byte[] data)
    {
        // Frame layout: 8 header bytes, then the data, then a 2-byte checksum. The data array must
        // not be null.
        byte[] buffer = new byte[8 + 2 + data.length];

        // Start of frame
        buffer[0] = (byte) 0x80;
        buffer[1] = (byte) (cmd & 0xFF);
        // Both length bytes hold the data length plus 4, truncated to 8 bits.
        buffer[2] = (byte) ((4 + data.length) & 0xFF);
        buffer[3] = (byte) ((4 + data.length) & 0xFF);
        // Address and length are written low byte first.
        buffer[4] = (byte) (AA & 0xFF);
        buffer[5] = (byte) ((AA >> 8) & 0xFF);
        buffer[6] = (byte) (LL & 0xFF);
        buffer[7] = (byte) ((LL >> 8) & 0xFF);
        System.arraycopy(data, 0, buffer, 8, data.length);

        int checkSum = 0;
        // Checksum
        for (int i = 0; i < buffer.length - 2; i += 2)
        {
            // XOR of little-endian 16-bit words, then inverted. With cmd 0x10, no data and zero AA
            // and LL, the words are 0x1080 and 0x0404, which gives 0x1484 and then 0xEB7B.
            checkSum = checkSum ^ ((buffer[i] & 0xFF) + ((buffer[i + 1] << 8) & 0xFF00));
        }
        checkSum = checkSum ^ 0xFFFF;
        buffer[8 + data.length] = (byte) (checkSum & 0xFF);
        buffer[8 + 1 + data.length] = (byte) ((checkSum >> 8) & 0xFF);

        return buffer;
    }
}
