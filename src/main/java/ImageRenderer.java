/*
 * Static helpers for drawing, tile lookup, key state, random numbers and a frame counter, all
 * sharing class-level fields instead of instances. Tile queries read GameState.tileMap by row then
 * column and sort tile values into fixed numeric ranges. Images sit in a ten-slot cache filled
 * from resources. SpriteData.drawFrame passes each rectangle to drawClippedImage, which trims the
 * source to the image, clips the target to the SCREEN_W by SCREEN_H screen and hands the result to
 * drawRegionOrImage. graphics, font and random are read but never assigned in this class, so they
 * must hold live objects before the drawing, text and random helpers run.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageRenderer {

   static final int anchorTopLeft= 20; // Graphics.TOP | Graphics.LEFT
   static final int cellSize= 24;
   static final int cellCount= 17;
   static final int maxDirection= 3;
   static Random random;
   static Font font;
   static short shortValue;
   static Image[] images= new Image[10];
   static Image backgroundImage;
   static Image cursorImage;
   static Graphics graphics;
   static boolean loaded;
   static int frameIndex;
   static int timeCounter;
   static int score;
   static int level;
   static int lives;
   static int counter;
   static int marker;
   static byte mode;
   static byte tileWidth= 16;
   static byte tileHeight= 16;
   static short[] tileGrid;
   static byte[] tileMap;
   static byte[] keyFrames= new byte[14];
   static byte[] keysDown= new byte[14];
   static long lastTime;
   static long now;
   static long frameTicks;
   static long fps;
   static String pendingText;
   static String currentText;

   /**
    * Returns 2 for tile values 55 to 62 and 65 to 68, else 0: && binds tighter than ||, so 63
    * gives 0 and 66 gives 2. Cells outside the map, its last two rows and columns included, give 0
    * without an array read; with mapWidth 20, tileX 18 already counts as outside.
    */
   static int getCollisionType(int tileX, int tileY) {
      if (tileX >= 0 && tileX < GameState.mapWidth - 2 && tileY >= 0 && tileY < GameState.mapHeight - 2) {
         return GameState.tileMap[tileY][tileX] < 55 || GameState.tileMap[tileY][tileX] > 62 && (GameState.tileMap[tileY][tileX] < 65 || GameState.tileMap[tileY][tileX] > 68)?0:2;
      }
      return 0;
   }

   /**
    * Gives 1 only for tile values 61 and 62; cells outside the same bounds give 0.
    */
   static int isLedgeTile(int tileX, int tileY) {
      if (tileX >= 0 && tileX < GameState.mapWidth - 2 && tileY >= 0 && tileY < GameState.mapHeight - 2) {
         return GameState.tileMap[tileY][tileX] >= 61 && GameState.tileMap[tileY][tileX] <= 62 ?1:0;
      }
      return 0;
   }

   /**
    * Gives 1 for tile values 55 to 58, 61 to 63 and 65 to 68, so 59, 60 and 64 give 0; unlike the
    * two queries above, a cell outside the bounds gives 1.
    */
   static int getTileFlag(int tileX, int tileY) {
      if (tileX >= 0 && tileX < GameState.mapWidth - 2 && tileY >= 0 && tileY < GameState.mapHeight - 2) {
         return (GameState.tileMap[tileY][tileX] >= 61 && GameState.tileMap[tileY][tileX] <= 63 || GameState.tileMap[tileY][tileX] >= 55 && GameState.tileMap[tileY][tileX] <= 58 || GameState.tileMap[tileY][tileX] >= 65 && GameState.tileMap[tileY][tileX] <= 68)?1:0;
      }
      return 1;
   }

   /**
    * No bounds check: coordinates outside GameState.tileMap throw ArrayIndexOutOfBoundsException.
    */
   static boolean isGoalTile(int tileX, int tileY) {
      return GameState.tileMap[tileY][tileX] == 62;
   }

   /**
    * The clip is reset to the whole screen first, since the image helpers leave it narrowed to
    * their last drawing. A non-negative outlineColor draws the text one pixel right, left, down
    * and up before the main pass on top; exceptions are dropped, so a failed draw shows nothing.
    */
   static void drawOutlinedText(String text, int x, int y, int color, int outlineColor, int anchor) {
      try {
         graphics.setFont(font);
         graphics.setClip(0, 0, GameConstants.SCREEN_W, GameConstants.SCREEN_H);
         if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x, y + 1, anchor);
            graphics.drawString(text, x, y - 1, anchor);
         }
         graphics.setColor(color);
         graphics.drawString(text, x, y, anchor);
      } catch (Exception e) {
      }
   }

   /**
    * Loads only into an empty slot, so a used slot keeps its image until unloadImage or
    * clearImageCache empties it, and a resource that is not found leaves the slot null without a
    * message. The lookup goes through String's Class, so a path without a leading slash resolves
    * against the java.lang package.
    */
   static void loadImage(byte index, String path) {
      try {
         InputStream stream;
         if (images[index] == null && (stream= path.getClass().getResourceAsStream(path)) != null) {
            images[index]= Image.createImage(stream);
            stream.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   static void clearImageCache() {
      for (int i= 0; i < images.length; i++) {
         images[i]= null;
      }
      System.gc();
   }

   static void unloadImage(byte index) {
      images[index]= null;
   }

   static int getImageWidth(byte index) {
      return images[index] != null?images[index].getWidth():-1;
   }

   static int getImageHeight(byte index) {
      return images[index] != null?images[index].getHeight():-1;
   }

   /**
    * Screen clip example: x -10, y 20 and a 32 by 16 drawn size give setClip(0, 20, 22, 16), the
    * on-screen part of the target.
    */
   static void drawClippedImage(int x, int y, int srcX, int srcY, int w, int h, int transform, byte index) {
      int imageWidth= getImageWidth(index);
      int imageHeight= getImageHeight(index);
      int clipW= w;
      int clipH= h;
      int drawW;
      int drawH;
      // transforms 4..7 rotate by 90 degrees, swapping the drawn width and height
      switch (transform) {
         case 0:
         case 1:
         case 2:
         case 3:
         drawW= w;
         drawH= h;
         break;
         default:
         drawW= h;
         drawH= w;
      }
      // The source is trimmed because drawRegion rejects a region that reaches past the image
      // edge: a 64-pixel-wide image with srcX 56 and w 16 gives clipW 8.
      if (srcX + w > imageWidth) {
         clipW= imageWidth - srcX;
      }
      if (srcY + h > imageHeight) {
         clipH= imageHeight - srcY;
      }
      if (w <= 0 || h <= 0) {
         return;
      }
      if (y + drawH < 0 || y > GameConstants.SCREEN_H) {
         return;
      }
      if (x + drawW < 0 || x > GameConstants.SCREEN_W) {
         return;
      }
      if (y < 0) {
         if (x < 0) {
            graphics.setClip(0, 0, drawW + x, drawH + y);
         } else if (x + drawW > GameConstants.SCREEN_W) {
            graphics.setClip(x, 0, GameConstants.SCREEN_W - x, drawH + y);
         } else {
            graphics.setClip(x, 0, drawW, drawH + y);
         }
      } else if (y + drawH > GameConstants.SCREEN_H) {
         if (x < 0) {
            graphics.setClip(0, y, drawW + x, GameConstants.SCREEN_H - y);
         } else if (x + drawW > GameConstants.SCREEN_W) {
            graphics.setClip(x, y, GameConstants.SCREEN_W - x, GameConstants.SCREEN_H - y);
         } else {
            graphics.setClip(x, y, drawW, GameConstants.SCREEN_H - y);
         }
      } else if (x < 0) {
         graphics.setClip(0, y, drawW + x, drawH);
      } else if (x + drawW > GameConstants.SCREEN_W) {
         graphics.setClip(x, y, GameConstants.SCREEN_W - x, drawH);
      } else {
         graphics.setClip(x, y, drawW, drawH);
      }
      drawRegionOrImage(graphics, images[index], srcX, srcY, clipW, clipH, transform, x, y, anchorTopLeft);
   }

   /**
    * Transform values 0 to 7 pass through unchanged as MIDP Sprite transform codes, and anything
    * else becomes 0. For 0 it replaces the caller's clip with the trimmed w by h at x, y and draws
    * the whole image shifted by srcX, srcY, so only that region shows.
    */
   private static void drawRegionOrImage(Graphics graphics, Image image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
      int regionTransform;
      switch (transform) {
         case 0:
         regionTransform= 0;
         break;
         case 1:
         regionTransform= 1;
         break;
         case 2:
         regionTransform= 2;
         break;
         case 3:
         regionTransform= 3;
         break;
         case 4:
         regionTransform= 4;
         break;
         case 5:
         regionTransform= 5;
         break;
         case 6:
         regionTransform= 6;
         break;
         case 7:
         regionTransform= 7;
         break;
         default:
         regionTransform= 0;
         break;
      }
      if (regionTransform == 0) {
         graphics.setClip(x, y, w, h);
         graphics.drawImage(image, x - srcX, y - srcY, anchor);
      } else {
         graphics.drawRegion(image, srcX, srcY, w, h, regionTransform, x, y, anchor);
      }
   }

   /**
    * Clips to the on-screen part of the w by h target and draws the whole image shifted so that
    * image point offsetX, offsetY lands at x, y. For example, offsetX 20, w 10 and x 50 show image
    * columns 20 to 29 at screen columns 50 to 59. Exceptions, such as from an empty slot, are
    * dropped.
    */
   static void drawImageClipped(byte index, int x, int y, int offsetX, int offsetY, int w, int h) {
      try {
         int clipW= w;
         int clipH= h;
         if (w <= 0 || h <= 0) {
            return;
         }
         if (y + clipH < 0 || y > GameConstants.SCREEN_H) {
            return;
         }
         if (x + clipW < 0 || x > GameConstants.SCREEN_W) {
            return;
         }
         if (y < 0) {
            if (x < 0) {
               graphics.setClip(0, 0, clipW + x, clipH + y);
            } else if (x + clipW > GameConstants.SCREEN_W) {
               graphics.setClip(x, 0, GameConstants.SCREEN_W - x, clipH + y);
            } else {
               graphics.setClip(x, 0, clipW, clipH + y);
            }
         } else if (y + clipH > GameConstants.SCREEN_H) {
            if (x < 0) {
               graphics.setClip(0, y, clipW + x, GameConstants.SCREEN_H - y);
            } else if (x + clipW > GameConstants.SCREEN_W) {
               graphics.setClip(x, y, GameConstants.SCREEN_W - x, GameConstants.SCREEN_H - y);
            } else {
               graphics.setClip(x, y, clipW, GameConstants.SCREEN_H - y);
            }
         } else if (x < 0) {
            graphics.setClip(0, y, clipW + x, clipH);
         } else if (x + clipW > GameConstants.SCREEN_W) {
            graphics.setClip(x, y, GameConstants.SCREEN_W - x, clipH);
         } else {
            graphics.setClip(x, y, clipW, clipH);
         }
         graphics.drawImage(images[index], x - offsetX, y - offsetY, anchorTopLeft);
      } catch (Exception exp) {
      }
   }

   static byte getKeyFrames(byte index) {
      return keyFrames[index];
   }

   /**
    * Clears both key arrays. getKeyFrames reads only keyFrames, with indexes 0..13.
    */
   static void resetKeys() {
      for (int i= 0; i < 14; i++) {
         keyFrames[i]= 0;
         keysDown[i]= 0;
      }
   }

   /**
    * Inclusive at both ends, and max must not be below min; min 3 and max 5 add a remainder of 0
    * to 2 from division by 3.
    */
   static int randomInRange(int min, int max) {
      return min + Math.abs(random.nextInt()) % ((max - min) + 1);
   }

   /**
    * Approximates sqrt(x*x + y*y) as the sum of the magnitudes less about 11/16 of the smaller
    * one. For x 30 and y 40 it gives 70 - 15 - 7 + 1 = 49, against a true 50; it is exact when
    * either value is 0.
    */
   static int approximateDistance(int x, int y) {
      int ax= Math.abs(x);
      int ay= Math.abs(y);
      int m= Math.min(ax, ay);
      return ax + ay - (m >> 1) - (m >> 2) + (m >> 4);
   }

   static void setLabel(byte id, String text) {
   }

   static void setVisible(byte id, boolean visible) {
   }

   static void clearState(byte id) {
   }

   /**
    * Counts calls; once GameState.timeMillis has moved more than 1000 past lastTime, the count
    * becomes fps and restarts, so fps is the call count of the last finished window.
    */
   static void updateFps() {
      now= GameState.timeMillis;
      frameTicks++;
      if (now - lastTime > 1000L) {
         lastTime= now;
         fps= frameTicks;
         frameTicks= 0L;
      }
   }

   /**
    * Draws fps as two digits at x 100 over a white 10 by 9 box. Each digit has a 5-pixel clip
    * window, and the strip in slot 5 shifts left 5 pixels per digit value so that its columns 5d
    * to 5d+4 show: fps 37 draws the strip at 85, then at 70.
    */
   static void drawFps() {
      graphics.setClip(0, 0, GameConstants.SCREEN_W, 208);
      graphics.setColor(GameConstants.COLOR_WHITE);
      graphics.fillRect(100, 0, 10, 9);
      graphics.setClip(100, 0, 5, 9);
      graphics.drawImage(images[5], 100 - (((int) (fps / 10L)) * 5), 0, anchorTopLeft);
      graphics.setClip(105, 0, 5, 9);
      graphics.drawImage(images[5], 105 - (((int) (fps % 10L)) * 5), 0, anchorTopLeft);
   }
}
