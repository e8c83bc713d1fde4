import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas and its loop. A frame reads the keys, updates the player and every actor in
 * sprites, moves the camera and repaints. Frames and paint hold the canvas's lock, so a paint never
 * sees half a frame. Maps are tile rows of 16 px with two spare columns and rows that the tile
 * queries read as off the map; actors' posY is a screen y, so row 0 starts at topOffset.
 */
public class GameState extends Canvas implements Runnable {

    static final String[] HINTS = {"6: walk right", "4: walk left", "4 4 or 6 6: dash", "2: jump",
            "jump beside the ledge", "*: special", "5: attack", "#: next attack", "# to aim, 5: shoot",
            "#: stop aiming"};

    static Player2 player;
    static Vector sprites = new Vector();
    static SpriteData[] actorDefs = new SpriteData[3];
    static byte[][] tileMap;
    static int mapWidth;
    static int mapHeight;
    static int levelTiles;
    static int topOffset = 12;
    static int cameraX;
    static int mapIndex;
    static long timeMillis;
    static int worldId;
    static int powerLevel;
    static int dialogState;
    static int stageTimer;
    static int nextPhase;
    static Actor pendingSprite;
    static int[] statusLevels;
    static long lastSecond;
    static int markX;
    static int markY;
    static int markColor;
    static long markUntil;

