/*
 * Runs a single non-blocking TCP server on its own thread, wrapping each accepted connection in a
 * BonvitoHandler that does the reading and writing. start opens a selector on the configured port,
 * or on any free port when it is 0, and launches run. run loops on select until stop switches the
 * state and wakes the selector; it then closes the channels and handlers, resets the port and
 * notifies threads waiting in start. The handlers list is shared between the loop thread and
 * getMessage, and listeners between add/remove and the fire methods, so each list is guarded by
 * its own lock.
 */
package de.miritra.duratec.util.tcp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BonvitoServer implements Runnable {

    private static final int STATE_STOPPED = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_STOPPING = 2;

    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach the
     * server.
     */
    private static BonvitoServer ourInstance = new BonvitoServer();
    /**
     * 0 means bind to any free port; initSelector replaces it with the bound port, and run sets it
     * back to 0 on shutdown, so each restart picks a new free port.
     */
    private int port = 0;
    private boolean secure = false;
    private boolean useUTF8 = false;
    /**
     * Volatile so the loop thread sees stop's change without locking; it moves STOPPED to RUNNING
     * in start, RUNNING to STOPPING in stop, and back to STOPPED at the end of run.
     */
    private volatile int state = STATE_STOPPED;
    private ServerSocketChannel serverChannel = null;
    private Selector selector = null;
    private Thread thread = null;
    private List<BonvitoHandler> handlers = new ArrayList<BonvitoHandler>();
    private List<BonvitoMessageListener> listeners = new ArrayList<BonvitoMessageListener>();
    private Logger logger = null;

    private BonvitoServer() {
        logger = LoggerFactory.getLogger(BonvitoServer.class);
    }

    /**
     * Returns the bonvito server instance
     *
     * @return a BonvitoServer instance
     */
    public static BonvitoServer getInstance() {
        return ourInstance;
    }

    /**
     * Checks if the bonvito server is running
     *
     * @return true, if running; else not
     */
    public boolean isRunning() {
        return (state == STATE_RUNNING);
    }

    /**
     * Start the server
     *
     * @param secure if true, the handlers work in secure mode
     * @param useUTF8 if true, use utf8 encoding
     * @return true, if successful; otherwise not
     */
    public synchronized boolean start(boolean secure, boolean useUTF8) {
        // An already running server keeps the secure and UTF-8 settings of its first start; the
        // new arguments are ignored.
        if(state == STATE_RUNNING) {
            return true;
        }
        // A previous run may still be shutting down; run's notifyAll on this monitor ends the
        // wait, and interrupts are swallowed so waiting resumes.
        while(state != STATE_STOPPED) {
            try {
                wait();
            }
            catch(InterruptedException ex) {}
        }
        this.secure = secure;
        this.useUTF8 = useUTF8;
        selector = initSelector();
        if(selector != null) {
            // Set before the thread starts so the loop condition in run is true on entry.
            state = STATE_RUNNING;
            thread = new Thread(this);
            thread.start();
            return true;
        }
        // Reached when the socket could not be opened or bound; state stays STOPPED, so start can
        // be retried.
        return false;
    }

    /**
     * Initialise the selector
     *
     * @return a new instance of Selector
     */
    private Selector initSelector() {
        InetSocketAddress isa = null;
        Selector socketSelector = null;
        try {
            // create a new selector
            socketSelector = SelectorProvider.provider().openSelector();
            // create server socket channel
            serverChannel = ServerSocketChannel.open();
            serverChannel.configureBlocking(false);
            // bind
            if(port != 0) {
                isa = new InetSocketAddress(port);
                serverChannel.socket().setReuseAddress(true);
            }
            serverChannel.socket().bind(isa);
            // Records the system-chosen port so getPort reports where clients must connect.
            if(port == 0) {
                port = serverChannel.socket().getLocalPort();
            }
            // register
            serverChannel.register(socketSelector, SelectionKey.OP_ACCEPT);
            logger.info("accepting bonvito messages on port {}", port);
        }
        catch(IOException ex) {
            logger.warn("init bonvito return channel failed", ex);
            // On failure both channels are closed so a later start begins from scratch; close
            // errors are ignored.
            if(socketSelector != null) {
                try {
                    socketSelector.close();
                }
                catch(Throwable ex1) {}
            }
            if(serverChannel != null) {
                try {
                    serverChannel.close();
                }
                catch(Throwable ex1) {}
            }
            return null;
        }
        return socketSelector;
    }

    @Override
    public void run() {
        // loop
        while(state == STATE_RUNNING) {
            try {
                // Blocks until a key is ready or stop calls wakeup.
                selector.select();
                Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
                while(selectedKeys.hasNext()) {
                    SelectionKey key = selectedKeys.next();
                    // The selector never clears its selected set itself, so a key left in it would
                    // be handled again on the next pass.
                    selectedKeys.remove();

                    if(!key.isValid()) {
                        continue;
                    }
                    if(key.isAcceptable()) {
                        accept(key);
                    }
                    else if(key.isReadable()) {
                        BonvitoHandler handler = (BonvitoHandler) key.attachment();
                        handler.read(key);
                    }
                    else if(key.isWritable()) {
                        BonvitoHandler handler = (BonvitoHandler) key.attachment();
                        handler.write(key);
                    }
                }
                // After each pass every handler is asked to prepare; one that returns false is
                // dropped from the list.
                synchronized(handlers) {
                    Iterator<BonvitoHandler> it = handlers.iterator();
                    while(it.hasNext()) {
                        BonvitoHandler h = it.next();
                        if(!h.prepare()) {
                            it.remove();
                        }
                    }
                }
            }
            catch(Exception ex) {
                // Any exception only ends the current pass; the loop keeps running until the state
                // changes.
                ex.printStackTrace();
            }
        }

        // stop
        if(selector != null) {
            try {
                serverChannel.close();
            }
            catch(IOException ex) {}
            try {
                selector.close();
            }
            catch(IOException ex) {}
        }
        synchronized(handlers) {
            Iterator<BonvitoHandler> it = handlers.iterator();
            while(it.hasNext()) {
                BonvitoHandler h = it.next();
                // Each handler is removed before it is cancelled and closed, leaving the list
                // empty for the next start.
                it.remove();
                h.cancel();
                h.close();
            }
        }
        port = 0;
        selector = null;
        serverChannel = null;
        logger.info("bonvito return channel stopped!");
        // Set under this monitor so the wait loop in start sees it and wakes up.
        synchronized(this) {
            state = STATE_STOPPED;
            notifyAll();
        }
    }

    /**
     * Accepts the new socket connection.
     *
     * @param key connection
     * @throws IOException
     */
    private void accept(SelectionKey key) throws IOException {
        ServerSocketChannel serverSocketChannel = (ServerSocketChannel) key.channel();
        SocketChannel socketChannel = serverSocketChannel.accept();
        socketChannel.configureBlocking(false);
        // Registered before the handler is built because the handler takes the key; the attachment
        // is how run finds the handler for later read and write events.
        SelectionKey clientSelectionKey = socketChannel.register(selector, SelectionKey.OP_READ);
        BonvitoHandler handler = new BonvitoHandler(clientSelectionKey, secure, useUTF8);
        clientSelectionKey.attach(handler);
        synchronized(handlers) {
            handlers.add(handler);
        }
    }

    /**
     * Stop the server
     *
     * @return true, if successful; otherwise not
     */
    public synchronized boolean stop() {
        // Returns false only when it has just requested shutdown; it does not wait for run to
        // finish, so callers poll isRunning or call start, which waits.
        if(state == STATE_STOPPED) {
            return true;
        }
        if(state == STATE_RUNNING) {
            state = STATE_STOPPING;
            // Without wakeup the loop thread would stay blocked in select and never recheck the
            // state.
            selector.wakeup();
            return false;
        }
        return true;
    }

    /**
     * Returns the port
     *
     * @return the port
     */
    public int getPort() {
        // 0 while stopped; otherwise the port actually bound, including one chosen by the system.
        return port;
    }

    /**
     * Adds the bonvito message listener
     *
     * @param listener a bonvito message listener
     */
    public void addListener(BonvitoMessageListener listener) {
        synchronized(listeners) {
            // A listener equal to one already registered is not added twice.
            if(!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Removes the bonvito message listener
     *
     * @param listener a bonvito message listener
     */
    public void removeListener(BonvitoMessageListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Fire the received message event.
     *
     * @param message a bonvito message
     */
    void fireMessageReceived(BonvitoMessage message) {
        // The listeners are copied under the lock and called outside it, so a callback may add or
        // remove listeners without deadlock or concurrent modification.
        BonvitoMessageListener[] la = null;
        synchronized(listeners) {
            la = listeners.toArray(new BonvitoMessageListener[listeners.size()]);
        }
        for(BonvitoMessageListener listener : la) {
            listener.messageReceived(message);
        }
    }

    /**
     * Fire the cancel message event.
     *
     * @param message a bonvito message
     */
    void fireMessageCanceled(BonvitoMessage message) {
        BonvitoMessageListener[] la = null;
        synchronized(listeners) {
            la = listeners.toArray(new BonvitoMessageListener[listeners.size()]);
        }
        for(BonvitoMessageListener listener : la) {
            listener.messageCanceled(message);
        }
    }

    /**
     * Fire the send message event.
     *
     * @param message a bonvito message
     * @param success if true, the message was send successful; otherwise not
     */
    void fireMessageSend(BonvitoMessage message, boolean success) {
        BonvitoMessageListener[] la = null;
        synchronized(listeners) {
            la = listeners.toArray(new BonvitoMessageListener[listeners.size()]);
        }
        for(BonvitoMessageListener listener : la) {
            listener.messageSent(message, success);
        }
    }

    /**
     * Finds a bonvito message by message id.
     *
     * @param msgId message id
     * @return a bonvito message or null by not found
     */
    public BonvitoMessage getMessage(int msgId) {
        // Scans the handlers in accept order and returns the first whose current message has the
        // id.
        synchronized(handlers) {
            for(BonvitoHandler handler : handlers) {
                BonvitoMessage message = handler.getMessage();
                if(message.getMsgId() == msgId) {
                    return message;
                }
            }
        }
        return null;
    }

}
