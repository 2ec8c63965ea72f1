/*
 * Reads key/value pairs from a stream once into a Properties table, then answers int and string
 * lookups with optional defaults from that table.
 */
package org.apache.commons.configuration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Configuration reader backed by a properties stream; the section prefix
 * before the first '.' of a key is ignored.
 */

public class INIConfiguration {
    
	private Properties properties = null;
	
	/**
	 * Read errors are printed, not thrown, so a failed load leaves an empty or partly filled table
	 * and later lookups return defaults or null.
	 */
	public INIConfiguration(InputStream istream) throws ConfigurationException
	{
		properties = new Properties();
		
		try {
			properties.load(istream);
		} catch (FileNotFoundException exc) {
			exc.printStackTrace();
		} catch (IOException exc) {
			// problem in reading the configuration
			exc.printStackTrace();
		}
	}

	public int getInt(String key, int defaultValue) 
	{
		// With no dot, indexOf gives -1 and the whole key is kept, while "a.b.c" becomes "b.c"
		// because only the first prefix is cut.
		key = key.substring(key.indexOf('.') + 1);		
		String property = properties.getProperty(key);
		int  retVal = defaultValue;
		if(property != null) {
			// A value that is present but not numeric throws NumberFormatException instead of
			// returning the default.
			retVal = Integer.parseInt(property);
		}
		return retVal;
	}
		     	
	/**
	 * Returns null when the stripped key is absent.
	 */
	public String getString(String key)
	{
		key = key.substring(key.indexOf('.') + 1);
		
		return properties.getProperty(key);
	}

	public String getString(String key, String defaultValue)
	{
		key = key.substring(key.indexOf('.') + 1);
		
		String property = properties.getProperty(key);
		String retVal = defaultValue;
		if(property != null) {
			retVal = property;
		}
		return retVal;		
	}
}
