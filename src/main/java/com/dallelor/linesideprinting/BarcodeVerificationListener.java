package com.dallelor.linesideprinting;

import java.util.Json;

/**
 * Receives each processed scan as JSON with message, value, timestamp and match result.
 */
public interface BarcodeVerificationListener
{
	public void barcodeVerificationEvent( Json json );
}