    public void run() {
        try {
            synchronized (this) {
                load();
            }
            while (GMIDlet.instance != null) {
                long start = System.currentTimeMillis();
                synchronized (this) {
                    tick();
                }
                repaint();
                serviceRepaints();
                long rest = 50 - (System.currentTimeMillis() - start);
                Thread.sleep(rest > 0 ? rest : 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the three sprite data files with their sheets, the tiles, the digit strip and the
     * first map.
     */
    static void load() throws Exception {
        for (int i = 0; i < 3; i++) {
            SpriteData data = new SpriteData();
            data.load(new DataInputStream(GameState.class.getResourceAsStream("/actors" + i + ".bin")));
            ImageRenderer.loadImage(data.imageSlot, "/sprites" + i + ".png");
            actorDefs[i] = data;
        }
        ImageRenderer.loadImage((byte) 3, "/tiles.png");
        ImageRenderer.loadImage((byte) 5, "/digits.png");
        ImageRenderer.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        player = new Player2(0);
        startMap(0);
    }

    /**
     * Reads map index: columns, rows, world, the player's start column, the tile rows, then the
     * actors, each as type (1 enemy, 2 item), state, variant, column, row and health. An actor
     * stands on the bottom of its cell.
     */
    static void startMap(int index) throws IOException {
        DataInputStream in = new DataInputStream(GameState.class.getResourceAsStream("/map" + index + ".bin"));
        int columns = in.readUnsignedByte();
        int rows = in.readUnsignedByte();
        worldId = in.readUnsignedByte();
        int startX = in.readUnsignedByte() * 16 + 8;
        mapIndex = index;
        mapWidth = columns + 2;
        mapHeight = rows + 2;
        levelTiles = rows;
        tileMap = new byte[mapHeight][mapWidth];
        for (int row = 0; row < rows; row++) {
            in.readFully(tileMap[row], 0, columns);
        }
        sprites.removeAllElements();
        player.reset();
        player.aim = new int[2];
        player.health = 100;
        player.hurt = 0;
        player.variant = 0;
        player.setFlipX(false);
        player.velX = player.velY = player.accelX = player.accelY = 0;
        player.setPosition(startX, topOffset + player.findFloorY(startX, 0));
        player.setState(7, true);
        for (int i = in.readUnsignedByte(); i > 0; i--) {
            int type = in.readUnsignedByte();
            int state = in.readUnsignedByte();
            int variant = in.readUnsignedByte();
            int x = in.readUnsignedByte() * 16 + 8;
            int y = topOffset + (in.readUnsignedByte() + 1) * 16;
            int health = in.readUnsignedByte();
            if (type == 1) {
                Actor enemy = new Actor(1);
                enemy.spriteId = state;
                enemy.anchorX = x;
                enemy.health = health;
                enemy.setPosition(x, y);
                enemy.setState(state, true);
                sprites.addElement(enemy);
            } else {
                player.spawnSpriteSubtype(state, x, y, variant);
            }
        }
        in.close();
        powerLevel = 1;
        dialogState = 0;
        stageTimer = 0;
        ImageRenderer.resetKeys();
        moveCamera();
    }

    /**
     * One frame. A key's keyFrames entry is 1 on the first frame it is down, then counts up while
     * it stays down, and is 0 when it is up.
     */
    void tick() throws IOException {
        timeMillis = System.currentTimeMillis();
        for (int i = 0; i < 14; i++) {
            if (ImageRenderer.keysDown[i] == 0) {
                ImageRenderer.keyFrames[i] = 0;
            } else if (ImageRenderer.keyFrames[i] < 127) {
                ImageRenderer.keyFrames[i]++;
            }
        }
        if (worldId == 19) {
            startMap(mapIndex);
        }
        player.update();
        Actor[] actors = new Actor[sprites.size()];
        sprites.copyInto(actors);
        for (int i = 0; i < actors.length; i++) {
            actors[i].update();
            if (actors[i].spriteId == 21 && dialogState == 0 && (actors[i].posX >> 8) + actors[i].bounds[0] - cameraX < GameConstants.SCREEN_W) {
                dialogState = 6;
            }
        }
        if (worldId == 22 && stepDone() && ++powerLevel > 10) {
            startMap(1);
        }
        if (dialogState == 3 && ImageRenderer.keyFrames[5] == 1) {
            dialogState = 1;
        } else if (dialogState == 4 && timeMillis / 1000 != lastSecond) {
            lastSecond = timeMillis / 1000;
            if (--stageTimer <= 0) {
                startMap(0);
            }
        }
        moveCamera();
        ImageRenderer.updateFps();
    }

    /**
     * In world 22, whether the player has done the action that powerLevel opened.
     */
    static boolean stepDone() {
        switch (powerLevel) {
            case 1:
                return player.animState == 0 && !player.flags[0];
            case 2:
                return player.animState == 0 && player.flags[0];
            case 3:
                return player.animState == 1;
            case 4:
                return player.animState == 2;
            case 5:
                return player.animState == 6;
            case 6:
                return player.animState == 4;
            case 7:
                return player.animState == 3;
            case 8:
                return player.variant != 0;
            case 9:
                return player.animState == 8;
            default:
                return player.variant == 0;
        }
    }

    static void moveCamera() {
        cameraX = Math.max(0, Math.min((player.posX >> 8) - 88, (mapWidth - 2) * 16 - GameConstants.SCREEN_W));
    }

    protected void paint(Graphics g) {
        synchronized (this) {
            if (player == null) {
                return;
            }
            ImageRenderer.graphics = g;
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0x101830);
            g.fillRect(0, 0, getWidth(), getHeight());
            for (int row = 0; row < mapHeight - 2; row++) {
                for (int column = cameraX / 16; column <= (cameraX + 175) / 16 && column < mapWidth - 2; column++) {
                    if (tileMap[row][column] != 0) {
                        ImageRenderer.drawClippedImage(column * 16 - cameraX, topOffset + row * 16, 0, 0, 16, 16, 0, (byte) 3);
                    }
                }
            }
            Actor[] actors = new Actor[sprites.size()];
            sprites.copyInto(actors);
            for (int i = 0; i < actors.length; i++) {
                actors[i].draw(cameraX, 0);
            }
            player.draw(cameraX, 0);
            if (player.animState == 10 || player.animState == 13) {
                player.drawOverlay(cameraX, 0);
            }
            if (timeMillis < markUntil) {
                g.setClip(0, 0, GameConstants.SCREEN_W, GameConstants.SCREEN_H);
                g.setColor(markColor);
                g.fillRect(markX - cameraX - 3, markY - 3, 6, 6);
            }
            if (worldId == 22) {
                ImageRenderer.drawOutlinedText(HINTS[powerLevel - 1], 88, 12, GameConstants.COLOR_WHITE, GameConstants.COLOR_BLACK,
                        Graphics.TOP | Graphics.HCENTER);
            } else if (dialogState == 3) {
                ImageRenderer.drawOutlinedText("None shall pass! (5)", 88, 40, 0xFFFF00, GameConstants.COLOR_BLACK,
                        Graphics.TOP | Graphics.HCENTER);
            } else if (dialogState == 4) {
                ImageRenderer.drawOutlinedText("LEVEL CLEAR", 88, 80, GameConstants.COLOR_WHITE, GameConstants.COLOR_BLACK,
                        Graphics.TOP | Graphics.HCENTER);
            }
            ImageRenderer.drawFps();
        }
    }

    /**
     * Keypad digits, * (10), # (11) and the soft keys (12, 13) are recorded by index; the game
     * actions UP, DOWN, LEFT, RIGHT and FIRE stand for 2, 8, 4, 6 and 5. The right soft key exits.
     */
    int keyIndex(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        }
        switch (keyCode) {
            case KEY_STAR:
                return 10;
            case KEY_POUND:
                return 11;
            case -6:
                return 12;
            case -7:
                return 13;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 2;
            case DOWN:
                return 8;
            case LEFT:
                return 4;
            case RIGHT:
                return 6;
            case FIRE:
                return 5;
        }
        return -1;
    }

    protected void keyPressed(int keyCode) {
        int index = keyIndex(keyCode);
        if (index == 13) {
            GMIDlet.exitGame();
        } else if (index >= 0) {
            ImageRenderer.keysDown[index] = 1;
        }
    }

    protected void keyReleased(int keyCode) {
        int index = keyIndex(keyCode);
        if (index >= 0) {
            ImageRenderer.keysDown[index] = 0;
        }
    }

    /**
     * The nearest enemy (typeIndex 1) to the shot, or null.
     */
    static Actor findNearestActor(Actor shot) {
        Actor nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < sprites.size(); i++) {
            Actor actor = (Actor) sprites.elementAt(i);
            if (actor.typeIndex == 1) {
                int distance = ImageRenderer.approximateDistance((actor.posX - shot.posX) >> 8, (actor.posY - shot.posY) >> 8);
                if (distance < best) {
                    nearest = actor;
                    best = distance;
                }
            }
        }
        return nearest;
    }

    /**
     * An enemy with no health left dies in state 17; the boss (spriteId 21) instead walks off in
     * state 21 once the fight is lost.
     */
    static void applyHit(Actor enemy) {
        if (enemy.health > 0) {
            return;
        }
        if (enemy.spriteId == 21) {
            if (dialogState == 1) {
                dialogState = 2;
                enemy.setState(21, true);
            }
        } else if (enemy.animState != 17) {
            enemy.setState(17, true);
        }
    }

    /**
     * A shot of the player's in flight, or null.
     */
    static Actor findTarget() {
        for (int i = 0; i < sprites.size(); i++) {
            Actor actor = (Actor) sprites.elementAt(i);
            int state = actor.animState;
            if (actor.typeIndex == 2 && (state == 0 || state == 2 || state == 10 || state >= 22 && state <= 26)) {
                return actor;
            }
        }
        return null;
    }

    static void drawDialog(int x, int y) {
        mark(x, y, GameConstants.COLOR_WHITE);
    }

    static void showHitFlash(int x, int y) {
        mark(x, y, GameConstants.COLOR_RED);
    }

    static void spawnAlert(int x, int y) {
        mark(x, y, 0xFFFF00);
    }

    /**
     * Shows a mark at map point (x, y) for half a second.
     */
    static void mark(int x, int y, int color) {
        markX = x;
        markY = y;
        markColor = color;
        markUntil = timeMillis + 500;
    }
}
