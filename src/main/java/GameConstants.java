/**
 * Holds the numeric codes the game passes around as plain bytes, shorts and ints: scene and menu
 * ids, direction codes, loading phases, UI, player and HUD states, colors, and screen and tile
 * sizes. It has no methods and no instance state, and every member is a public static final
 * primitive with a constant initializer. Because of that, javac copies each value into the classes
 * that use it, so changing one means recompiling those classes too. Within each group every name
 * has its own value, but different groups reuse the same small numbers, so a code only means
 * something together with its group. ImageRenderer reads SCREEN_W and SCREEN_H as its clip bounds
 * and COLOR_WHITE behind the frame counter.
 */
public class GameConstants {

   public static final byte LAYER_FOREGROUND = 1;
   public static final byte LAYER_BACKGROUND = 2;

   /**
    * Scene ids run from 1 to 25 with no gaps and no zero. SCENE_25 is declared before SCENE_24,
    * which changes nothing, since each value comes from its own initializer and not from the
    * declaration order.
    */
   public static final byte SCENE_1         = 1;
   public static final byte SCENE_2         = 2;
   public static final byte SCENE_3         = 3;
   public static final byte SCENE_4         = 4;
   public static final byte SCENE_5         = 5;
   public static final byte SCENE_6         = 6;
   public static final byte SCENE_7         = 7;
   public static final byte SCENE_8         = 8;
   public static final byte SCENE_9         = 9;
   public static final byte SCENE_10        = 10;
   public static final byte SCENE_GAME_OVER = 11;
   public static final byte SCENE_L_UP      = 12;
   public static final byte SCENE_SNOWBOARD = 13;
   public static final byte SCENE_ALPINE    = 14;
   public static final byte SCENE_15        = 15;
   public static final byte SCENE_16        = 16;
   public static final byte SCENE_17        = 17;
   public static final byte SCENE_18        = 18;
   public static final byte SCENE_19        = 19;
   public static final byte SCENE_20        = 20;
   public static final byte SCENE_TERMINATE = 21;
   public static final byte SCENE_22        = 22;
   public static final byte SCENE_23        = 23;
   public static final byte SCENE_25        = 25;
   public static final byte SCENE_24        = 24;

   /**
    * Both are ints: 700 is above 127, the largest value a byte can hold, so it could not share the
    * byte type of the codes around it.
    */
   public static final int  PLATFORM_SPEED       = 80;
   public static final int  ENEMY_ANIM_INTERVAL  = 700;

   /**
    * Right, left, up and down take 0, 1, 2 and 3 by value, not in declaration order. The second
    * set holds 4 to 7, and each flip code is its plain code plus 2: DIR_L 4 gives DIR_L_FLIP 6,
    * and DIR_R 5 gives DIR_R_FLIP 7.
    */
   public static final byte DIR_RIGHT = 0;
   public static final byte DIR_UP    = 2;
   public static final byte DIR_LEFT  = 1;
   public static final byte DIR_DOWN  = 3;
   public static final byte DIR_R = 5;
   public static final byte DIR_L = 4;
   public static final byte DIR_R_FLIP = 7;
   public static final byte DIR_L_FLIP = 6;

   /**
    * SCREEN_W and SCREEN_H are the screen size that ImageRenderer clips against. VIEW_W and
    * LAYOUT_W carry the same width.
    */
   public static final short SCREEN_W = 176;
   public static final short SCREEN_H = 204;
   public static final short VIEW_W = 176;
   /**
    * The screen sizes 176 and 204 and this 128 all exceed 127, the largest byte value, which is
    * why these sizes are shorts and not bytes.
    */
   public static final short TILE_SIZE = 128;

   /**
    * Phase codes run from 0 to 10 in the order declared, with no gaps.
    */
   public static final byte PHASE_SPLASH_IMAGE = 0;
   public static final byte PHASE_LOAD_RESOURCE_TABLE = 1;
   public static final byte PHASE_ACQUIRE_LOCK = 2;
   public static final byte PHASE_PREPARE_SOUND = 3;
   public static final byte PHASE_PREPARE_GRAPHICS = 4;
   public static final byte PHASE_PREPARE_SCREEN_TIMER = 5;
   public static final byte PHASE_INTERACT_ACKNOWLEDGMENT = 6;
   public static final byte PHASE_PRECACHE_ITEMS = 7;
   public static final byte PHASE_8 = 8;
   public static final byte PHASE_9 = 9;
   public static final byte PHASE_10 = 10;

