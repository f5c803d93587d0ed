package com.dallelor.janoslib.messaging.websocket;

public interface WebsocketServerListener
{
	void websocketClientConnected(WebsocketConnectionEventObject eventObject);

	void websocketClientDisconnected(WebsocketConnectionEventObject eventObject);

	/** Called for a message that no handler takes */
	void websocketMessageReceived(WebsocketMessageEventObject eventObject);
}
