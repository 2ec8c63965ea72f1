/*
 * Checked exception type that the configuration reader declares on its constructor.
 */
package org.apache.commons.configuration;

public class ConfigurationException extends Exception {

	private static final long serialVersionUID = -6304369196262449808L;
	


}