   public static final byte FIRST_INDEX = 0;

   public static final byte INIT_IDLE     = 0;
   public static final byte INIT_LOADING  = 1;
   public static final byte INIT_READY    = 2;
   public static final byte INIT_STARTING = 3;

   /**
    * NONE is -1, below the 0 to 2 of the named modes, so it can never equal any of them;
    * UI_STATE_NONE and ENEMY_AI_IDLE also hold -1.
    */
   public static final byte PHYSICS_MODE_NONE = -1;
   public static final byte PHYSICS_MODE_0 = 0;
   public static final byte PHYSICS_MODE_SWIM = 1;
   public static final byte PHYSICS_MODE_BAZAAR = 2;

   /**
    * UI states cover -1 and 0 to 14, then 20, 21 and 22; the values 15 to 19 have no name here,
    * and the last three are declared in falling order.
    */
   public static final byte UI_STATE_NONE        = -1;
   public static final byte UI_STATE_DIGIT_ROLL  = 0;
   public static final byte UI_STATE_COUNT_UP    = 1;
   public static final byte UI_STATE_COUNT_DOWN  = 2;
   public static final byte UI_STATE_INACTIVE    = 3;
   public static final byte UI_STATE_IDLE        = 4;
   public static final byte UI_STATE_5           = 5;
   public static final byte UI_STATE_6           = 6;
   public static final byte UI_STATE_7           = 7;
   public static final byte UI_STATE_8           = 8;
   public static final byte UI_STATE_9           = 9;
   public static final byte UI_STATE_10          = 10;
   public static final byte UI_STATE_11          = 11;
   public static final byte UI_STATE_12          = 12;
   public static final byte UI_STATE_13          = 13;
   public static final byte UI_STATE_14          = 14;
   public static final byte UI_STATE_22          = 22;
   public static final byte UI_STATE_21          = 21;
   public static final byte UI_STATE_20          = 20;

   /**
    * Operation codes are 0, 1, 2, 5 and 6; the values 3 and 4 have no name in this group.
    */
   public static final byte OP_LEVEL_UP = 1;
   public static final byte OP_PLAYER_HIT = 6;
   public static final byte OP_SCORE_A   = 2;
   public static final byte OP_SCORE_B   = 5;
   public static final byte OP_RESTART   = 0;

   /**
    * Sixteen mode values, 0 to 15, so any one of them fits in four bits.
    */
   public static final byte MODE_0     = 0;
   public static final byte MODE_1_SUB = 1;
   public static final byte MODE_2_SUB = 2;
   public static final byte MODE_3_SUB = 3;
   public static final byte MODE_4_SUB = 4;
   public static final byte MODE_5_SUB = 5;
   public static final byte MODE_6_SUB = 6;
   public static final byte MODE_7_SUB = 7;
   public static final byte MODE_8_SUB = 8;
   public static final byte MODE_9_SUB = 9;
   public static final byte MODE_10_SUB = 10;
   public static final byte MODE_11_SUB = 11;
   public static final byte MODE_12_SUB = 12;
   public static final byte MODE_13_SUB = 13;
   public static final byte MODE_14_SUB = 14;
   public static final byte MODE_15_SUB = 15;

   /**
    * Together with PLAYER_STATE_HIT further down, which is 2, the player states named here are 1
    * and 2.
    */
   public static final byte PLAYER_STATE_FALL  = 1;

