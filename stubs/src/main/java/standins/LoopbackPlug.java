package standins;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a serial loopback plug (a device), reached through the JD2XX stand-in: it echoes
 * every byte it receives.
 * <p>
 * Usage: {@code LoopbackPlug PORT}.
 */
public class LoopbackPlug
{
	public static void main(String[] args) throws IOException
	{
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress()))
		{
			System.out.println("Loopback plug stand-in listening on port " + server.getLocalPort());
			while (true)
			{
				try (Socket socket = server.accept())
				{
					InputStream in = socket.getInputStream();
					OutputStream out = socket.getOutputStream();
					int value;
					while ((value = in.read()) >= 0)
					{
						out.write(value);
						out.flush();
					}
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}
