/*
 * Runs a UDP listener on its own thread: the constructor binds the socket, run() receives
 * datagrams in a loop and passes each to process(), which answers "PING" with "PONG" and hands any
 * other text to dispatch(). The stopped flag is read only between receives, so a blocked receive
 * keeps the loop waiting until a datagram arrives.
 */
package net.lanrelor.pmlib.net.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UDPServerThread extends Thread {

	private static final int BUFFER_SIZE = 65536;
	private DatagramSocket socket;
	private int prt; 
	private volatile boolean stopped = false;
	
	public UDPServerThread(int port)
	{
		prt = port;
		
		try {
			// If binding fails, socket stays null and run() returns at once.
			socket = new DatagramSocket(prt);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public void run()
	{
		// the port was in use: there is no socket to serve
		if (socket == null)
			return;

		try
		{
			InetAddress address = socket.getLocalAddress();
			String server = address.getHostAddress();
			int port = socket.getLocalPort();
			System.out.println("Server UDP: " + server + " port: " + port);

			while(!stopped)
			{
				// A 65536-byte buffer can hold any UDP payload, so datagrams are not cut short.
				byte[] buf = new byte[BUFFER_SIZE];

				DatagramPacket recv = new DatagramPacket(buf, buf.length);
				socket.receive(recv);
				
				process(recv);
			}

		} 
		catch (IOException e) {  e.printStackTrace();  } 
		finally {  socket.close();  }
	}

	public void send(InetAddress address, int port, String message) throws IOException 
	{
		// The bytes use the platform default charset.
		DatagramPacket dp = new DatagramPacket(message.getBytes(), message.getBytes().length, address, port);
		socket.send(dp);
	}

	protected void process(DatagramPacket recv)
	{
		// Only the first getLength() bytes of the buffer belong to this datagram.
		String message = new String(recv.getData(), 0, recv.getLength());

		InetAddress address_c = recv.getAddress();
		int port_c = recv.getPort();

		try
		{
			if (message.equals("PING"))
				send(address_c, port_c, "PONG");
			else
				dispatch(message, address_c, port_c);
		}
		catch (Exception e) {  e.printStackTrace();  }
	}

	/**
	 * Empty hook for subclasses; process() prints any exception thrown here.
	 */
	protected void dispatch(String message, InetAddress address, int port) throws IOException
	{
		
	}
}
