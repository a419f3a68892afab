/*
 * Pairs a received request with the handler of its connection, so listeners can read the request
 * and answer through sendResponse. Ids come from one static counter shared by all instances. The
 * isX checks compare msgClass, and each getter casts only when its check matches and returns null
 * otherwise.
 */
package de.miritra.duratec.util.tcp;

import de.miritra.duratec.entity.msgclass.MCBase;
import de.miritra.duratec.entity.msgclass.MCConfirmWindow;
import de.miritra.duratec.entity.msgclass.MCDevicePrinter;
import de.miritra.duratec.entity.msgclass.MCFormWindow;
import de.miritra.duratec.entity.msgclass.MCInfoWindow;
import de.miritra.duratec.entity.msgclass.MCInputWindow;
import de.miritra.duratec.entity.msgclass.MCSelectionWindow;

public class BonvitoMessage
{
	/**
	 * Guarded by the class lock in the constructor, so instances get distinct increasing ids
	 * starting at 1.
	 */
	private static int nextMessageId = 1;
	private int msgId;
	private MCBase message;
	private MCBase response;
	private BonvitoHandler handler;
	
	public BonvitoMessage(MCBase message, BonvitoHandler handler)
	{
		this.message = message;
		this.handler = handler;
		synchronized (BonvitoMessage.class)
		{
			this.msgId = nextMessageId++;
		}
	}
	
	public boolean sendResponse(MCBase msg)
	{
		// Stored before the handler decides, so hasResponse turns true even when send returns
		// false.
		response = msg;
		return handler.send(msg);
	}
	
	public MCBase getMessage()
	{
		return message;
	}
	
	public boolean hasResponse()
	{
		return response != null;
	}
	
	public int getMsgId()
	{
		return msgId;
	}
	
	/**
	 * Called by the handler once the response is fully written, so close no longer counts it as
	 * pending.
	 */
	void clearResponse()
	{
		response = null;
	}
	
	/**
	 * BonvitoHandler parses these classes into their matching subtypes, and the casts in the
	 * getters rely on that.
	 */
	public boolean isInfoWindow() { return message != null && message.getMsgClass().contentEquals("INFOWINDOW"); }
	public boolean isConfirmWindow() { return message != null && message.getMsgClass().contentEquals("CONFIRMWINDOW"); }
	public boolean isInputWindow() { return message != null && message.getMsgClass().contentEquals("INPUTWINDOW"); }
	public boolean isSelectionWindow() { return message != null && message.getMsgClass().contentEquals("SELECTIONWINDOW"); }
	public boolean isFormWindow() { return message != null && message.getMsgClass().contentEquals("FORMWINDOW"); }
	public boolean isDevicePrinter() { return message != null && message.getMsgClass().contentEquals(MCDevicePrinter.msgClassName); }
	public boolean isSwitchBackCCV() { return message != null && message.getMsgClass().contentEquals("SWITCHBACKCCV"); }
	
	public MCInfoWindow getInfoWindow() { return isInfoWindow() ? (MCInfoWindow)message : null; }
	public MCConfirmWindow getConfirmWindow() { return isConfirmWindow() ? (MCConfirmWindow)message : null; }
	public MCInputWindow getInputWindow() { return isInputWindow() ? (MCInputWindow)message : null; }
	public MCSelectionWindow getSelectionWindow() { return isSelectionWindow() ? (MCSelectionWindow)message : null; }
	public MCFormWindow getFormWindow() { return isFormWindow() ? (MCFormWindow)message : null; }
	public MCDevicePrinter getDevicePrinter() { return isDevicePrinter() ? (MCDevicePrinter)message : null; }
}
