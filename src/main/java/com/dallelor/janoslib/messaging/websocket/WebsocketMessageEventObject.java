package com.dallelor.janoslib.messaging.websocket;

import java.util.EventObject;
import java.util.Json;

/**
 * Carries one parsed incoming message to a handler or listener, along with the client it came from
 * and the server that can send a reply.
 */
public class WebsocketMessageEventObject extends EventObject
{
	private final WebsocketClientInformation _clientInformation;
	private final Json _json;
	/**
	 * The server fills this in with the id given to addMessageListener, so it is the same for
	 * every message and is not a number for each message.
	 */
	private final int _msgId;

	public WebsocketMessageEventObject(WebsocketServer websocketServer, WebsocketClientInformation clientInformation, Json json, int msgId)
	{
		super(websocketServer);
		_clientInformation = clientInformation;
		_json = json;
		_msgId = msgId;
	}

	public WebsocketServer getWebsocketServer()
	{
		// The constructor accepts only a WebsocketServer as the source, so this cast cannot fail.
		return (WebsocketServer) getSource();
	}

	public WebsocketClientInformation getClientInformation()
	{
		return _clientInformation;
	}

	public Json getJson()
	{
		return _json;
	}

	public int getMsgId()
	{
		return _msgId;
	}
}
