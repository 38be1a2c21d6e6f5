/*
 * Animates and draws one Tile with OpenGL ES 1.0. updateLayout derives the target position,
 * height, brightness and atlas offset from the tile. setState saves the current values as a
 * transition's start and stamps its time. draw eases toward the targets according to the state and
 * renders the face and body. States 1, 3 and 5 return to 0 when done.
 */
package unnamed;

import android.opengl.GLES10;
import android.os.SystemClock;

import com.ixredex.game.mahjong.GameView;

public final class TileSprite {

  public Tile tile;
  
  public float x, y, z, brightness;
  private float texX, texY;
  private float targetX, targetY, targetZ, targetBrightness;
  private float prevX, prevY, prevZ, prevBrightness;
  private long startTime;
  public int state;
  private final float liftHeight;
  private GameView view;

  public TileSprite(GameView view, Tile tile, byte unused)
  {
    this(view, tile);
  }

  private TileSprite( GameView view, Tile tile ) {
    this.view = view;
    this.state = 0;
    // Random for each sprite, in the range [10, 20). State 6 lifts the tile to this height midway
    // through its move.
    this.liftHeight = 10.0F + ViewUtils.random.nextFloat() * 10.0F;
    this.tile = tile;
    updateLayout();
    
    // A removed tile starts in state 4 with a start time of zero, so draw treats its fly-away as
    // already finished.
    if (tile.isRemoved())
      this.state = 4;
    
  }

  public final void updateLayout()
  {
    // The atlas has 8 by 8 cells. Face 19 gives column 3 and row 2, so texX = 0.375 and texY =
    // 0.25.
    this.texX = (tile.getFace() % 8 / 8.0F);
    this.texY = (tile.getFace() / 8 / 8.0F);
    this.targetX = ((tile.getX() - GameView.getCenterX(view)) * 0.52F);
    this.targetY = ((tile.getY() - GameView.getCenterY(view)) * 1.07F);
    this.targetZ = (tile.getZ() * 0.52F);
    this.targetBrightness = (GameView.getBaseZ(view) + tile.getZ() * GameView.getUnitSize(view));
  }

  public final void setState( int newState )
  {
    // Entering state 6 calls beginUpdate once. Leaving it through setState calls endUpdate, while
    // draw calls endUpdate itself when the move finishes.
    if (this.state != 6 && newState == 6) GameView.beginUpdate(view);
    if (this.state == 6 && newState != 6) GameView.endUpdate(view);

    this.prevX = this.x;
    this.prevY = this.y;
    this.prevZ = this.z;
    this.prevBrightness = this.brightness;
    this.state = newState;
    // Starts are staggered: each call begins no earlier than the view's last time and advances
    // that time by 8 ms, giving for example t, t+8 and t+16.
    this.startTime = Math.max(GameView.getLastTime(view), SystemClock.uptimeMillis());
    GameView.setLastTime(view, this.startTime + 8L);
  }

