/*
 * Holds one compile-time debug flag for this package, currently off.
 */
package garlavo.playcontrol;

public class Constant
{
	public final static boolean DEBUGMODE = false;
}
