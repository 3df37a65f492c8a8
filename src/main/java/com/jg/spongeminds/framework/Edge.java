package com.jg.spongeminds.framework;

/**
 * Screen edge a game object is placed against; NONE places it by its centre.
 */
public enum Edge {
	NONE
}
