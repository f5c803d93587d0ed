/*
 * Stores a connected socket together with a printable address:port label that is built once, when
 * the connection is made.
 */
package com.dallelor.janoslib.messaging.websocket;

import org.java_websocket.WebSocket;

/**
 * A connected websocket client
 */
public class WebsocketClientInformation
{
	private final WebSocket _connection;
	private final String _clientString;

	WebsocketClientInformation(WebSocket connection)
	{
		_connection = connection;
		_clientString = connection.getRemoteSocketAddress().getAddress().getHostAddress() + ":"
				+ connection.getRemoteSocketAddress().getPort();
	}

	WebSocket getConnection()
	{
		return _connection;
	}

	/** The client's address:port */
	public String getClientString()
	{
		return _clientString;
	}
}