  public final void draw()
  {
    float shade = 1.0F;
    float progress = 1.0F;
    long elapsed = SystemClock.uptimeMillis() - this.startTime;

    if (elapsed >= 0L)
    {
      this.x = this.targetX;
      this.y = this.targetY;
      this.z = this.targetZ;
      this.brightness = this.targetBrightness;

      switch (this.state) {
      case 1:
        // Shade rises from 0.5 to 1 over one second, for example 0.75 at 500 ms, and scales the
        // green and blue channels.
        progress = (float)elapsed / 1000.0F;

        if (progress < 1.0F)
        {
          shade = 0.5F + progress / 2.0F;
        }

        else
        {
          this.state = 0;
        }break; //case 1

      case 5:
        progress = (float)elapsed / 1000.0F;

        if (progress < 1.0F)
        {
          this.z = (this.prevZ + progress * (this.targetZ - this.prevZ));
        }

        else
        {
          this.state = 0;
        }break; //case 5

      case 2:
        // Rises by 1.25 over 500 ms, then bobs between 0.75 and 1.25 above the target with a 1.2 s
        // period. This state never ends by itself.
        if (elapsed < 500L)
        {
          this.z = (this.targetZ + 1.25F * (float)Math.sin((float)elapsed / 500.0F * Math.PI / 2.0));

          this.brightness += (float)Math.sin((float)elapsed / 500.0F * Math.PI / 2.0);
        }

        else
        {
          this.z = (this.targetZ + 1.0F + 0.25F * (float)Math.cos((float)(elapsed - 500L) / 300.0F * Math.PI / 2.0));

          this.brightness += 1.0F;
        }

        break; //case 2

      case 3:
        // Settles from the previous height to the target in 400 ms while the extra brightness
        // fades from 1 to 0.
        progress = (float)elapsed / 400.0F;
        if (progress < 1.0F)
        {
          this.z = (this.prevZ + progress * (this.targetZ - this.prevZ));

          this.brightness += 1.0F - progress;
        }

        else
        {
          this.state = 0;
        }
        break; //case 3

      case 4:
        progress = (float)elapsed / 1000.0F;

        if (progress < 1.0F)
        {
          this.z = (this.prevZ + progress * (25.0F - this.prevZ));

          this.brightness += 1.0F;
        } else {
          this.z = 25.0F;
          // Returning here skips every GL call, so a tile that has finished state 4 is no longer
          // drawn.
          return; 
        }
        break; //case 4

      case 6:
        progress = (float)elapsed / 3000.0F;

        // In the first half of the 3 s move the height is held; the sine term then lifts the tile
        // towards liftHeight and lowers it again.
        if (progress < 0.5F) {
          this.z = this.prevZ;
        } else if (progress > 1.0F) {
          // Ending the update here matches the beginUpdate call in setState; the last frame is
          // drawn at the target.
          progress = 1.0F;
          this.state = 0;
          GameView.endUpdate(view);
        }

        this.x = (this.prevX + progress * (this.targetX - this.prevX));
        this.y = (this.prevY + progress * (this.targetY - this.prevY));
        // Peaks at liftHeight at progress 0.5, where the sine is 1. Before that the base is prevZ;
        // after it the base is the targetZ set above, which is reached at progress 1.
        this.z += (this.liftHeight - this.z) * (float)Math.sin(2.0F * progress * Math.PI / 2.0);

        this.brightness = (this.prevBrightness + progress * (this.targetBrightness - this.prevBrightness));
      }

    }

    // Red gets the full light while green and blue carry the state 1 shade. The sprite's z is
    // passed as the GL y axis.
    float light = GameView.getCamera(view).intensity * this.brightness;
    float red = light;
    float shaded = shade * light;

    // Begin matrix
    GLES10.glPushMatrix();

    // Set tile translation and color
    GLES10.glTranslatef(this.x, this.z, this.y);
    GLES10.glColor4f(red, shaded, shaded, 1.0F);

    // Switch to texture mode
    GLES10.glMatrixMode( GLES10.GL_TEXTURE );

    // Set tile texture matrix
    GLES10.glPushMatrix();
    GLES10.glTranslatef(this.texX, this.texY, 0.0F);

    // Bind texture atlas
    GLES10.glBindTexture( GLES10.GL_TEXTURE_2D, GameView.getTextures(view)[2]);

    // Draw tile face
    GLES10.glDrawElements( GLES10.GL_TRIANGLES, GameView.getGridIndexBuffer().capacity(), GLES10.GL_UNSIGNED_SHORT, GameView.getGridIndexBuffer());

    // Restore texture matrix
    GLES10.glPopMatrix();
    GLES10.glMatrixMode( GLES10.GL_MODELVIEW );

    // Shift slightly downwards
    GLES10.glTranslatef(0.0F, -0.03F, 0.0F);
    GLES10.glBindTexture( GLES10.GL_TEXTURE_2D, GameView.getTextures(view)[1]);

    // Draw tile
    GLES10.glDrawElements( GLES10.GL_TRIANGLES, GameView.getTileIndexBuffer().capacity(), GLES10.GL_UNSIGNED_SHORT, GameView.getTileIndexBuffer());

    // Restore matrix
    GLES10.glPopMatrix();
  }

}
