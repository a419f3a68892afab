/*
 * Serves one non-blocking socket connection that carries a single request and its response. Each
 * frame is a 4-byte little-endian length followed by a JSON payload, decrypted or encrypted
 * through TCPCommunicator when secure is set. read fills the shared buffer until a frame is
 * complete, and processMessage parses it into a typed MCBase and fires it to BonvitoServer. send
 * stores the answer and wakes the selector, prepare encodes it and switches the key to write
 * interest, and write sends the header and then the payload. The state runs from READING through
 * WRITING to CLOSING and CLOSED; cancel only marks CLOSING, and the next prepare calls close.
 */
package de.miritra.duratec.util.tcp;

import de.miritra.duratec.entity.msgclass.MCBase;
import de.miritra.duratec.entity.msgclass.MCConfirmWindow;
import de.miritra.duratec.entity.msgclass.MCDevicePrinter;
import de.miritra.duratec.entity.msgclass.MCFormWindow;
import de.miritra.duratec.entity.msgclass.MCInfoWindow;
import de.miritra.duratec.entity.msgclass.MCInputWindow;
import de.miritra.duratec.entity.msgclass.MCSelectionWindow;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BonvitoHandler
{
	/**
	 * send tests state < STATE_CLOSING, so the values must keep this order with the two open
	 * states lowest.
	 */
	private static final int STATE_READING = 0;
	private static final int STATE_WRITING = 1;
	private static final int STATE_CLOSING = 2;
	private static final int STATE_CLOSED = 3;

	private SocketChannel socket;
	private SelectionKey selectionKey;
	private Selector selector;

	/**
	 * readOffset is -1 until the first header, briefly holds the announced length, then counts
	 * payload bytes copied; writeOffset starts at -4 while the header is sent, so it reaches 0
	 * when the payload begins.
	 */
	private int readOffset = -1;
	private int writeOffset = -1;
	private boolean secure = false;
	private boolean useUTF8 = false;
	/**
	 * Shared by reading and writing; its limit caps each read at the header or at the bytes still
	 * missing from the current frame.
	 */
	private ByteBuffer buffer = ByteBuffer.allocate(1024);
	private byte[] readMessage = null;
	private byte[] writeMessage = null;
	private BonvitoMessage message;
	private MCBase response;
	private int state = STATE_READING;
	private Logger logger = null;

	BonvitoHandler(SelectionKey key, boolean secure, boolean useUTF8)
	{
		this.selectionKey = key;
		this.socket = (SocketChannel)key.channel();
		this.selector = key.selector();
		this.secure = secure;
		this.useUTF8 = useUTF8;
		((Buffer)this.buffer).limit(4);
		// Applies to getInt and putInt, so lengths go over the wire low byte first.
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
		logger = LoggerFactory.getLogger(BonvitoHandler.class);
		logger.info("bonvito: new connection");
	}
	
	void read(SelectionKey key)
	{
		if (state != STATE_READING) return;

		try
		{
			int count = socket.read(buffer);
			// -1 means the peer closed its side.
			if (count == -1)
			{
				cancel();
				return;
			}
			else if (count == 0)
				return;
			
			if (readMessage == null)
			{
				// 4-byte little-endian length header
				if (buffer.hasRemaining()) return;
				// An absolute getInt ignores the position; the header must announce 2 to 65535
				// bytes, for example bytes 10 00 00 00 announce 16.
				readOffset = buffer.getInt(0);
				if (readOffset < 2 || readOffset > 0xFFFF)
				{
					cancel();
					return;
				}
				((Buffer)buffer).clear();
				readMessage = new byte[readOffset];
				readOffset = 0;
				// Keeps a read from taking bytes past the frame: a 16-byte payload gets limit 16,
				// while a 3000-byte payload keeps the full 1024 and is read in chunks.
				if (readMessage.length - readOffset < buffer.capacity()) ((Buffer)buffer).limit(readMessage.length - readOffset);
			}
			else
			{
				if (readOffset + buffer.position() > readMessage.length)
				{
					cancel();
					return;
				}
				((Buffer)buffer).flip();
				buffer.get(readMessage, readOffset, buffer.remaining());
				// After flip the limit equals the bytes just read, so the offset advances by
				// exactly the amount copied.
				readOffset += buffer.limit();
				((Buffer)buffer).clear();
				
				if (readOffset == readMessage.length)
				{
					// Once the frame is parsed, the buffer goes back to waiting for a 4-byte
					// header.
					processMessage();
					((Buffer)buffer).limit(4);
					readMessage = null;
				}
				else
				{
					if (readMessage.length - readOffset < buffer.capacity()) ((Buffer)buffer).limit(readMessage.length - readOffset);
				}
			}
		}
		catch (IOException e)
		{
			logger.warn("reading bonvito msg failed", e);
			cancel();
		}
	}

	private void processMessage()
	{
		// A connection handles one message, so a second frame that arrives after one was accepted
		// marks the connection for closing.
		if (message != null)
		{
			cancel();
			return;
		}

		String json = "";
		// Only decrypted text is trimmed, so a plain payload must start and end exactly with
		// braces to pass the check below.
		if (secure)
		{
			if (useUTF8)
				json = new String(TCPCommunicator.decrypt(readMessage, 0, readMessage.length), Charset.forName("UTF-8")).trim();
			else
				json = new String(TCPCommunicator.decrypt(readMessage, 0, readMessage.length), Charset.forName("ISO-8859-1")).trim();
		}
		else
		{
			if (useUTF8)
				json = new String(readMessage, 0, readMessage.length, Charset.forName("UTF-8"));
			else
				json = new String(readMessage, 0, readMessage.length, Charset.forName("ISO-8859-1"));
		}
		if (!json.startsWith("{") || !json.endsWith("}"))
		{
			logger.warn("invalid bonvito msg received\n{}", json);
			message = null;
			cancel();
			return;
		}

		logger.warn("bonvito msg received\n{}", json);
		// The first parse only reads msgClass; a known class is then parsed again into its
		// concrete subtype, and an unknown class keeps the generic base.
		MCBase base = MCBase.fromJson(json);
		if (base == null || base.getMsgClass() == null)
		{
			logger.warn("invalid bonvito msg received\n{}", json);
			base = null;
		}
		else if (base.getMsgClass().contentEquals("INFOWINDOW"))
			base = MCBase.fromJson(json, MCInfoWindow.class);
		else if (base.getMsgClass().contentEquals("CONFIRMWINDOW"))
			base = MCBase.fromJson(json, MCConfirmWindow.class);
		else if (base.getMsgClass().contentEquals("INPUTWINDOW"))
			base = MCBase.fromJson(json, MCInputWindow.class);
		else if (base.getMsgClass().contentEquals("SELECTIONWINDOW"))
			base = MCBase.fromJson(json, MCSelectionWindow.class);
		else if (base.getMsgClass().contentEquals("FORMWINDOW"))
			base = MCBase.fromJson(json, MCFormWindow.class);
		else if (base.getMsgClass().contentEquals(MCDevicePrinter.msgClassName))
			base = MCBase.fromJson(json, MCDevicePrinter.class);
		else if (base.getMsgClass().contentEquals(MCDevicePrinter.msgClassName))
			base = MCBase.fromJson(json, MCDevicePrinter.class);
		else
		{
			logger.warn("unknown bonvito msg received\n{}", json);
		}
		
		// base is null when parsing failed or msgClass was missing; the connection is then marked
		// for closing and listeners are not told.
		if (base == null)
		{
			message = null;
			cancel();
		}
		else
		{
			// message stays set until the response is sent or the connection closes, and later
			// frames are refused while it is set.
			message = new BonvitoMessage(base, this);
			BonvitoServer.getInstance().fireMessageReceived(message);
		}
	}
	
	/**
	 * Runs once the whole response frame is written: listeners get the success event, the fields
	 * for this exchange are dropped and the connection is marked for closing, so close later finds
	 * no message to report.
	 */
	private void processSendMessage()
	{
		message.clearResponse();
		BonvitoServer.getInstance().fireMessageSend(message, true);
		this.message = null;
		this.response = null;
		this.writeMessage = null;
		this.writeOffset = 0;
		cancel();
	}
	
	void write(SelectionKey key)
	{
		if (writeMessage == null || state != STATE_WRITING) return;

		try
		{
			// On the first call the buffer still holds the header from prepare, so it goes out
			// before any payload; later calls refill it with up to 1024 payload bytes.
			if (!buffer.hasRemaining())
			{
				((Buffer)buffer).clear();
				int count = Math.min(buffer.remaining(), writeMessage.length - writeOffset);
				buffer.put(writeMessage, writeOffset, count);
				((Buffer)buffer).flip();
			}
			
			socket.write(buffer);
			if (!buffer.hasRemaining())
			{
				// Example for a 1500-byte payload: the header takes writeOffset from -4 to 0, then
				// chunks of 1024 and 476 bring it to 1500. A partial socket write leaves bytes
				// remaining, and the next call sends them without refilling.
				writeOffset += buffer.limit();
				if (writeOffset == writeMessage.length) processSendMessage();
			}
		}
		catch (IOException e)
		{
			cancel();
		}
	}
	
	/**
	 * Returns false once the connection is closed, true while it remains open.
	 */
	boolean prepare()
	{
		if (state == STATE_CLOSING)
		{
			close();
			return false;
		}
		else if (response != null)
		{
			writeMessage = response.getJsonBytes();
			if (secure)
			{
				try
				{
					writeMessage = TCPCommunicator.encrypt(writeMessage);
				}
				catch (Exception e)
				{
					logger.warn("encrypt bonvito msg failed", e);
					cancel();
					// An encryption failure closes the connection at once instead of waiting for
					// the next prepare.
					close();
					return false;
				}
			}
			if (logger.isInfoEnabled()) logger.info("sending bonvito response msg\n{}", new String(writeMessage, Charset.defaultCharset()));
			response = null;
			// the 4-byte length header is written first
			writeOffset = -4;
			((Buffer)buffer).clear();
			buffer.putInt(writeMessage.length);
			((Buffer)buffer).flip();
			synchronized (this)
			{
				// Synchronized with cancel and send; if a cancel came first, the state stays
				// CLOSING and the next prepare closes.
				if (state != STATE_CLOSING) state = STATE_WRITING;
			}
		}
		
		// Interest follows the state; in CLOSING it is left as it is until close cancels the key.
		if (state == STATE_READING)
			selectionKey.interestOps(SelectionKey.OP_READ);
		else if (state == STATE_WRITING)
			selectionKey.interestOps(SelectionKey.OP_WRITE);
		
		return state != STATE_CLOSED;
	}
	
	/**
	 * Only flags the connection; the socket is released by the next prepare.
	 */
	void cancel()
	{
		synchronized (this)
		{
			state = STATE_CLOSING;
		}
	}
	
	public synchronized boolean send(MCBase msg)
	{
		// Accepted only while the connection is open and no earlier response is still waiting to
		// be encoded. A null msg ends the exchange: the message is dropped and the connection is
		// marked for closing.
		if (state < STATE_CLOSING && response == null)
		{
			if (msg == null)
			{
				message = null;
				cancel();
			}
			response = msg;
			// Wakes a blocked select so the pending response is picked up without waiting for
			// socket activity.
			selector.wakeup();
			return true;
		}
		return false;
	}
	
	void close()
	{
		SelectionKey key = socket.keyFor(selector);
		if (key != null)
		{
			key.attach(null);
			key.cancel();
		}
		try
		{
			socket.close();
		}
		catch (IOException e) {}
		
		BonvitoMessage message = null;
		
		// Fields are cleared under the lock and the message is taken out, so listeners are
		// notified outside it.
		synchronized (this)
		{
			socket = null;
			selector = null;
			selectionKey = null;
			response = null;
			readMessage = null;
			writeMessage = null;
			message = this.message;
			this.message = null;
			state = STATE_CLOSED;
		}
		
		// Status 0 means no message, 1 a message whose stored response was not fully sent, and 2 a
		// message with no response.
		logger.info("bonvito connection closed: msg status={}", message == null ? 0 : (message.hasResponse() ? 1 : 2));

		if (message != null)
		{
			// A response that was stored but never fully written is reported as not sent before
			// the cancel event.
			if (message.hasResponse()) BonvitoServer.getInstance().fireMessageSend(message, false);

			BonvitoServer.getInstance().fireMessageCanceled(message);
		}
	}
	
	synchronized BonvitoMessage getMessage()
	{
		return message;
	}
}
