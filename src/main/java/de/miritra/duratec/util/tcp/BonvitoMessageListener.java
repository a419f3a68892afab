/*
 * Callbacks for a message being received, its response being sent or failing, and the message
 * being canceled.
 */
package de.miritra.duratec.util.tcp;

public interface BonvitoMessageListener
{
	public void messageReceived(BonvitoMessage message);
	public void messageSent(BonvitoMessage message, boolean sent);
	public void messageCanceled(BonvitoMessage message);
}
