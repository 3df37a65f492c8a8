package com.jg.spongeminds.framework.impl;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Activity showing a GLSurfaceView, glView. The statics hold the GL view and game sizes that the
 * buttons and the debug window read.
 */
public class GLGame extends Activity {
	public static boolean GL_VIEW_SURFACE_CHANGE = false;
	public static float GL_VIEW_ASPECT_RATIO = 1.0f;
	public static float GAME_ASPECT_RATIO = 1.0f;
	public static float ASPECT_RATIO_MOD = 1.0f;
	public static int GAME_WIDTH;
	public static int GAME_HEIGHT;

	public GLSurfaceView glView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glView = new GLSurfaceView(this);
		setContentView(glView);
	}
}