   /**
    * UI element ids run from 0 to 25 without gaps, one value per name.
    */
   public static final byte UI_VIDA0               = 0;
   public static final byte UI_VIDA1               = 1;
   public static final byte UI_VIDA2               = 2;
   public static final byte UI_PAUSE               = 3;
   public static final byte UI_NUMBER              = 4;
   public static final byte UI_HURRY               = 5;
   public static final byte UI_BACKGROUND          = 6;
   public static final byte UI_START               = 7;
   public static final byte UI_LEVELS_LOCKED       = 8;
   public static final byte UI_LEVEL_1             = 9;
   public static final byte UI_LEVEL_2             = 10;
   public static final byte UI_LEVEL_3             = 11;
   public static final byte UI_LEVEL_4             = 12;
   public static final byte UI_LEVEL_5             = 13;
   public static final byte UI_HOW_TO_PLAY         = 14;
   public static final byte UI_HOW_TO_PLAY_BACK    = 15;
   public static final byte UI_VIRTUAL_UP          = 16;
   public static final byte UI_VIRTUAL_DOWN        = 17;
   public static final byte UI_VIRTUAL_RIGHT       = 18;
   public static final byte UI_VIRTUAL_LEFT        = 19;
   public static final byte UI_VIRTUAL_SQUARED     = 20;
   public static final byte UI_VIRTUAL_VIRTUAL     = 21;
   public static final byte UI_VIRTUAL_X           = 22;
   public static final byte UI_HELP_FROSTY         = 23;
   public static final byte UI_APPRECIATION        = 24;
   public static final byte UI_PLAYER_DEAD         = 25;

   public static final byte PLAYER_STATE_HIT = 2;

   /**
    * Menu ids run from 0 to 32 without gaps; they are a numbering of their own, and the UI ids and
    * scene ids above reuse the same numbers.
    */
   public static final byte MENU_NONE         = 0;
   public static final byte MENU_1_EMPTY      = 1;
   public static final byte MENU_START        = 2;
   public static final byte MENU_HEARTS       = 3;
   public static final byte MENU_4            = 4;
   public static final byte MENU_ACTIVE       = 5;
   public static final byte MENU_6            = 6;
   public static final byte MENU_7            = 7;
   public static final byte MENU_TITLE_BG     = 8;
   public static final byte MENU_9            = 9;
   public static final byte MENU_TITLE_BTN    = 10;
   public static final byte MENU_DEATH_MSG    = 11;
   public static final byte MENU_GAME_OVER    = 12;
   public static final byte MENU_LEVEL_INFO   = 13;
   public static final byte MENU_BTN_LEFT     = 14;
   public static final byte MENU_BTN_RIGHT    = 15;
   public static final byte MENU_16           = 16;
   public static final byte MENU_AGAIN        = 17;
   public static final byte MENU_TITLE_CHAR   = 18;
   public static final byte MENU_MAIN         = 19;
   public static final byte MENU_20           = 20;
   public static final byte MENU_21           = 21;
   public static final byte MENU_22           = 22;
   public static final byte MENU_23           = 23;
   public static final byte MENU_24           = 24;
   public static final byte MENU_25           = 25;
   public static final byte MENU_26           = 26;
   public static final byte MENU_JOYSTICK     = 27;
   public static final byte MENU_L_UP         = 28;
   public static final byte MENU_LOADING      = 29;
   public static final byte MENU_30           = 30;
   public static final byte MENU_TIME_OVER    = 31;
   public static final byte MENU_LEVEL_PANEL  = 32;

   // ── Colors ────────────────────────────────────────────────────────────────

   public static final int COLOR_WHITE = 0xFFFFFF;
   /**
    * Colors are 0xRRGGBB ints as taken by Graphics.setColor(int).
    */
   public static final int COLOR_RED   = 0xFF0000;
   /**
    * Black is 0, which still counts as a real outline in ImageRenderer.drawOutlinedText: only a
    * negative outline color skips the outline pass.
    */
   public static final int COLOR_BLACK = 0x000000;

   /**
    * 16 is the MIDP Graphics.TOP anchor bit; ORed with Graphics.LEFT, which is 4, it gives the 20
    * held in ImageRenderer.anchorTopLeft.
    */
   public static final int ANCHOR_TOP = 16;

   public static final byte ENEMY_AI_IDLE = -1;
   public static final byte HUD_HEART_FIRST_ACTIVE = 0;
   public static final byte HUD_HEART_SECOND_ACTIVE = 1;
   public static final byte HUD_HEART_SECOND_EMPTY = 2;

   public static final short LAYOUT_W = 176;

}
