package com.jg.spongeminds.framework;

/**
 * How a game object keeps its aspect; NONE keeps width and height as given.
 */
public enum AspectFix {
	NONE
}
