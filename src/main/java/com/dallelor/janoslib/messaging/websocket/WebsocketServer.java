/*
 * Runs a websocket server and routes incoming text frames to registered handlers. The constructor
 * starts the library's server thread and then blocks on a latch until onStart, or an onError
 * during startup, releases it. So construction either returns with the server listening or throws.
 * Each frame is parsed as JSON and goes by its Message field to a handler, or otherwise to the
 * single listener. Any failure is logged and swallowed. The listener also hears about connects and
 * disconnects. The client information is stored on the connection in onOpen and read back in the
 * later callbacks.
 */
package com.dallelor.janoslib.messaging.websocket;

import com.dallelor.janoslib.io.AppLog;
import com.dallelor.janoslib.system.Application;
import com.dallelor.system.JANOS;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Json;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A websocket server, listening from its construction on the port in the registry key
 * <registry root>WebsocketPort (default 8090). Each text frame is a JSON object; its "Message" picks
 * the handler added for it, else the listener gets it.
 */
public class WebsocketServer
{
	private static final int DEFAULT_PORT = 8090;

	private final Hashtable<String, WebsocketMessageHandler> _handlers = new Hashtable<String, WebsocketMessageHandler>();
	/**
	 * Counted down once, either by onStart or by a startup error in onError; the constructor waits
	 * on it.
	 */
	private final CountDownLatch _started = new CountDownLatch(1);
	private final Server _server;
	private volatile WebsocketServerListener _listener = null;
	private int _listenerId = 0;
	/**
	 * Set only by onError before startup finishes, and read by the constructor after the latch
	 * releases.
	 */
	private Exception _startError = null;

	public WebsocketServer() throws Exception
	{
		// A missing or unparsable registry value falls back to 8090.
		int port = JANOS.getRegistryInt(Application.getRegistryRoot() + "WebsocketPort", DEFAULT_PORT);
		_server = new Server(port);
		// Allows the port to be bound again straight after an earlier process closed it, instead
		// of failing while the old socket lingers.
		_server.setReuseAddr(true);
		// start returns at once and listening happens on the library's own thread, which is why
		// the constructor waits below.
		_server.start();
		if (!_started.await(10, TimeUnit.SECONDS))
		{
			throw new IOException("Websocket server did not start on port " + port);
		}
		// A failed bind also releases the latch, so the wait can succeed even though the server is
		// not listening; this check catches that case.
		if (_startError != null)
		{
			throw new IOException("Websocket server cannot listen on port " + port, _startError);
		}
		AppLog.info("Websocket server listening on port " + port);
	}

	/** Sets the listener, whose id the events carry */
	public void addMessageListener(int id, WebsocketServerListener listener)
	{
		// Only one listener is kept, so a second call replaces both the listener and its id.
		_listenerId = id;
		_listener = listener;
	}

	public void addMessageHandler(WebsocketMessageHandler handler)
	{
		// Handlers are keyed by their message name, and a later handler with the same name
		// replaces the earlier one.
		_handlers.put(handler.getMessage(), handler);
	}

	public WebsocketMessageHandler getWebsocketMessageHandler(String message)
	{
		return _handlers.get(message);
	}

	/** Sends to the client, or to every client when it is null */
	public void sendToWebsocket(WebsocketClientInformation clientInformation, Json json, int msgId)
	{
		if (clientInformation == null)
		{
			_server.broadcast(json.toString());
		}
		else
		{
			clientInformation.getConnection().send(json.toString());
		}
	}

	private void received(WebsocketClientInformation clientInformation, String text)
	{
		try
		{
			Json json = new Json(text);
			WebsocketMessageEventObject eventObject = new WebsocketMessageEventObject(this, clientInformation, json, _listenerId);
			// String.valueOf turns a null value into the text null, which keeps Hashtable.get from
			// throwing on a null key.
			WebsocketMessageHandler handler = _handlers.get(String.valueOf(json.get("Message")));
			// Handlers come first, so the listener sees only messages that have no matching
			// handler.
			if (handler != null)
			{
				handler.handleMessage(eventObject);
			}
			else if (_listener != null)
			{
				_listener.websocketMessageReceived(eventObject);
			}
		}
		catch (Exception ex)
		{
			// The error is logged with the raw frame and not rethrown, so one bad message does not
			// break the socket callback.
			AppLog.error("Error handling websocket message " + text, ex);
		}
	}

	private class Server extends org.java_websocket.server.WebSocketServer
	{
		Server(int port)
		{
			super(new InetSocketAddress(port));
		}

		@Override
		public void onStart()
		{
			_started.countDown();
		}

		@Override
		public void onOpen(WebSocket connection, ClientHandshake handshake)
		{
			WebsocketClientInformation clientInformation = new WebsocketClientInformation(connection);
			// Attached to the socket, so onClose and onMessage get back this same object without a
			// lookup table.
			connection.setAttachment(clientInformation);
			if (_listener != null)
			{
				_listener.websocketClientConnected(new WebsocketConnectionEventObject(WebsocketServer.this, clientInformation));
			}
		}

		@Override
		public void onClose(WebSocket connection, int code, String reason, boolean remote)
		{
			if (_listener != null)
			{
				_listener.websocketClientDisconnected(new WebsocketConnectionEventObject(WebsocketServer.this, connection.getAttachment()));
			}
		}

		@Override
		public void onMessage(WebSocket connection, String message)
		{
			received(connection.getAttachment(), message);
		}

		@Override
		public void onError(WebSocket connection, Exception ex)
		{
			// A null connection means a server-level error; before onStart it is recorded and the
			// latch is released, so the constructor fails at once instead of waiting the full 10
			// seconds.
			if (connection == null && _started.getCount() > 0)
			{
				_startError = ex;
				_started.countDown();
			}
			AppLog.error("Websocket error", ex);
		}
	}
}
