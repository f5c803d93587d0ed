/*
 * Callback run after every settings load or save, once all sections have been rebuilt.
 */
package com.dallelor.linesideprinting.configuration;

public interface ConfigurationListener {
	public void configurationUpdated();
}
