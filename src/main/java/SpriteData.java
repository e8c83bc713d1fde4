/*
 * Holds one sprite set read from a binary stream and draws its frames. load must run first: it
 * reads, in order, the image slot, a rectangle table, the frames with their draw commands and
 * optional boxes, and the animations with their steps and optional motion values, each count ahead
 * of its items. getFrame and getDuration look up one animation step. drawFrame paints a frame by
 * handing each of its rectangles, moved by the command offset and possibly mirrored, to
 * ImageRenderer.drawClippedImage.
 */
import java.io.DataInputStream;

/**
 * Sprite data loaded from a binary stream: rectangles in an image, frames built from those
 * rectangles, and animations as lists of frame steps. imageSlot selects the ImageRenderer.images
 * slot that drawFrame draws from.
 */
public class SpriteData {

   byte imageSlot= -1;
   /**
    * Four shorts per rectangle: x, y, width and height, so 3 rectangles take 12 entries. Values
    * above 32767 come back negative, which drawFrame undoes with & 0xFFFF.
    */
   short[] rectangles;
   /**
    * Eight bytes per frame, holding two four-byte boxes; a box absent from the stream stays zero.
    */
   byte[] frameBoxes;
   /**
    * For each frame, four bytes per command: rectangle index, flip and rotate flags, then signed x
    * and y offsets.
    */
   byte[][] frameCommands;
   byte[][] animationSteps;
   byte[] animationLengths;
   byte[] motionFlags;
   short[] motionValues;

   public void load(DataInputStream dataInputStream) throws Exception {
      imageSlot= (byte) dataInputStream.readUnsignedByte();
      rectangles= new short[dataInputStream.readUnsignedShort() << 2];
      for (int i= 0; i < rectangles.length; i++) {
         rectangles[i]= (short) dataInputStream.readUnsignedShort();
      }
      int frameCount= dataInputStream.readUnsignedShort();
      frameBoxes= new byte[frameCount << 3];
      frameCommands= new byte[frameCount][];
      for (int i= 0; i < frameCount; i++) {
         int commandCount= dataInputStream.readUnsignedByte();
         int frameFlags= dataInputStream.readUnsignedByte();
         frameCommands[i]= new byte[commandCount << 2];
         dataInputStream.readFully(frameCommands[i], 0, commandCount << 2);
         if ((frameFlags & 1) != 0) {
            // Frame i owns bytes 8i to 8i+7: flag bit 1 fills the first half and flag bit 2 the
            // second, so frame 2 uses bytes 16 to 19 and 20 to 23.
            dataInputStream.readFully(frameBoxes, i << 3, 4);
         }
         if ((frameFlags & 2) != 0) {
            dataInputStream.readFully(frameBoxes, (i << 3) + 4, 4);
         }
      }
      int animationCount= dataInputStream.readUnsignedShort();
      animationLengths= new byte[animationCount];
      animationSteps= new byte[animationCount][];
      motionFlags= new byte[animationCount];
      motionValues= new short[animationCount << 2];
      for (int i= 0; i < animationCount; i++) {
         int stepCount= dataInputStream.readUnsignedByte();
         animationLengths[i]= (byte) stepCount;
         // Each step takes two bytes, frame then duration.
         animationSteps[i]= new byte[stepCount << 1];
         dataInputStream.readFully(animationSteps[i], 0, stepCount << 1);
         motionFlags[i]= (byte) dataInputStream.readUnsignedByte();
         // An animation has up to four optional motion values, one for each flag bit 1, 2, 4
         // and 8. Absent ones stay zero.
         if ((motionFlags[i] & 1) != 0) {
            motionValues[i << 2]= (short) dataInputStream.readUnsignedShort();
         }
         if ((motionFlags[i] & 2) != 0) {
            motionValues[(i << 2) + 1]= (short) dataInputStream.readUnsignedShort();
         }
         if ((motionFlags[i] & 4) != 0) {
            motionValues[(i << 2) + 2]= (short) dataInputStream.readUnsignedShort();
         }
         if ((motionFlags[i] & 8) != 0) {
            motionValues[(i << 2) + 3]= (short) dataInputStream.readUnsignedShort();
         }
      }
   }

   public void normalizeImageSlot() {
      switch (imageSlot) {
         case 0:
            imageSlot= 0;
            break;
         case 1:
            imageSlot= 1;
            break;
         case 2:
            imageSlot= 2;
            break;
         default:
            break;
      }
   }

   /**
    * Returns -1 when animation or step is out of range.
    */
   public int getDuration(int animation, int step) {
      if (animation < 0 || animation >= animationLengths.length) {
         return -1;
      }
      // & 0xFF undoes the byte cast in load, so a step count of 200, stored as -56, still compares
      // as 200.
      if (step < 0 || step >= (animationLengths[animation] & 0xFF)) {
         return -1;
      }
      // Durations come back as signed bytes, so stored values 128 to 255 read as negative.
      return animationSteps[animation][(step << 1) + 1];
   }

   public int getFrame(int animation, int step) {
      if (animation < 0 || animation >= animationLengths.length) {
         return -1;
      }
      if (step < 0 || step >= (animationLengths[animation] & 0xFF)) {
         return -1;
      }
      return animationSteps[animation][step << 1];
   }

   /**
    * frameIndex is not range-checked. Mirroring puts a rectangle on the other side of baseX:
    * offset 4 and width 10 cover baseX+4 to baseX+14 normally and baseX-14 to baseX-4 mirrored.
    * The matching flag bit is toggled so the image itself flips too.
    */
   public void drawFrame(int baseX, int baseY, boolean mirrorH, boolean mirrorV, int frameIndex) {
      byte[] commands= frameCommands[frameIndex];
      for (int i= 0; i < commands.length; i+= 4) {
         int rectangleBase= (commands[i] & 0xFF) << 2;
         byte cmdFlags= commands[i + 1];
         int srcX= rectangles[rectangleBase] & 0xFFFF;
         int srcY= rectangles[rectangleBase + 1] & 0xFFFF;
         int srcW= rectangles[rectangleBase + 2] & 0xFFFF;
         int srcH= rectangles[rectangleBase + 3] & 0xFFFF;
         int drawX= baseX;
         int drawY= baseY;
         if (mirrorH) {
            drawX-= commands[i + 2] + srcW;
            cmdFlags^= 1;
         } else {
            drawX+= commands[i + 2];
         }
         if (mirrorV) {
            drawY-= commands[i + 3] + srcH;
            cmdFlags^= 2;
         } else {
            drawY+= commands[i + 3];
         }
         // map the command's flip/rotate bits to a drawRegion transform
         int transform;
         // Bit 1 is a horizontal flip, MIDP code 2. Bit 2 is a vertical flip, which drawRegion
         // writes as mirror plus a half turn, code 1, and both bits together give the half turn,
         // code 3. Bit 4 moves these into the rotated codes 4 to 7, and any other value draws
         // untransformed.
         switch (cmdFlags) {
            case 1:
               transform= 2;
               break;
            case 2:
               transform= 1;
               break;
            case 3:
               transform= 3;
               break;
            case 4:
               transform= 5;
               break;
            case 5:
               transform= 4;
               break;
            case 6:
               transform= 7;
               break;
            case 7:
               transform= 6;
               break;
            default:
               transform= 0;
               break;
         }
         ImageRenderer.drawClippedImage(drawX, drawY, srcX, srcY, srcW, srcH, transform, imageSlot);
      }
   }
}
