/*
 * Renders the mahjong board as a 3D OpenGL ES 1.0 scene and turns touches into camera moves or
 * tile picks. Mesh data is read once from the gameview.dat asset into static buffers shared by
 * every instance. setLayout turns a TileBoard into TileSprites in the items list that the
 * SceneRenderer also holds. onSurfaceCreated sets GL state and builds the three textures, and
 * onDrawFrame draws the background and then the sprites. Picks return through onItemSelected to
 * the listener, and the static accessors let helper classes read view fields.
 */
package com.ixredex.game.mahjong;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.CameraController;
import unnamed.ImageLoader;
import unnamed.ItemSelectionListener;
import unnamed.RoundEndTask;
import unnamed.RoundStartTask;
import unnamed.SceneRenderer;
import unnamed.Tile;
import unnamed.TileBoard;
import unnamed.TileEventListener;
import unnamed.TileSprite;
import unnamed.ViewReadyTask;
import unnamed.ViewUtils;

public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer, ItemSelectionListener {
	private static final String logTag = GameView.class.getSimpleName();

	/**
	 * Receives chosen tiles and main-thread notifications; every notification is skipped while it
	 * is null.
	 */
	TileEventListener listener;

	CameraController camera;
	private SceneRenderer<TileSprite> sceneRenderer;
	private String backgroundType;

	private float baseZ;
	private float centerX;
	private float centerY;
	private float unitSize;
	private long lastTime;

	private boolean sceneRequested;
	/**
	 * Nesting depth of updates; each beginUpdate must be balanced by an endUpdate.
	 */
	private int pendingUpdates;
	private List<TileSprite> items;
	/**
	 * Highest z among the tiles; the layered draw in onDrawFrame walks from it down to 0.
	 */
	private int maxDepth;
	/**
	 * Texture ids: slot 0 holds the background, 1 the tile image and 2 the face atlas.
	 */
	private int[] textures = new int[3];

	/**
	 * Static so the asset is read once per process; the GL array pointers set in onSurfaceCreated
	 * refer to these buffers.
	 */
	private static Buffer vertexBuffer;
	private static Buffer texCoordBuffer;
	private static Buffer normalBuffer;

	private static Buffer tileIndexBuffer;
	private static Buffer gridIndexBuffer;
	private static Buffer pictureIndexBuffer;
	private static Buffer skyboxIndexBuffer;

	public static long setLastTime(GameView view, long time) {
		view.lastTime = time;
		return time;
	}

	public static TileEventListener getListener(GameView view) {
		return view.listener;
	}

	public static float getCenterX(GameView view) {
		return view.centerX;
	}

	public static Buffer getGridIndexBuffer() {
		return gridIndexBuffer;
	}

	public static float getCenterY(GameView view) {
		return view.centerY;
	}

	public static Buffer getTileIndexBuffer() {
		return tileIndexBuffer;
	}

	public static float getBaseZ(GameView view) {
		return view.baseZ;
	}

	public static float getUnitSize(GameView view) {
		return view.unitSize;
	}

	// notifies the listener on the main thread when the first of a batch of updates starts
	public static void beginUpdate(GameView view) {
		// After two begins followed by two ends, only the first begin and the last end post tasks.
		if (view.pendingUpdates++ == 0 && view.listener != null) {
			ViewUtils.mainHandler.post(new RoundStartTask(view));
		}
	}

	// notifies the listener on the main thread when the last pending update has ended
	public static void endUpdate(GameView view) {
		if (--view.pendingUpdates == 0 && view.listener != null) {
			ViewUtils.mainHandler.post(new RoundEndTask(view));
		}
	}

	public static long getLastTime(GameView view) {
		return view.lastTime;
	}

	public static CameraController getCamera(GameView view) {
		return view.camera;
	}

	public static int[] getTextures(GameView view) {
		return view.textures;
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		camera = new CameraController(getContext());

		// The same list is handed to the SceneRenderer, so changes made by setLayout are seen
		// there too; 144 is only the initial capacity.
		items = new Vector<TileSprite>(144);
		sceneRenderer = new SceneRenderer<TileSprite>(items, this);

		// The buffers are read in a fixed order with fixed element counts, so this order must
		// match the asset layout. On IOException they stay null, and the next view tries loading
		// again.
		if (vertexBuffer == null || texCoordBuffer == null || normalBuffer == null || tileIndexBuffer == null || gridIndexBuffer == null || pictureIndexBuffer == null || skyboxIndexBuffer == null) {
			try {
				InputStream in = context.getAssets().open("gameview.dat");
				try {
					vertexBuffer = ImageLoader.readFloatBuffer(in, 8427);
					texCoordBuffer = ImageLoader.readFloatBuffer(in, 5618);
					normalBuffer = ImageLoader.readFloatBuffer(in, 8427);
					tileIndexBuffer = ImageLoader.readShortBuffer(in, 2304);
					gridIndexBuffer = ImageLoader.readShortBuffer(in, 6);
					pictureIndexBuffer = ImageLoader.readShortBuffer(in, 6);
					skyboxIndexBuffer = ImageLoader.readShortBuffer(in, 3276);
				} finally {
					in.close();
				}
			} catch (IOException ex) {
				// asset error
			}
		}

		setFocusableInTouchMode(true);

		setRenderer(this);

		// Tablets may zoom out further than phones.
		camera.minZoom = (MainActivity.isTablet(context) ? 0.55f : 0.65f);
	}

	public final void setLayout(TileBoard board) {
		items.clear();

		if (board != null) {
			maxDepth = 0;
			for (Tile tile : board) {
				maxDepth = Math.max(maxDepth, tile.getZ());
			}

			// For a board 31 wide, centerX is 32 / 2 - 1 = 15.
			centerX = (board.width + 1) / 2.f - 1;
			centerY = (board.height + 1) / 2.f - 1;

			// With maxDepth 4, unitSize is 0.05 and baseZ is about 0.567 - 0.2 = 0.367. A flat
			// board, with maxDepth 0, uses unitSize 0.2 and baseZ about 0.567.
			unitSize = 0.19999999f / Math.max(maxDepth, 1);
			baseZ = 1.7f / 3 - maxDepth * unitSize;

			for (Tile tile : board) {
				items.add(new TileSprite(this, tile, (byte) 0));
			}
		}
	}

	/**
	 * Ignores removed tiles, so the layered draw loop does not start from an emptied layer.
	 */
	void recomputeMaxDepth() {
		maxDepth = 0;
		for (int i = items.size() - 1; i >= 0; i--) {
			Tile tile = items.get(i).tile;

			if (!tile.isRemoved()) {
				maxDepth = Math.max(maxDepth, tile.getZ());
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CameraController camera = this.camera;
		boolean result = false;
		float xi = event.getX(0);
		float yi = event.getY(0);
		// With a single pointer the index clamps to 0, so the second position equals the first.
		float xj = event.getX(Math.min(1, event.getPointerCount() - 1));
		float yj = event.getY(Math.min(1, event.getPointerCount() - 1));

	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			camera.downX = xi;
			camera.downY = yi;
			camera.activePointer = -1.f;
			result = true;
			break;

		case MotionEvent.ACTION_UP:
			result = camera.dragging;
			camera.dragging = false;
			break;

		case MotionEvent.ACTION_MOVE:
			float px = camera.lastX, py = camera.lastY;
			float dx = xi - px, dy = yi - py;

			switch (event.getPointerCount()) {
			case 1:
				// A single finger pans only once it has moved at least dragThreshold from the down
				// point; after that, every move pans. A 50-pixel move changes pan by 0.5, kept
				// within -10 to 10.
				if (camera.dragging || Math.abs(xi - camera.downX) >= camera.dragThreshold || Math.abs(yi - camera.downY) >= camera.dragThreshold) {
					camera.panX = ViewUtils.clamp(camera.panX + dx / 100, -10, 10);
					camera.panY = ViewUtils.clamp(camera.panY - dy / 100, -10, 10);
					camera.dragging = true;
				}
				break;

			case 2:
				{
					float p2x = camera.lastX2, p2y = camera.lastY2;
					float d2x = xj - p2x, d2y = yj - p2y;

					// Zoom scales by the ratio of the new finger distance to the previous one:
					// fingers moving from 200 to 300 pixels apart multiply zoom by 1.5 before
					// clamping. Rotation uses the mean movement of both fingers.
					camera.zoom = ViewUtils.clamp((float)Math.hypot(xi - xj, yi - yj) / (float)Math.hypot(px - p2x, py - p2y) * camera.zoom, camera.minZoom, camera.maxZoom);
					camera.rotationY = ViewUtils.clamp(camera.rotationY + (dx + d2x) / 2, -120, 120);
					camera.rotationX = ViewUtils.clamp(camera.rotationX + (dy + d2y) / 2, -120, 60);
					camera.dragging = true;
				}
				break;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// When the first pointer lifts, the second becomes the primary position; when the
			// second lifts, a third takes its place if present. Storing these below keeps the next
			// move from jumping.
			switch ((event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) & 0xff) {
			case 0:
				xi = xj;
				yi = yj;
				break;

			case 1:
				xj = event.getX(Math.min(2, event.getPointerCount() - 1));
				yj = event.getY(Math.min(2, event.getPointerCount() - 1));
				break;
			}
			break;
		}

		camera.lastX = xi; camera.lastY = yi;
		camera.lastX2 = xj; camera.lastY2 = yj;

		// A drag consumes the event; otherwise the scene renderer gets a chance to handle it.
		result = camera.dragging || result;
		result = result || sceneRenderer.handleTouch(event);

		return result;
	}

	@Override
	public final void onItemSelected(Object item) {
		TileSprite sprite = (TileSprite) item;

		if (listener != null) {
			listener.onTileChosen(sprite.tile);
		}
	}

	@Override
	public final void drawItem(GL10 gl, Object item) {
		TileSprite sprite = (TileSprite) item;

		// Only states 0, 2, 3 and 5 are drawn; other states draw nothing. The sprite's z goes into
		// the GL y axis and its y into z.
		switch (sprite.state) {
		case 0:
		case 2:
		case 3:
		case 5:
			GLES10.glPushMatrix();
			GLES10.glTranslatef(sprite.x, sprite.z, sprite.y);
			GLES10.glDrawElements(GL10.GL_TRIANGLES, tileIndexBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, tileIndexBuffer);
			GLES10.glPopMatrix();
			break;
		}
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // Cleared so the ready notification is posted again after the next drawn frame.
	    sceneRequested = false;
	}

	private int resolveDrawableId(String name) {
		Context context = getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String id = "@drawable/game_" + name;
		int total = ImageLoader.countDrawables(context, id);
		// The stored index is 1-based. An index of 0, or one beyond the number of drawables (for
		// example 7 when only 4 exist), is replaced by a random one from 1 to total.
		int index = prefs.getInt(name + "_index", 1);

		if (index <= 0 || index > total) {
			index = ViewUtils.random.nextInt(total) + 1;
		}

		return ImageLoader.resolveDrawable(context, id, index);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES10.glEnable(GL10.GL_LIGHT0);
		GLES10.glEnable(GL10.GL_COLOR_MATERIAL);
		GLES10.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		GLES10.glLightxv(GL10.GL_LIGHT0, GL10.GL_POSITION, new int[]{ 0, 0, 1, 0 }, 0);
		GLES10.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
		GLES10.glEnable(GL10.GL_CULL_FACE);
		GLES10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		GLES10.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
		GLES10.glEnable(GL10.GL_SAMPLE_COVERAGE);
		GLES10.glDisable(GL10.GL_DITHER);
		GLES10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GLES10.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		GLES10.glEnable(GL10.GL_TEXTURE_2D);
		GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		GLES10.glGenTextures(textures.length, textures, 0);
		GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glEnable(GL10.GL_BLEND);
		GLES10.glEnable(GL10.GL_DEPTH_TEST);

		// The region 168..514 by 169..856 of the tile image is scaled into a 64 by 128 cell at the
		// atlas origin.
		Rect destBounds = new Rect(0, 0, 64, 128);
		Rect sourceBounds = new Rect(168, 169, 514, 856);

		Bitmap atlasBitmap = Bitmap.createBitmap(512, 1024, Bitmap.Config.ARGB_8888);
		Canvas atlasCanvas = new Canvas(atlasBitmap);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;

		Bitmap tileBitmap = BitmapFactory.decodeResource(getResources(), resolveDrawableId("tile"), options);
		atlasCanvas.drawBitmap(tileBitmap, sourceBounds, destBounds, ViewUtils.paint);
		// uploadTexture recycles the bitmap, so this call must come after the tile is drawn into
		// the atlas.
		uploadTexture(1, tileBitmap);

		// repeat the tile face across the atlas, doubling the covered area each pass
		sourceBounds.set(destBounds);
		destBounds.left = sourceBounds.right;
		// The first row gets copies at x 64-128, 128-256 and 256-512, leaving the source 512 wide.
		// The column loop then fills y 128-256, 256-512 and 512-1024, so both rects end as the
		// full 512 by 1024 atlas.
		while (destBounds.right < 512) {
			destBounds.right <<= 1;
			atlasCanvas.drawBitmap(atlasBitmap, sourceBounds, destBounds, ViewUtils.paint);
			sourceBounds.right <<= 1;
			destBounds.left <<= 1;
		}
		destBounds.left = 0;
		destBounds.top = sourceBounds.bottom;
		while (destBounds.bottom < 1024) {
			destBounds.bottom <<= 1;
			atlasCanvas.drawBitmap(atlasBitmap, sourceBounds, destBounds, ViewUtils.paint);
			sourceBounds.bottom <<= 1;
			destBounds.top <<= 1;
		}
		destBounds.top = 0;

		Bitmap motivesBitmap = BitmapFactory.decodeResource(getResources(), resolveDrawableId("motives"), options);
		// The motives image is drawn over the whole atlas using its own 0..512 by 0..1024 region.
		atlasCanvas.drawBitmap(motivesBitmap, sourceBounds, destBounds, ViewUtils.paint);
		motivesBitmap.recycle();
		uploadTexture(2, atlasBitmap);

		Bitmap backBitmap = BitmapFactory.decodeResource(getResources(), resolveDrawableId("background"), options);
		Log.d(logTag, backBitmap.getWidth() + ", " + backBitmap.getHeight());

		// Images wider than 1024 pixels are drawn as a skybox, others as a flat picture.
		backgroundType = (backBitmap.getWidth() > 1024 ? "skybox" : "picture");

		uploadTexture(0, backBitmap);
	}

	/**
	 * Binds slot id, sets linear filtering and edge clamping, uploads level 0 and recycles the
	 * bitmap, so callers must not use the bitmap afterwards.
	 */
	private void uploadTexture(int id, final Bitmap bitmap) {
		GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textures[id]);
		GLES10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLES10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Sets the current view port to the new size.
		GLES10.glViewport(0, 0, width, height);

		camera.onSurfaceChanged(gl, width, height);

		sceneRenderer.onSurfaceChanged(gl, width, height);

		GLES10.glMatrixMode(GL10.GL_MODELVIEW);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		sceneRenderer.onDrawFrame(gl);

		GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		GLES10.glLoadIdentity();

		GLES10.glEnable(GL10.GL_TEXTURE_2D);
		GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		GLES10.glColor4f(1, 1, 1, 1);
		// Comparing with == works because backgroundType is only ever assigned one of these
		// literals, and equal literals share one interned instance.
		if (backgroundType == "picture") {
			GLES10.glTranslatef(0, 0, -48);
			GLES10.glScalef(2, 2, 2);
			GLES10.glRotatef(90, 1, 0, 0);
			GLES10.glDrawElements(GL10.GL_TRIANGLES, pictureIndexBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, pictureIndexBuffer);
			GLES10.glLoadIdentity();
		}
		if (backgroundType == "skybox") {
			// The skybox turns a third as far as the camera and is tilted by 30 degrees, so
			// rotationY 90 turns it 30 degrees. Depth testing is off so that it cannot hide the
			// tiles.
			GLES10.glRotatef(camera.rotationX / 3 + 30, 1, 0, 0);
			GLES10.glRotatef(camera.rotationY / 3, 0, 1, 0);
			GLES10.glDisable(GL10.GL_DEPTH_TEST);
			GLES10.glDrawElements(GL10.GL_TRIANGLES, skyboxIndexBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, skyboxIndexBuffer);
			GLES10.glEnable(GL10.GL_DEPTH_TEST);
			GLES10.glLoadIdentity();
		}

		camera.onDrawFrame(gl);

		GLES10.glRotatef(70, 1, 0, 0);
		GLES10.glScalef(0.6f, 0.6f, 0.6f);

		GLES10.glEnable(GL10.GL_LIGHTING);

		// When rotationY is positive, tiles are drawn layer by layer from the top layer down;
		// otherwise the list is drawn in reverse order.
		if (camera.rotationY > 0) {
			for (int d = maxDepth; d >= 0; d--) {
				for (TileSprite sprite : items) {
					if (sprite.tile.getZ() == d) {
						sprite.draw();
					}
				}
			}
		} else {
			for (int i = items.size() - 1; i >= 0; i--) {
				items.get(i).draw();
			}
		}
		GLES10.glDisable(GL10.GL_LIGHTING);

		// Posted once per surface session, after the first drawn frame, on the main thread.
		if (!sceneRequested && listener != null) {
			ViewUtils.mainHandler.post(new ViewReadyTask(this));
			sceneRequested = true;
		}
	}

	/**
	 * findItemView returns null for a tile not in items, so callers must pass a tile from the
	 * current layout.
	 */
	final void selectItem(Tile tile) {
		TileSprite sprite = findItemView(tile);
		sprite.setState(2);
	}

	final void deselectItem(Tile tile) {
		TileSprite sprite = findItemView(tile);
		sprite.setState(3);
	}

	TileSprite findItemView(Tile tile) {
		// Linear search from the end, matching tiles by identity.
		for (int i = items.size() - 1; i >= 0; i--) {
			TileSprite sprite = items.get(i);

			if (sprite.tile == tile) {
				return sprite;
			}
		}

		return null;
	}
}
