import java.io.DataInputStream;

/**
 * Sprite data loaded from a binary stream: rectangles in an image, frames built from those
 * rectangles, and parts with point lists. state selects the ImageRenderer.images slot that
 * drawFrame draws from.
 */
public class SpriteData {

   byte state= -1;
   short[] pointTable;
   byte[] flagBits;
   byte[][] frameCommands;
   byte[][] partData;
   byte[] partCounts;
   byte[] partFlags;
   short[] partOffsets;

   /**
    * Fields are read in file order, so the order of reads must match the data exactly. Unsigned
    * 16-bit values are kept in shorts, so values above 32767 are stored as negatives and must be
    * masked with 0xFFFF when read back.
    */
   public void load(DataInputStream dataInputStream) throws Exception {
      state= (byte) dataInputStream.readUnsignedByte();
      // Each rectangle takes four shorts: x, y, width and height.
      pointTable= new short[dataInputStream.readUnsignedShort() << 2];
      for (int i= 0; i < pointTable.length; i++) {
         pointTable[i]= (short) dataInputStream.readUnsignedShort();
      }
      int frameCount= dataInputStream.readUnsignedShort();
      // Each frame gets eight bytes, made of two optional 4-byte blocks chosen by frame flag bits
      // 1 and 2. An absent block stays zero.
      flagBits= new byte[frameCount << 3];
      frameCommands= new byte[frameCount][];
      for (int i= 0; i < frameCount; i++) {
         int commandCount= dataInputStream.readUnsignedByte();
         int frameFlags= dataInputStream.readUnsignedByte();
         // Each command is 4 bytes: rectangle index, flip bits, x offset and y offset.
         frameCommands[i]= new byte[commandCount << 2];
         dataInputStream.readFully(frameCommands[i], 0, commandCount << 2);
         if ((frameFlags & 1) != 0) {
            dataInputStream.readFully(flagBits, i << 3, 4);
         }
         if ((frameFlags & 2) != 0) {
            dataInputStream.readFully(flagBits, (i << 3) + 4, 4);
         }
      }
      int partTotal= dataInputStream.readUnsignedShort();
      partCounts= new byte[partTotal];
      partData= new byte[partTotal][];
      partFlags= new byte[partTotal];
      partOffsets= new short[partTotal << 2];
      for (int i= 0; i < partTotal; i++) {
         int partCount= dataInputStream.readUnsignedByte();
         partCounts[i]= (byte) partCount;
         // Each point takes two bytes, x then y.
         partData[i]= new byte[partCount << 1];
         dataInputStream.readFully(partData[i], 0, partCount << 1);
         partFlags[i]= (byte) dataInputStream.readUnsignedByte();
         // A part has up to four optional offsets, one for each flag bit 1, 2, 4 and 8. Absent
         // ones stay zero.
         if ((partFlags[i] & 1) != 0) {
            partOffsets[i << 2]= (short) dataInputStream.readUnsignedShort();
         }
         if ((partFlags[i] & 2) != 0) {
            partOffsets[(i << 2) + 1]= (short) dataInputStream.readUnsignedShort();
         }
         if ((partFlags[i] & 4) != 0) {
            partOffsets[(i << 2) + 2]= (short) dataInputStream.readUnsignedShort();
         }
         if ((partFlags[i] & 8) != 0) {
            partOffsets[(i << 2) + 3]= (short) dataInputStream.readUnsignedShort();
         }
      }
   }

   public void normalizeState() {
      switch (state) {
         case 0:
            state= 0;
            break;
         case 1:
            state= 1;
            break;
         case 2:
            state= 2;
            break;
         default:
            break;
      }
   }

   /**
    * Returns -1 when index or part is out of range.
    */
   public int getOffsetY(int index, int part) {
      if (index < 0 || index >= partCounts.length) {
         return -1;
      }
      if (part < 0 || part >= (partCounts[index] & 0xFF)) {
         return -1;
      }
      return partData[index][(part << 1) + 1];
   }

   public int getOffsetX(int index, int part) {
      if (index < 0 || index >= partCounts.length) {
         return -1;
      }
      if (part < 0 || part >= (partCounts[index] & 0xFF)) {
         return -1;
      }
      return partData[index][part << 1];
   }

   /**
    * frameIndex must be within the loaded frames.
    */
   public void drawFrame(int baseX, int baseY, boolean mirrorH, boolean mirrorV, int frameIndex) {
      byte[] commands= frameCommands[frameIndex];
      for (int i= 0; i < commands.length; i+= 4) {
         // The rectangle index is read unsigned, so rectangles 0..255 can be addressed.
         int pointBase= (commands[i] & 0xFF) << 2;
         byte cmdFlags= commands[i + 1];
         int srcX= pointTable[pointBase] & 0xFFFF;
         int srcY= pointTable[pointBase + 1] & 0xFFFF;
         int srcW= pointTable[pointBase + 2] & 0xFFFF;
         int srcH= pointTable[pointBase + 3] & 0xFFFF;
         int drawX= baseX;
         int drawY= baseY;
         // Mirroring reflects the offset around the base point and subtracts the width so the part
         // keeps its extent: an offset of 5 with width 10 draws at baseX - 15 instead of baseX +
         // 5. The flip bit is toggled so that a part that is already mirrored comes out
         // unmirrored.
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
         ImageRenderer.drawClippedImage(drawX, drawY, srcX, srcY, srcW, srcH, transform, state);
      }
   }
}
