/*
 * Builds the GLES 2 objects the panorama renderer draws with. The shader pair multiplies each
 * vertex by one matrix uniform and colours each fragment straight from one 2D texture. Textures
 * are uploaded from a raw resource or from a caller's bitmap. Every method issues GL calls, so it
 * must run on a thread with a current GL context, such as a GLSurfaceView renderer callback.
 */
package com.branerex.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class GLShaderUtils {

	/**
	 * The renderer looks up the attribute and uniform names declared here by string, so renaming
	 * one means changing both places.
	 */
	public static String vertexShader = "attribute vec4 aPosition;\n" + "attribute vec2 aTextureCoord;\n" + "uniform mat4 uProjectMatrix;\n" + "varying vec2 vTextureCoord;\n" + "\n" + "void main(){\n"
			+ "\tgl_Position = uProjectMatrix * aPosition;\n" + "\tvTextureCoord = aTextureCoord;\n" + "}";

	public static String fragmentShader = "precision mediump float;\n" + "varying vec2 vTextureCoord;\n" + "uniform sampler2D uTexture;\n" + "\n" + "void main(){\n"
			+ "\tgl_FragColor = texture2D(uTexture, vTextureCoord); \n" + "}";

	public static int createProgram() {
		return linkProgram(vertexShader, fragmentShader);
	}

	public static int linkProgram(String vertexShader, String fragmentShader) {
		int program = GLES20.glCreateProgram();

		int fs = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		int vs = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);

		GLES20.glShaderSource(vs, vertexShader);
		GLES20.glShaderSource(fs, fragmentShader);

		GLES20.glCompileShader(vs);
		GLES20.glCompileShader(fs);

		GLES20.glAttachShader(program, vs);
		GLES20.glAttachShader(program, fs);
		GLES20.glLinkProgram(program);
		// GL only flags attached shaders for deletion and frees them when the program holding them
		// is deleted, so the returned program stays usable.
		GLES20.glDeleteShader(vs);
		GLES20.glDeleteShader(fs);

		return program;
	}

	public static int loadTextureFromResource(Context context, int resId) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);

		int textureId = textures[0];

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// These set nearest sampling when shrinking, linear when enlarging, and clamping at the
		// edges on both axes. No mipmaps are generated, so the min filter must stay a non-mipmap
		// mode or the texture is incomplete.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		InputStream inputStream = context.getResources().openRawResource(resId);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(inputStream);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// This method decoded the bitmap and owns it, so it is recycled once its pixels are in the
		// texture.
		bitmap.recycle();

		return textureId;
	}
	

	public static int loadTextureFromBitmap(Context context, Bitmap bitmap) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);

		int textureId = textures[0];

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// The caller's bitmap is not recycled here, because the renderer uploads the same bitmap
		// again each time the surface changes.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		return textureId;
	}

}
