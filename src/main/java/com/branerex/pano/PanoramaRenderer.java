/*
 * Wraps an image onto a textured sphere and views it from inside, using the public pitch, yaw and
 * roll angles. The constructor builds the sphere's vertex and texture-coordinate buffers once.
 * onSurfaceChanged then sets the projection, builds the program, uploads the texture and binds
 * both buffers. onDrawFrame rebuilds the view rotation from the angles and draws every triangle.
 */
package com.branerex.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PanoramaRenderer implements GLSurfaceView.Renderer {

	private int textureId;
	private int vertexCount;

	private int program;

	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;

	private int positionHandle;
	private int matrixHandle;
	private int texCoordHandle;

	private final float[] projectionMatrix = new float[16];

	Context mContext;
	/**
	 * A value of -1 marks that no resource was given, so onSurfaceChanged uploads mBitmap instead.
	 */
	private int resourceId = -1;
	private Bitmap mBitmap;
	
	/**
	 * Angles are in degrees; the touch handler writes them and each frame reads them.
	 */
	public float pitch = 0f;
	public float yaw = 90f;
	public float roll;

	public PanoramaRenderer(Context context, int resId) {
		this.mContext = context;
		this.resourceId = resId;
		init();
	}
	
	public PanoramaRenderer(Context context, Bitmap bitmap) {
		this.mContext = context;
		this.mBitmap = bitmap;
		init();
	}

	public void init() {

		// Longitude advances in 36 steps of 10 degrees, while theta halves R to 5-degree steps, so
		// the 36 rows span pole to pole.
		final int count = 36;
		double R = (Math.PI * 2d) / count;

		double tR = 1f / (float) count;

		ArrayList<Float> vArray = new ArrayList<Float>();
		ArrayList<Float> tArray = new ArrayList<Float>();

		for (int y = 0; y < count; y++) {
			for (int x = 0; x < count; x++) {
				// Each grid cell becomes two triangles of six vertices, giving 36 * 36 * 6 = 7776
				// vertices in all.
				float t[] = new float[6 * 2];
				float v[] = new float[6 * 3];

				float top = (float) (y * tR);
				float left = (float) (x * tR);
				float bottom = (float) ((y + 1) * tR);
				float right = (float) ((x + 1) * tR);

				// 两个三角形的纹理坐标 (u, v)
				t[0] = left;
				t[1] = top;
				t[2] = left;
				t[3] = bottom;
				t[4] = right;
				t[5] = bottom;
				t[6] = right;
				t[7] = bottom;
				t[8] = right;
				t[9] = top;
				t[10] = left;
				t[11] = top;

				for (float w : t) {
					tArray.add(w);
				}

				// 球面坐标: theta 为纬度角 (0..PI), phi 为经度角 (0..2PI)
				double theta0 = y * R / 2.0;
				double theta1 = (y + 1) * R / 2.0;
				double phi0 = x * R;
				double phi1 = (x + 1) * R;

				// Vertices follow the same corner order as t: (theta0, phi0) pairs with (left,
				// top) and (theta1, phi1) with (right, bottom). This maps latitude to v and
				// longitude to u.
				v[0] = (float) (Math.sin(theta0) * Math.cos(phi0));
				v[1] = (float) Math.cos(theta0);
				v[2] = (float) (Math.sin(theta0) * Math.sin(phi0));
				v[3] = (float) (Math.sin(theta1) * Math.cos(phi0));
				v[4] = (float) Math.cos(theta1);
				v[5] = (float) (Math.sin(theta1) * Math.sin(phi0));
				v[6] = (float) (Math.sin(theta1) * Math.cos(phi1));
				v[7] = (float) Math.cos(theta1);
				v[8] = (float) (Math.sin(theta1) * Math.sin(phi1));
				v[9] = v[6];
				v[10] = v[7];
				v[11] = v[8];
				v[12] = (float) (Math.sin(theta0) * Math.cos(phi1));
				v[13] = (float) Math.cos(theta0);
				v[14] = (float) (Math.sin(theta0) * Math.sin(phi1));
				v[15] = v[0];
				v[16] = v[1];
				v[17] = v[2];

				for (float w : v) {
					vArray.add(w);
				}
			}
		}

		vertexCount = vArray.size() / 3;

		ArrayList<Float> tArray2 = tArray;
		float[] t = new float[vertexCount * 2];
		for (int i = 0; i < t.length; i++) {
			t[i] = tArray2.get(i);
		}
		// GL reads these buffers directly, so they are direct, in native byte order, and rewound
		// to 0 before use.
		texCoordBuffer = ByteBuffer.allocateDirect(t.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordBuffer.put(t);
		((Buffer) texCoordBuffer).position(0);

		ArrayList<Float> vArray2 = vArray;
		float[] v = new float[vertexCount * 3];
		for (int i = 0; i < v.length; i++) {
			v[i] = vArray2.get(i);
		}
		vertexBuffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(v);
		((Buffer) vertexBuffer).position(0);

	}

	final float[] viewMatrix = new float[16];
	final float[] mvpMatrix = new float[16];
	
	@Override
	public void onDrawFrame(GL10 gl) {
		 gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	        // 根据欧拉角参数设置矩阵方向
	        Matrix.rotateM(viewMatrix, 0, -pitch, 1.0f, 0.0f, 0.0f);
	        // These rotations start from identity on each frame, because getMvpMatrix resets
	        // viewMatrix after using it. Without that reset, each frame's angles would add onto
	        // the previous frame's.
	        Matrix.rotateM(viewMatrix, 0, -yaw, 0.0f, 1.0f, 0.0f);
	        Matrix.rotateM(viewMatrix, 0, -roll, 0.0f, 0.0f, 1.0f);
		
		GLES20.glClearColor(1f, 1f, 1f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

		// getMvpMatrix must run after the rotations above, since it multiplies viewMatrix and then
		// clears it.
		GLES20.glUniformMatrix4fv(matrixHandle, 1, false, getMvpMatrix(), 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}

	public float[] getMvpMatrix() {
		// 投影矩阵乘以视图矩阵，结果存入 mvpMatrix
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		// 初始化视图矩阵为单位矩阵
		Matrix.setIdentityM(viewMatrix, 0);
		return mvpMatrix;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		float ratio = (float) width / height;
		Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 20f);
		Matrix.setIdentityM(viewMatrix, 0);
		Matrix.setIdentityM(mvpMatrix, 0);

		// These apply to vertices in reverse order. The unit sphere is first scaled to radius 4,
		// then moved to z = -2. That puts the eye at the origin inside it, and its farthest point,
		// z = -6, within the far plane of 20.
		Matrix.translateM(projectionMatrix, 0, 0, 0, -2);

		Matrix.scaleM(projectionMatrix, 0, 4, 4, 4);

		// The program and texture are rebuilt on every surface change. Deleting name 0, which
		// onSurfaceCreated sets, is ignored by GL.
		GLES20.glDeleteProgram(program);
		program = GLShaderUtils.createProgram();
		GLES20.glUseProgram(program);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		matrixHandle = GLES20.glGetUniformLocation(program, "uProjectMatrix");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");

		GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
		if (resourceId != -1) {
			textureId = GLShaderUtils.loadTextureFromResource(mContext, resourceId);
		} else {
			textureId = GLShaderUtils.loadTextureFromBitmap(mContext, mBitmap);
		}

		// These are client-side arrays; the pointers stay valid because both buffers are held in
		// fields.
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(1f, 0, 0, 1);
		// A new context holds none of the previous objects.
		program = 0;
		textureId = 0;
	}

}
