/*
 * Empty implementations, so a listener overrides only the callbacks it needs.
 */
package de.miritra.duratec.util.tcp;

public class BonvitoMessageAdapter implements BonvitoMessageListener
{
	public void messageReceived(BonvitoMessage message) {}
	public void messageSent(BonvitoMessage message, boolean success) {}
	public void messageCanceled(BonvitoMessage message) {}
}
