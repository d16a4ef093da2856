/*
 * Holds up to three name and command text pairs, each empty by default.
 */
package com.lansatec.gsmremote;

class CommandEntry
{
	String name = "";
	String command = "";
	String secondaryName = "";
	String secondaryCommand = "";
	String thirdName = "";
	String thirdCommand = "";
}
