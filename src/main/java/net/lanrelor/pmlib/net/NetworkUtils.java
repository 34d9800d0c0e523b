package net.lanrelor.pmlib.net;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * @desc This class provides functionalities about the network
 */
public class NetworkUtils {
	/**
	 * @desc Function to check if an UDP port can be bound
	 * @param port - the port
	 * @return true if the port is free
	 */
	public static boolean availablePort(int port)
	{
		try (DatagramSocket socket = new DatagramSocket(port)) {
			return true;
		} catch (SocketException e) {
			return false;
		}
	}

	/**
	 * @desc Function to get the address of this machine in the local network
	 * @return the first IPv4 address that is not a loopback, else the loopback one
	 */
	public static String getLocalHost()
	{
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
						return address.getHostAddress();
		} catch (SocketException e) { }

		return InetAddress.getLoopbackAddress().getHostAddress();
	}
}
