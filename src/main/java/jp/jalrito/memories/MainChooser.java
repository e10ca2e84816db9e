/*
 * Asks EGL for one config with 8-bit red, green and blue, a depth buffer of at least 16 bits and
 * OpenGL ES 2 rendering. It returns the first match and throws when the call fails or finds none.
 */
package jp.jalrito.memories;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an RGB888 config with a 16-bit depth buffer that OpenGL ES 2 can render to.
 */
public class MainChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * The EGL value for OpenGL ES 2 rendering, which EGL10 has no constant for.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;
	
	@Override
	public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display ){
		int[] attribs = {
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] num = new int[1];
		if( !egl.eglChooseConfig( display, attribs, configs, 1, num ) || num[0] == 0 ){
			throw new IllegalArgumentException( "No OpenGL ES 2 config" );
		}
		return configs[0];
	}
}
