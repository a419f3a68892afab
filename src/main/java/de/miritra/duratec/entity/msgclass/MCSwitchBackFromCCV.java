/*
 * Message type that adds only its class name, SWITCHBACKCCV, to MCBase.
 */
package de.miritra.duratec.entity.msgclass;

public class MCSwitchBackFromCCV extends MCBase {

	public static final String msgClassName = "SWITCHBACKCCV";
}
