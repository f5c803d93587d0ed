/*
 * Reports that a client connected or disconnected: the server is the event source, and the
 * client's information rides along with it.
 */
package com.dallelor.janoslib.messaging.websocket;

import java.util.EventObject;

public class WebsocketConnectionEventObject extends EventObject
{
	private final WebsocketClientInformation _clientInformation;

	public WebsocketConnectionEventObject(WebsocketServer websocketServer, WebsocketClientInformation clientInformation)
	{
		super(websocketServer);
		_clientInformation = clientInformation;
	}

	public WebsocketClientInformation getClientInformation()
	{
		return _clientInformation;
	}
}
