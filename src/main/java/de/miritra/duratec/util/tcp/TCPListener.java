package de.miritra.duratec.util.tcp;

import java.util.ArrayList;

/**
 * interface to recive the tcp connection status and data
 * should be implemented in the activity
 *
 */
public interface TCPListener
{
	/**
	 * Receives the state after the change.
	 */
	public void onTCPConnectionStatusChanged(boolean isConnectedNow);
	public void onTCPMessageRecieved(ArrayList<String> message);
	public void onTCPErrorRecived(String errorMessage, int code);
}
