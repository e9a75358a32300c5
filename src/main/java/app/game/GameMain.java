/*
 * Runs the game's canvas: it sets up the 240-pixel-wide display, loads icons and saved purchase
 * flags, and starts a thread that requests a repaint about every 70 ms. Each frame paintFrame runs
 * update and paint on currentScreen, which switchScreen swaps; for screen ids without a screen
 * class, including 4, GameMain is itself the screen and runs the level. The level keeps 200 actor
 * slots on two linked lists, free and active, that share linkNext and linkPrev, while actorSlots
 * maps each scene entry to its slot. Each update compares every scene entry's precomputed cell
 * mask and box with the camera view, spawning entries that come into view and releasing those that
 * leave. Assets must be loaded before startLevel, and resetActors must rebuild the slot lists
 * before any spawn.
 */
package app.game;

import app.anim.Animation;
import app.anim.Sprite;
import app.audio.SoundManager;
import app.display.AndroidDisplay;
import app.display.GameCanvas;
import app.display.Graphics;
import app.display.Image;
import app.font2.BitmapFont;
import app.font2.FontAtlas;
import app.game2.Camera;
import app.game2.CursorController;
import app.game2.Debug;
import app.game2.GameUtil;
import app.gamedata.GameDataLoader;
import app.level.GameContext;
import app.level.LevelData;
import app.pay.PayObject;
import app.screen.AboutScreen;
import app.screen.DifficultyScreen;
import app.screen.GameScreen;
import app.screen.HelpScreen;
import app.screen.HelpScreen2;
import app.screen.LanguageChoiceScreen;
import app.screen.LanguageListScreen;
import app.screen.LevelSelectScreen;
import app.screen.LoadingScreen;
import app.screen.MainMenuScreen;
import app.screen.OptionsScreen;
import app.screen.PauseMenu;
import app.screen.ResultScreen;
import app.screen.SplashScreen;
import app.screen.StoryScreen;
import app.screen.WinScreen;
import app.ripple.RippleFlags;
import app.storage.RecordStore;
import app.ui.menu.Rect2;
import app.ui.menu.MenuManager;
import app.ui.menu.FontData;
import app.game.text.Localization;
import app.path.PathFinder;
import app.path.TextResources;
import app.input.InputState;
import app.combat.Actor;
import app.combat.Enemy;
import app.combat.CoinEffect;
import app.combat.Projectile;
import app.combat.Tower;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public final class GameMain extends GameCanvas implements GameScreen, Runnable {
   /**
    * Hit box of the sound icon; it is built only if still null, so one instance sets it for all.
    */
   public static Rect2 soundToggle;
   /**
    * Two bars cut from the top and bottom halves of the "hp" image in loadAssets.
    */
   public static Image[] hpBars;
   public static int hpBarWidth;
   public static int hpBarHeight;
   /**
    * Slot at the head of the active list, or -1 when no actor is active.
    */
   public static int activeHead;
   /**
    * Slot at the head of the free list, or -1 when all 200 slots are in use.
    */
   public static int freeHead;
   /**
    * Shared cursor for walks over the active list and the draw chain; each walk reads the next
    * slot into it before handling the current one.
    */
   public static int updateHead;
   /**
    * For each scene entry, the slot holding its active actor, or -1 while the entry is inactive.
    */
   public static short[] actorSlots;
   /**
    * For each scene entry, the cell bitmask of its box, built once in resetActors and tested
    * against the view mask each update.
    */
   public static long[] actorMasks;
   public static int[] slotOrder;
   /**
    * Selects the branch of startLevel: 0 fresh level, 1 rebuilt and loaded from save, 2 resume
    * only.
    */
   public static byte stateMode;
   /**
    * Whole text of gameconfig.bin; parseConfigLine copies the line chosen by lineIndex into
    * levelConfig.
    */
   public static String configText;
   public static String levelConfig;
   /**
    * When focusIndex and focusSlot are both non-negative, actors with a focusTarget only flush and
    * skip their script.
    */
   public static int focusIndex;
   public static int focusSlot;
   public static Image gameUiImage;
   public static boolean running;
   /**
    * Eleven equal frames cut from the "wavenum" strip, passed to GameUtil.drawNumber for wave,
    * total and gold counts.
    */
   private static Image[] waveNumImages;
   private static Sprite unusedActor;
   static Image wuxianImage;
   static Image uiBackImage;
   static Image uiBackTile;
   public static Image scoreImage;
   public static Image waveImage;
   public static Image titleImage;
   static Image sImage;
   public static Sprite[] unitSprites;
   public static int selectedIndex;
   public static int unitCount;
   public static int affordableCount;
   public static int unitStartX;
   static int dragStartX;
   static int dragStartY;
   /**
    * Touch boxes of the unit buttons, built lazily on the first press of a level and cleared by
    * releaseAssets.
    */
   static int[][] touchRects;
   public static Sprite messageActor;
   public static boolean saveSoundOn;
   public static boolean saveFlagB;
   public static int saveLevel;
   /**
    * Fixed at 200 in the static block; resetLevelState multiplies saveLevel by it for starting
    * gold.
    */
   static int maxActors;
   public static String localeName;
   public static android.pay.e_2 paymentManager;
   public static boolean isBusy;
   /**
    * Index of the gameconfig line that holds the current level's wave fields.
    */
   public static int lineIndex;
   public static int gold;
   public static int lives;
   public static int totalWaves;
   public static int killCount;
   public static int waveCount;
   /**
    * When 1, the HUD draws the wuxian image in place of the total wave count.
    */
   public static byte stateA;
   public static byte difficulty;
   public static boolean inputLocked;
   public static GameMain instance;
   /**
    * Id given to the last switchScreen call; the game-screen code branches on 4 and 7.
    */
   public static int screenId;
   public static int previousScreenId;
   public static GameScreen currentScreen;
   public static BitmapFont fontNormal;
   public static BitmapFont fontBig;
   public static BitmapFont fontSmall;
   public static Graphics graphics2;
   /**
    * Set by hideNotify; while true paintFrame draws only the pause text and skips updates.
    */
   public static boolean paused;
   /**
    * Actor type used when spawnActor runs with entry -1; spawnActor sets it back to -1 once it has
    * built an object.
    */
   public static int pendingActorType;
   public static PayObject payObject;
   public static Image helpIcon;
   public static Image soundOpenIcon;
   public static Image soundCloseIcon;
   /**
    * Actor objects indexed by slot; a slot keeps its object while it moves between the free and
    * active lists.
    */
   public static Actor[] actorList;
   public static int[] linkNext;
   public static int[] linkPrev;
   /**
    * Next links of the draw chain that drawActorsSorted rebuilds on each call.
    */
   public static int[] sortNext;
   public static int lastSlot;
   /**
    * needRedraw and screenDirty are set by switchScreen and together gate painting in paintFrame;
    * overlayShown keeps painting going after the first paint.
    */
   public static boolean needRedraw;
   public static boolean screenDirty;
   public static boolean overlayShown;
   public static boolean redrawRequested;
   /**
    * Camera x recorded when a drag starts; later drag events offset the camera from it.
    */
   int dragCameraX;
   Thread thread = null;
   /**
    * Minute of the hour at construction; lastKey follows the current minute in paintFrame and
    * minuteCount counts its changes.
    */
   public int lastMinute = 0;
   public int lastKey = 0;
   public int minuteCount = 0;
   /**
    * Hit box of the help icon, at x 0 and y 40; a press inside it on the game screen opens screen
    * 25.
    */
   public Rect2 helpButton;

   public GameMain() {
      // Fixes the virtual width at 240; layout below assumes a 240 by 320 screen.
      AndroidDisplay.setVirtualWidth(240);
      this.setFullscreen();
      instance = this;
      helpIcon = Resources2.loadImage("helpicon");
      soundOpenIcon = Resources2.loadImage("sound_open");
      soundCloseIcon = Resources2.loadImage("sound_close");
      if(soundToggle == null) {
         // Puts the sound icon against the right edge, 15 pixels above the bottom. Example: a 24
         // by 24 icon gives a box at x 216, y 281.
         soundToggle = new Rect2(240 - soundOpenIcon.getWidth(), 320 - soundOpenIcon.getHeight() - 15, soundOpenIcon.getWidth(), soundOpenIcon.getHeight());
      }

      if(this.helpButton == null) {
         this.helpButton = new Rect2(0, 40, helpIcon.getWidth(), helpIcon.getHeight());
      }

      // Loaded here so Actor.fontSize and fontSpacing are set before the splash screen runs;
      // loadAssets reloads the same file.
      fontNormal = new BitmapFont("bin_240/font.bin");
      Actor.fontSize = fontNormal.getHeight();
      Actor.fontSpacing = Actor.fontSize + 1;
      running = true;
      SplashScreen.loaded = true;
      // Shows the splash screen before the payment objects are created and before the render
      // thread starts.
      switchScreen(0);
      android.pay.a.c_2.a(240);
      paymentManager = new android.pay.a_2();
      payObject = null;
      // When a PayData record exists, its bytes are attached to the SaveReader singleton and read
      // as two booleans and an int, in that fixed order.
      SaveReader var2 = SaveReader.getInstance();
      if(SaveReader.hasRecord("PayData")) {
         try {
            RecordStore var1 = RecordStore.open("PayData", true);
            if(var1 != null && var1.getNumRecords() > 0) {
               byte[] var4 = var1.readRecord();
               var1.close();
               var2.byteStream = new ByteArrayInputStream(var4);
               var2.dataStream = new DataInputStream(var2.byteStream);
               var2.recordName = "PayData";
            }
         } catch (Exception var3) {
            var3.printStackTrace();
         }

         saveSoundOn = var2.readBoolean();
         saveFlagB = var2.readBoolean();
         saveLevel = var2.readInt();

         try {
            // Closes the streams and clears SaveReader's fields so the singleton holds no record
            // after this.
            var2.dataStream.close();
            var2.byteStream.close();
            var2.dataStream = null;
            var2.byteStream = null;
            var2.recordName = "";
         } catch (Exception var5) {
            var5.printStackTrace();
         }
      }

      // Calendar field 12 is MINUTE; paintFrame counts changes from this value.
      this.lastMinute = Calendar.getInstance(TimeZone.getDefault()).get(12);
      this.lastKey = this.lastMinute;
      this.minuteCount = 0;
      // The render thread starts last, once running is true and all the state it paints is in
      // place.
      this.thread = new Thread(this);
      this.thread.start();
   }

   public static final int actorColor(int id) {
      // Column 0 of the entry's cssColors row selects the color; index 0 gives a fixed constant
      // and any other index reads colorTable.
      short colorIndex = GameDataLoader.cssColors[id][0];
      int color;
      switch(colorIndex) {
      case 0:
         color = 16119760;
         break;
      default:
         color = colorTable[colorIndex];
      }

      return color;
   }

   // One bit per 256-unit map cell covered by the box, rows of (map columns + 1) bits.
   private static long computeVisibleMask(short[] box) {
      int startColumn = 0;
      // Index of the last 256-unit column that lies inside the map's pixel width, width times
      // tileSize. Example: 10 tiles of 32 give 319 >> 8, which is 1.
      int lastColumn = LevelData.getInstance().width * LevelData.tileSize - 1 >> 8;
      int endRow = LevelData.getInstance().height * LevelData.tileSize - 1 >> 8;
      // Box order is x1, y1, x2, y2; each corner is turned into a cell by shifting right by 8,
      // then clamped to the map.
      int endColumn = box[2] >> 8;
      if(endColumn > lastColumn) {
         endColumn = lastColumn;
      }

      int boxEndRow = box[3] >> 8;
      if(boxEndRow <= endRow) {
         endRow = boxEndRow;
      }

      int row = box[1] >> 8;
      if(row < 0) {
         row = 0;
      }

      int boxStartColumn = box[0] >> 8;
      if(boxStartColumn >= 0) {
         startColumn = boxStartColumn;
      }

      // Each row takes one bit per column, so cell (row, column) is bit row * bitsPerRow + column.
      // Example: map 320 by 320, box x 0..300, y 0..100 gives columns 0..1, row 0, mask 3.
      int bitsPerRow = lastColumn + 1;
      long mask = 0L;
      long rowBit = 1L << row * bitsPerRow;

      for(; row <= endRow; ++row) {
         for(int column = startColumn; column <= endColumn; ++column) {
            mask |= rowBit << column;
         }

         // Moving the row bit by one row's width sets it on column 0 of the next row.
         rowBit <<= bitsPerRow;
      }

      return mask;
   }

   /**
    * Takes the slot at the head of the free list. When activate succeeds, the slot moves to the
    * head of the active list; when activate refuses, it returns null and leaves both lists
    * untouched. Both lists share linkNext/linkPrev, since each of the 200 slots is on exactly one
    * of them. entry is a scene entry index or -1; force forces a fresh object.
    */
   public static Actor spawnActor(int entry, boolean force) {
      // Both asserts guard the preconditions: a free slot exists and the entry is not already
      // active.
      Debug.assertCondition(freeHead >= 0, "No available actor shells!");
      Debug.assertCondition(entry < 0 || actorSlots[entry] < 0, "actor #" + entry + " has been already activated.");
      short slot = (short)freeHead;
      // A new object is built only for a scene entry or a forced spawn; otherwise the object
      // already in the slot is reused.
      if(entry >= 0 || force) {
         int actorType;
         boolean createNew = true;
         if(entry >= 0) {
            // Bit 2 of the entry's third word keeps the slot's existing object unless force is
            // set.
            if((GameDataLoader.sceneWords[GameDataLoader.sceneOffsets[entry] + 2] & 2) != 0 && !force) {
               createNew = false;
               actorType = -1;
            } else {
               short classId = GameDataLoader.sceneWords[GameDataLoader.sceneOffsets[entry] + 0];
               actorType = GameDataLoader.actorTypes[classId];
            }
         } else {
            // With no entry, the type comes from setPendingType.
            actorType = pendingActorType;
         }

         if(createNew && actorType >= 0) {
            // Types 3, 4, 20, 22, 23, 25 and 61 get a Tower, types 2, 10 and 60 an Enemy, and all
            // others a plain Actor.
            switch(actorType) {
            case 3:
            case 4:
            case 20:
            case 22:
            case 23:
            case 25:
            case 61:
               actorList[slot] = new Tower();
               break;
            case 2:
            case 10:
            case 60:
               actorList[slot] = new Enemy();
               break;
            default:
               actorList[slot] = new Actor();
            }

            actorList[slot].sceneSlot = -1;
            // Clearing the pending type keeps a later entry-less spawn from reusing it.
            if(pendingActorType >= 0) {
               pendingActorType = -1;
            }
         }
      }

      Actor actor;
      if(slot < 0) {
         actor = null;
      } else if(actorList[slot].loadFromTable(slot, entry, force)) {
         if(entry >= 0) {
            actorSlots[entry] = slot;
         }

         // Pops the slot from the free list; the new free head loses its back link.
         if((freeHead = linkNext[slot]) >= 0) {
            linkPrev[freeHead] = -1;
         }

         // Pushes the slot onto the active list, so the newest actor is walked first.
         linkNext[slot] = activeHead;
         if(activeHead >= 0) {
            linkPrev[activeHead] = slot;
         }

         activeHead = slot;
         Debug.incrementActors();
         actor = actorList[slot];
      } else {
         actor = null;
      }

      return actor;
   }

   public static void loadAssets() {
      // Each of these images is loaded only while its field is null, so repeated calls keep the
      // first copy.
      if(gameUiImage == null) {
         gameUiImage = Resources2.loadImage("gameui");
      }

      if(wuxianImage == null) {
         wuxianImage = Resources2.loadImage("wuxian");
      }

      if(sImage == null) {
         sImage = Resources2.loadImage("s");
      }

      if(uiBackImage == null) {
         uiBackImage = Resources2.loadImage("uiback");
         uiBackTile = Image.createImage(uiBackImage, 0, 0, uiBackImage.getWidth(), uiBackImage.getHeight(), 3);
      }

      if(waveNumImages == null) {
         waveNumImages = new Image[11];
         // Example: a 110-pixel strip gives 11 frames of 10 pixels each, one per glyph index 0 to
         // 10.
         Image strip = Resources2.loadImage("wavenum");
         int frameWidth = strip.getWidth() / 11;
         int frameHeight = strip.getHeight();

         for(int frame = 0; frame < 11; ++frame) {
            waveNumImages[frame] = Image.createImage(strip, frame * frameWidth, 0, frameWidth, frameHeight, 0);
         }
      }

      // Unlike the images above, the hp bars are reloaded on every call; the top half becomes
      // hpBars[0] and the bottom half hpBars[1].
      Image hpImage = Resources2.loadImage("hp");
      hpBarWidth = hpImage.getWidth();
      hpBarHeight = hpImage.getHeight() / 2;
      hpBars = new Image[2];
      hpBars[0] = Image.createImage(hpImage, 0, 0, hpBarWidth, hpBarHeight, 0);
      hpBars[1] = Image.createImage(hpImage, 0, hpBarHeight, hpBarWidth, hpBarHeight, 0);
      FontAtlas.loadFonts();
      // The three font sizes are loaded after FontAtlas.loadFonts, and the actor text metrics are
      // set from the normal font again.
      fontNormal = new BitmapFont("bin_240/font.bin");
      fontBig = new BitmapFont("bin_240/fontbig.bin");
      fontSmall = new BitmapFont("bin_240/fontsmall.bin");
      Actor.fontSize = fontNormal.getHeight();
      Actor.fontSpacing = Actor.fontSize + 1;
      GameDataLoader.loadConfig();
      FontData.getInstance();
      FontData.loadResources();
      SlotTable.init();
      GameDataLoader.loadChoices();
      GameDataLoader.loadCss();
      GameDataLoader.loadStrings(0);
      DataInputStream stream = null;

      try {
         // available() is taken as the full length of the stream, and the bytes are decoded with
         // the platform default charset.
         stream = Resources2.openStream("bin_240/gameconfig.bin");
         byte[] bytes = new byte[stream.available()];
         stream.readFully(bytes);
         configText = new String(bytes);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

      GameContext.getInstance();
      CoinEffect.loadFrames();
      Resources2.init();
      MenuManager.loadBorderImages();
      // Creates the sound manager and turns music on at the end of asset loading.
      SoundManager.getInstance();
      SoundManager.musicEnabled = true;
      SoundManager.musicEnabled = true;
   }

   public static void drawActorsSorted(Graphics g) {
      int slot = activeHead;
      int sortedHead = -1;

      // insertion-sort visible actors by layer, then y, into the sortNext chain
      for(; slot >= 0; slot = linkNext[slot]) {
         int layer = actorList[slot].layer;
         int y = actorList[slot].posY;
         // Only actors with a non-negative layer and the given flag bits set enter the draw chain.
         if(layer >= 0 && actorList[slot].hasFlag(-2147483640)) {
            int previous = -1;
            int current;
            int next;

            // The walk passes actors that sort before the new one and stops at the first with a
            // higher layer, or the same layer and y not below. Example: (1, 50), (2, 10), then (1,
            // 30) gives the chain (1, 30), (1, 50), (2, 10).
            for(current = sortedHead; current >= 0 && (actorList[current].layer < layer || actorList[current].layer == layer && actorList[current].posY < y); current = next) {
               next = sortNext[current];
               previous = current;
            }

            // No previous node means the actor becomes the new chain head.
            if(previous < 0) {
               sortedHead = slot;
            } else {
               sortNext[previous] = slot;
            }

            sortNext[slot] = current;
         }
      }

      // Drawing follows the chain, so lower layers come first and, within a layer, actors with
      // larger y are drawn later and end up in front.
      for(updateHead = sortedHead; updateHead >= 0; updateHead = sortNext[updateHead]) {
         actorList[updateHead].renderSprite(g);
      }

   }

   public static void loadState(DataInputStream in) throws IOException {
      // Reads the same fields saveState writes, in the same order; any change to one must be made
      // to the other.
      Enemy.nextLevelWaitTime = in.readInt();
      Enemy.hpPercentBonus = in.readInt();
      Enemy.accumulatedHpPercent = in.readInt();
      Enemy.enemySequence = in.readUTF();
      Enemy.sequenceFinished = in.readBoolean();
      PathFinder.getInstance().readGrid(in);

      while(true) {
         // Each actor record starts with a non-zero byte; the first zero byte ends the list and
         // the method returns.
         while(in.readByte() != 0) {
            // The fields line up with saveState: tableIndex is read as entry, targetTaskId as
            // template, taskState as task.
            int entry = in.readInt();
            int template = in.readInt();
            int task = in.readInt();
            int x = in.readInt();
            int y = in.readInt();
            int[] values = Resources2.readIntArray(in);
            // A non-negative entry restores a scene actor in place; when the lookup gives null,
            // the record is read and dropped.
            if(entry >= 0) {
               Actor actor = Actor.getActorById(entry);
               if(actor != null) {
                  actor.posX = x;
                  actor.posY = y;
                  actor.stateVars = values;
                  actor.onSelect(task, true);
                  actor.reset();
                  // Type 2 actors are Enemy objects, so they also restore their wave state.
                  if(GameDataLoader.actorTypes[actor.classId] == 2) {
                     ((Enemy)actor).restoreWaveState();
                  }
               }
            } else {
               // Actors without a scene entry are created again from their template at the saved
               // position.
               Actor spawned = Actor.spawn(template, x, y);
               spawned.setFlag(1074266112);
               spawned.stateVars = values;
               spawned.reset();
               spawned.onSelect(task, true);
            }
         }

         return;
      }
   }

   public static void saveState(DataOutputStream out) throws IOException {
      out.writeInt(Enemy.nextLevelWaitTime);
      out.writeInt(Enemy.hpPercentBonus);
      out.writeInt(Enemy.accumulatedHpPercent);
      out.writeUTF(Enemy.enemySequence);
      out.writeBoolean(Enemy.sequenceFinished);
      PathFinder.getInstance().writeGrid(out);

      int slot;
      Actor actor;
      for(slot = activeHead; slot != -1; slot = linkNext[slot]) {
         actor = actorList[slot];
         // Actors with these flag bits set are not written.
         if(!actor.hasFlag(-2147483616)) {
            out.writeByte(1);
            out.writeInt(actor.tableIndex);
            out.writeInt(actor.targetTaskId);
            out.writeInt(actor.taskState);
            out.writeInt(actor.posX);
            out.writeInt(actor.posY);
            GameUtil.writeIntArray(actor.stateVars, out);
         }
      }

      // The zero byte ends the actor list that loadState reads.
      out.writeByte(0);
   }

   /**
    * Always drops the per-level scene tables. With full true it also releases every animation and
    * sprite and requests a collection. actorSlots and actorMasks are nulled here, so they must be
    * allocated again before resetActors runs.
    */
   public static void releaseAssets(boolean full) {
      // Animation.activeSprites is pointed at the pool before a full release clears the pool's
      // entries.
      Animation.activeSprites = GameDataLoader.spritePool;
      GameDataLoader.sceneWords = null;
      GameDataLoader.sceneOffsets = null;
      actorSlots = null;
      actorMasks = null;
      // Level data is cleared only when a level is set.
      if(GameContext.getInstance().level != null) {
         GameContext.getInstance().setLevelData(null);
      }

      if(full) {
         int i;
         for(i = 0; i < GameDataLoader.actionCount; ++i) {
            if(GameDataLoader.actionPool[i] != null) {
               GameDataLoader.actionPool[i] = null;
               // Only non-null action entries are cleared, and each one logs its index.
               System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
            }
         }

         for(i = 0; i < GameDataLoader.spritePool.length; ++i) {
            if(GameDataLoader.spritePool[i] != null) {
               GameDataLoader.spritePool[i] = null;
            }
         }

         Arrays.fill(LevelData.backgrounds, null);
      }

      GameDataLoader.sceneIds = null;
      GameDataLoader.sceneFlags = null;
      GameDataLoader.sceneGroups = null;
      GameDataLoader.sceneData = null;
      SlotTable.boundsA = null;
      SlotTable.boundsB = null;
      SlotTable.boundsC = null;
      PathFinder.getInstance().release();
      CursorController.getInstance().reset();
      // Level-scoped UI is dropped; touchRects is rebuilt from unitStartX at the next press.
      unusedActor = null;
      unitSprites = null;
      touchRects = null;
      messageActor = null;
      Projectile.clearAll();
      Enemy.sequenceFinished = false;
      if(full) {
         for(int i = 0; i < Sprite.pool.length; ++i) {
            Sprite.pool[i] = null;
         }

         if(full) {
            System.gc();
         }
      }

   }

   public static boolean runActorFrame(Graphics g, Sprite sprite) {
      // A null sprite counts as not finished; otherwise the result is flag 4 of the sprite after
      // this frame's update and draw.
      boolean finished = false;
      if(sprite != null) {
         sprite.update();
         sprite.draw(g);
         finished = sprite.hasFlag(4);
      }

      return finished;
   }

   private static short[] copyActorBox(int entry, short[] box) {
      // Copies the four box words at offset 10 of the entry's scene record into the caller's array
      // and returns that same array, so no array is allocated.
      System.arraycopy(GameDataLoader.sceneWords, GameDataLoader.sceneOffsets[entry] + 10, box, 0, 4);
      return box;
   }

   /**
    * stateMode 0 starts a level fresh, 1 rebuilds it and then applies the saved level, and 2 only
    * returns to the game screen. parseConfigLine must precede resetLevelState, which counts fields of
    * levelConfig. resetActors must precede updateActorStates, which spawns into the rebuilt lists.
    */
   public static void startLevel() {
      switch(stateMode) {
      case 0:
         // Modes 0 and 1 rebuild the path grid, level line, actor lists and active actors in the
         // same order before they differ.
         PathFinder.getInstance().init();
         parseConfigLine();
         resetActors();
         updateActorStates();
         // Mode 0 then sets gold, lives and wave counts from scratch.
         resetLevelState();
         // Id 4 has no case in switchScreen, so this makes GameMain the current screen.
         switchScreen(4);
         CursorController.getInstance().init();

         for(int i = 0; i < SlotTable.timers.length; ++i) {
            if(SlotTable.states[i] == 2) {
               SlotTable.timers[i] = 0;
            }
         }

         break;
      case 1:
         PathFinder.getInstance().init();
         parseConfigLine();
         resetActors();
         updateActorStates();
         // Mode 1 replaces the fresh state with the saved level, then drops all projectiles.
         SaveManager.loadLevel();
         Projectile.clearAll();
         switchScreen(4);
         CursorController.getInstance().init();

         for(int i = 0; i < SlotTable.timers.length; ++i) {
            if(SlotTable.states[i] == 2) {
               SlotTable.timers[i] = 0;
            }
         }

         break;
      case 2:
         switchScreen(4);
         break;
      default:
         break;
      }

      // This reset and the timer pass below run for every mode, mode 2 included.
      RippleFlags.reset();

      for(int i = 0; i < SlotTable.timers.length; ++i) {
         if(SlotTable.states[i] == 2) {
            SlotTable.timers[i] = 0;
         }
      }

      InputState.reset();
   }

   public static void switchScreen(int id) {
      // The old id is kept before the switch so callers can go back to it.
      previousScreenId = screenId;
      // The outgoing screen is unloaded and the paint flags cleared first, so nothing is painted
      // between the two screens.
      if(currentScreen != null) {
         currentScreen.unload();
         currentScreen = null;
         needRedraw = false;
         overlayShown = false;
      }

      screenId = id;
      GameScreen screen = null;
      // Screens 0, 16 and 25 are made new on each switch; the others are shared singletons and
      // keep their state between visits.
      switch((byte)id) {
      case 0:
         screen = new SplashScreen();
         break;
	  case 2:
         screen = MainMenuScreen.getInstance();
		 break;

      case 3:
         screen = LoadingScreen.getInstance();
         break;
	
	  case 5:
         screen = ResultScreen.getInstance();
	     break;

      case 6:
         screen = WinScreen.getInstance();
         break;

      case 7:
         screen = PauseMenu.getInstance();
         break;
	
      case 9:
         screen = HelpScreen.getInstance();
         break;

      case 10:
         screen = AboutScreen.getInstance();
         break;

      case 12:
         screen = LevelSelectScreen.getInstance();
         break;

      case 13:
         screen = DifficultyScreen.getInstance();
         break;

      case 14:
         screen = OptionsScreen.getInstance();
         break;

      case 16:
         screen = new StoryScreen();
         break;

      case 17:
         screen = LanguageChoiceScreen.getInstance();
         break;

      case 25:
         screen = new HelpScreen2();
         break;

      // Any id without a case, 4 included, makes GameMain itself the current screen.
      default:
         screen = instance;
      }

      currentScreen = screen;
      if(currentScreen == null) {
         System.out.println("current screen is null, plz check ScreenFactory Class");
      }

      // Showing the new screen sets both paint flags, so paintFrame paints it on the next frame.
      if(currentScreen != null) {
         currentScreen.show();
         screenDirty = true;
         needRedraw = true;
      }

      if(screenId == 3 && lineIndex > 0) {
         PayObject var2 = payObject;
      }

   }

   public static Actor getActorById(int entry) {
      // An inactive entry is first spawned with force and reset, so the returned actor always
      // comes from an active slot.
      if(actorSlots[entry] < 0) {
         spawnActor(entry, true).reset();
      }

      return actorList[actorSlots[entry]];
   }

   /**
    * lineIndex 0 gives the text before the first newline. lineIndex n gives the text between the
    * n-th and (n+1)-th newline, so the wanted line must end with one. Example: "a\nb\nc\n" with
    * lineIndex 1 gives "b". With index 0 and no newline at all, levelConfig keeps its old value.
    */
   public static void parseConfigLine() {
      // For n above 0 the loop counts newlines from the start of configText until it reaches the
      // n-th one.
      if(lineIndex > 0) {
         int newlineCount = 0;

         while(newlineCount < lineIndex) {
            for(int i = 0; i < configText.length(); ++i) {
               if(configText.charAt(i) == 10) {
                  ++newlineCount;
                  if(newlineCount == lineIndex) {
                     int start = i + 1;

                     for(int end = start; end < configText.length(); ++end) {
                        if(configText.charAt(end) == 10) {
                           levelConfig = configText.substring(start, end);
                           return;
                        }
                     }
                  }
               }
            }
         }

         return;
      }

      for(int i = 0; i < configText.length(); ++i) {
         if(configText.charAt(i) == 10) {
            levelConfig = configText.substring(0, i);
            break;
         }
      }

   }

   public static void clearScreen(Graphics g) {
      // Color 0 fills the whole 240 by 320 virtual screen.
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.drawRect(0, 0, 240, 320);
   }

   /**
    * gold starts from the stats pair chosen by difficulty plus saveLevel * maxActors (200).
    * totalWaves is the number of '|'-separated fields: "a|b|c" gives 3, an empty line gives 1.
    */
   public static void resetLevelState() {
      // Example: difficulty 1 reads upgradeCosts[2] for gold and upgradeCosts[3] for lives;
      // saveLevel 3 adds 600 gold.
      gold = Tower.upgradeCosts[2 * difficulty] + saveLevel * maxActors;
      lives = Tower.upgradeCosts[1 + 2 * difficulty];
      killCount = 0;
      int waves = 1;

      for(int i = 0; i < levelConfig.length(); ++i) {
         if(levelConfig.charAt(i) == 124) {
            ++waves;
         }
      }

      totalWaves = waves;
      waveCount = 0;
      // Enemy hp growth starts again at zero for the new level.
      Enemy.accumulatedHpPercent = 0;
   }

   public static void paintHud(Graphics g) {
      int languageShift = 0;
      g.setClip(0, 0, 240, 320);
      // The background is drawn at the top left and the tile is anchored at the bottom edge.
      g.drawImage(uiBackImage, 0, 0, 20);
      g.drawImage(uiBackTile, 0, 320, 36);
      g.drawImage(waveImage, 0x1, 0x1, 20);
      // Language 1 moves the wave digits and everything drawn after them 8 pixels to the right.
      if(LanguageListScreen.selectedLanguage == 1) {
         languageShift = 8;
      }

      GameUtil.drawNumber(g, waveNumImages, waveCount, languageShift + 38 + 2, 1, 20);
      // The slash follows the digits. Example: waveCount 12 with 10-pixel glyphs puts it 20
      // pixels further right, plus 8 for language 1.
      int slashOffset = languageShift + String.valueOf(waveCount).length() * waveNumImages[0].getWidth();
      fontSmall.drawStringMode(g, "/", slashOffset + 38 + 2, 4, 20, 16769792, -1, (byte)0);
      int totalOffset = waveNumImages[0].getWidth() + slashOffset;
      // stateA 1 shows the wuxian image in place of totalWaves.
      if(stateA == 1) {
         // Both branches add the same 38-pixel base. Example: waveCount 12, 10-pixel glyphs,
         // language 0 gives a slash offset of 20 and totalWaves drawn at x 70.
         totalOffset += 38;
         g.drawImage(wuxianImage, totalOffset + 2, 4, 20);
      } else {
         totalOffset += 38;
         GameUtil.drawNumber(g, waveNumImages, totalWaves, totalOffset + 2, 4, 20);
      }

      // Lives are drawn at the bottom-right corner of the screen.
      GameUtil.drawNumber(g, Resources2.digitImages, lives, 240, 320, 40);
      g.drawImage(sImage, 90, 0, 20);
      GameUtil.drawNumber(g, waveNumImages, gold, 105, 1, 20);
      // The score label and the kill count move for languages 2, 3 and 4; any other language uses
      // the default positions.
      if(LanguageListScreen.selectedLanguage == 2) {
         g.drawImage(scoreImage, 150, 1, 20);
         GameUtil.drawNumber(g, waveNumImages, killCount, 200, 1, 20);
      } else if(LanguageListScreen.selectedLanguage == 3) {
         g.drawImage(scoreImage, 120, 1, 20);
         GameUtil.drawNumber(g, waveNumImages, killCount, 202, 1, 20);
      } else if(LanguageListScreen.selectedLanguage == 4) {
         g.drawImage(scoreImage, 125, 1, 20);
         GameUtil.drawNumber(g, waveNumImages, killCount, 202, 1, 20);
      } else {
         g.drawImage(scoreImage, 160, 1, 20);
         GameUtil.drawNumber(g, waveNumImages, killCount, 202, 1, 20);
      }

      if(screenId == 4) {
         // The pause button sits at the bottom left, the same area that opens screen 7 in
         // onPointer.
         g.fillRect(0, 306, 16, 14);
         g.drawImage(gameUiImage, -78, 306, 20);
      }

      int i;
      if(unitSprites != null) {
         for(i = 0; i < unitCount; ++i) {
            // Unit buttons are placed 30 pixels apart from unitStartX, 20 pixels above the bottom,
            // and offset by the camera position.
            unitSprites[i].setPosition(Camera.cameraX + i * 30 + unitStartX, Camera.cameraY + 320 - 20);
            unitSprites[i].update();
            unitSprites[i].draw(g);
         }
      }

      if(screenId == 4) {
         // The help icon is drawn 10 pixels left of the helpButton box; the box still starts at x
         // 0.
         g.drawImage(helpIcon, -10, 40, 0);
         if(SoundManager.musicEnabled) {
            g.drawImage(soundOpenIcon, soundToggle.getLeft(), soundToggle.getTop(), 0);
         } else {
            g.drawImage(soundCloseIcon, soundToggle.getLeft(), soundToggle.getTop(), 0);
         }
      }

   }

   public static void resetActors() {
      for(int i = 0; i < actorList.length; ++i) {
         // Sprites of the old actors are released before every slot gets a new plain Actor.
         if(actorList[i] != null && actorList[i].sprite != null) {
            actorList[i].sprite.release();
            actorList[i].sprite = null;
         }
         actorList[i] = new Actor();
      }

      if(Debug.traceEnabled) {
         Debug.activeActorCount = 0;
      }

      // Chains all 200 slots into one free list, 0 through 199, with the active list empty.
      for(int slot = 0; slot < 200; ++slot) {
         linkNext[slot] = (short)(slot + 1);
         linkPrev[slot] = (short)(slot - 1);
         actorList[slot].sceneSlot = -1;
      }

      linkPrev[0] = -1;
      linkNext[199] = -1;
      activeHead = -1;
      freeHead = 0;

      // actorSlots and actorMasks must hold at least sceneSize entries; Actor.clipX serves as
      // scratch space for each box.
      for(int entry = 0; entry < GameDataLoader.sceneSize; ++entry) {
         actorSlots[entry] = -1;
         copyActorBox(entry, Actor.clipX);
         actorMasks[entry] = computeVisibleMask(Actor.clipX);
      }

      Camera.useMapBounds = false;
      Camera.useLimitBounds = false;
      Actor.loadCounter = 0;
      redrawRequested = true;
      InputState.reset();
      // Updates the camera after the reset so the first updateActorStates works from a current
      // view.
      Camera.updateCamera(false);
   }

   public static Actor deactivateActor(int slot) {
      // The actor's scene entry, or a negative value for an actor spawned without one.
      int entry = actorList[slot].tableIndex;
      Debug.assertCondition(entry < 0 || actorSlots[entry] >= 0, "actor " + entry + " has not been activated yet.");
      Actor actor;
      // checkExpired decides; when it returns false the lists stay as they are and the result is
      // null.
      if(actorList[slot].checkExpired()) {
         if(entry >= 0) {
            actorSlots[entry] = -1;
         }

         // Unlinks the slot from the active list; a slot with no previous link was the active
         // head.
         if(linkPrev[slot] >= 0) {
            linkNext[linkPrev[slot]] = linkNext[slot];
         } else {
            activeHead = linkNext[slot];
         }

         if(linkNext[slot] >= 0) {
            linkPrev[linkNext[slot]] = linkPrev[slot];
         }

         linkPrev[slot] = -1;
         // Pushes the slot onto the free list, so the next spawnActor reuses it first.
         linkNext[slot] = freeHead;
         if(freeHead >= 0) {
            linkPrev[freeHead] = (short)slot;
         }

         freeHead = (short)slot;
         --Debug.activeActorCount;
         if(Debug.traceEnabled) {
            Debug.trace(" -- _active_actors_count " + Debug.activeActorCount);
         }

         // The actor is returned so the caller can release its sprite.
         actor = actorList[slot];
      } else {
         actor = null;
      }

      return actor;
   }

   public static void setPendingType(int entry) {
      // Records the actor type of the entry's class for the next spawnActor call with entry -1.
      pendingActorType = GameDataLoader.actorTypes[classIdOf(entry)];
   }

   public static short classIdOf(int entry) {
      // A negative entry has no scene record and gives class -1.
      return entry < 0?-1:GameDataLoader.sceneWords[GameDataLoader.sceneOffsets[entry] + 0];
   }

   public static void refreshButtons() {
      // Cursor state 0 sets all buttons to animation 35; state 1 sets them by cost through
      // updateButtons; other states leave them as they are.
      if(CursorController.getInstance().state == 0) {
         for(int i = 0; i < unitCount; ++i) {
            unitSprites[i].setAnimation(35);
         }
      } else if(CursorController.getInstance().state == 1) {
         updateButtons();
      }

   }

   public static void saveLanguage() {
      // Writes the language as one int into the Language store; any exception is dropped, so the
      // text reload below runs even if saving fails.
      try {
         RecordStore store = RecordStore.open("Language", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(TextResources.language);
         byte[] data = bytes.toByteArray();
         store.addRecord(data, data.length);
         store.close();
      } catch (Exception e) {
         ;
      }

      Localization.getInstance().reload();
      FontAtlas.loadFonts();
      GameDataLoader.loadStrings(0);
      // Languages 2 and 3 have their own score and wave images; all others use the default pair.
      if(TextResources.language == 2) {
         scoreImage = Resources2.loadImage("score1");
         waveImage = Resources2.loadImage("wave1");
      } else if(TextResources.language == 3) {
         scoreImage = Resources2.loadImage("score2");
         waveImage = Resources2.loadImage("wave2");
      } else {
         scoreImage = Resources2.loadImage("score");
         waveImage = Resources2.loadImage("wave");
      }

      // The getInstance calls make sure each screen exists before its labels are refreshed.
      MainMenuScreen.getInstance();
      PauseMenu.getInstance();
      OptionsScreen.getInstance();
      HelpScreen.getInstance();
      AboutScreen.getInstance();
      WinScreen.getInstance();
      ResultScreen.getInstance();
      MainMenuScreen.refreshText();
      PauseMenu.refreshLabels();
      OptionsScreen.refreshLabels();
      HelpScreen.refreshText();
      AboutScreen.refreshTitle();
      WinScreen.refreshTitle();
      ResultScreen.refreshTitle();
   }

   private static void updateActorStates() {
      // Cell mask of the camera view, compared with each entry's precomputed mask.
      long viewMask = computeVisibleMask(Camera.viewRect);

      // Entries are checked from last to first, so the active list ends up in ascending entry
      // order from its head.
      for(int entry = GameDataLoader.sceneSize - 1; entry >= 0; --entry) {
         // Bit 4 of the entry's third word keeps the entry active wherever the camera is.
         boolean alwaysActive = (GameDataLoader.sceneWords[GameDataLoader.sceneOffsets[entry] + 2] & 4) == 4;
         boolean maskHit = (actorMasks[entry] & viewMask) != 0L;
         boolean boxHit = Resources2.intersects(Camera.viewRect, copyActorBox(entry, Actor.clipX));
         // The mask test is a coarse cell check, and the box test confirms a real overlap; both
         // must pass. Example: boxes in the same cell that do not touch pass the mask but fail the
         // box.
         boolean active = alwaysActive || maskHit && boxHit;
         boolean inactive = !active;
         short slot = actorSlots[entry];
         if(active) {
            if(slot < 0) {
               // A null result means no slot or loadFromTable refused; the entry stays inactive
               // and is tried again next update.
               Actor actor = spawnActor(entry, false);
               if(actor != null) {
                  try {
                     actor.reset();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         } else if(inactive && slot >= 0) {
            // A null result means the actor did not expire, so it stays active and keeps its
            // sprite.
            Actor released = deactivateActor(slot);
            if(released != null) {
               released.releaseSprite();
            }
         }
      }

      boolean focusSet = focusSlot >= 0 && focusIndex >= 0;

      for(int slot = activeHead; slot >= 0; slot = updateHead) {
         // The next slot is read before the actor runs, so the walk goes on from the link as it
         // was at that point.
         updateHead = linkNext[slot];
         Actor actor = actorList[slot];
         // Both branches flush the actor, but a focused actor skips its script while focus is set.
         if(focusSet && actor.focusTarget >= 0) {
            actor.flush();
         } else {
            actor.flush();
            actor.updateScript();
         }
      }

      for(int slot = activeHead; slot >= 0; slot = updateHead) {
         updateHead = linkNext[slot];
         // isBusy becomes true at the first active actor with an action running; with no active
         // actors the loop body never runs and isBusy keeps its previous value.
         if(actorList[slot].actionActive) {
            isBusy = true;
            break;
         }

         isBusy = false;
      }

   }

   private static void updateButtons() {
      affordableCount = 0;

      int i;
      for(i = 0; i < unitCount; ++i) {
         // Costs sit at odd indexes of Tower.stats. Example: gold 100 and costs 50, 80, 120 give
         // affordableCount 2.
         if(Tower.stats[1 + 2 * i] <= gold) {
            ++affordableCount;
         }
      }

      if(CursorController.getInstance().state == 0) {
         for(i = 0; i < unitCount; ++i) {
            // The first affordableCount buttons are shown as affordable, counting from the left.
            if(i < affordableCount) {
               unitSprites[i].setAnimation(36);
            } else {
               unitSprites[i].setAnimation(37);
            }
         }
      } else if(CursorController.getInstance().state == 1) {
         for(i = 0; i < unitCount; ++i) {
            if(i < affordableCount) {
               if(i == selectedIndex) {
                  unitSprites[i].setAnimation(38);
               } else {
                  unitSprites[i].setAnimation(36);
               }
            } else {
               unitSprites[i].setAnimation(37);
            }
         }

         // selectedIndex must be a valid index here.
         if(Tower.stats[1 + 2 * selectedIndex] > gold && affordableCount > 0) {
            unitSprites[affordableCount - 1].setAnimation(38);
            selectedIndex = affordableCount - 1;
         }

         if(selectedIndex >= 0) {
            // The preview tower follows the cursor pixel, scaled by 256 into actor position units.
            Tower.towers[selectedIndex].posX = CursorController.pixelX << 8;
            Tower.towers[selectedIndex].posY = CursorController.pixelY << 8;
         }
      }

   }

   @Override
   protected final void onPointerPressed(int x, int y) {
      if(currentScreen != null) {
         // Presses reach the current screen as action 0.
         currentScreen.onPointer(x, y, (byte)0);
      }
   }

   /**
    * action is 0 for a press and 1 for a release. On the game screen, the help button and the sound
    * toggle consume a press before anything else.
    */
   @Override
   public final void onPointer(int x, int y, byte action) {
      if(action == 0 && screenId == 4) {
         if(this.helpButton.contains(x, y)) {
            switchScreen(25);
            return;
         }

         if(soundToggle.contains(x, y)) {
            // Toggles music on or off and consumes the press.
            SoundManager.musicEnabled = SoundManager.musicEnabled ^ true;
            return;
         }
      }

      if(action == 1 && isBusy) {
         // A release while busy clears the bit that a busy press sets.
         InputState.current &= -16385;
      }

      if(action == 0) {
         if(isBusy) {
            if(!InputState.tutorialActive) {
               // Without a tutorial, a busy press becomes input bit 16384 and goes no further.
               InputState.current |= 16384;
               return;
            }

            // During a tutorial, only presses inside the current step's box count.
            if(!Resources2.contains(x, y, InputState.tutorialPlaces[InputState.tutorialStep])) {
               return;
            }

            // Reaching the last step ends the tutorial, clears the dialog wait and unpauses input.
            if(++InputState.tutorialStep == InputState.tutorialPlaces.length) {
               InputState.tutorialActive = false;
               Actor.waitingForDialog = false;
               InputState.paused = false;
               InputState.reset();
            } else {
               if(messageActor != null) {
                  // Centers the message actor over the next box and 10 pixels above it. Example: a
                  // box from x 40 to x 80 gives x 60.
                  messageActor.setPosition(InputState.tutorialPlaces[InputState.tutorialStep][0] + InputState.tutorialPlaces[InputState.tutorialStep][2] >> 1, InputState.tutorialPlaces[InputState.tutorialStep][1] - 10);
               }

               InputState.paused = true;
            }
         }

         // Built once per level, from unitStartX at the first press, and cleared by
         // releaseAssets. Each entry is x1, y1, x2, y2, wave index. Example: with unitStartX 20,
         // wave 0 spans x 0..30 and y 284..316.
         if(touchRects == null) {
            touchRects = new int[unitCount][5];

            for(int i = 0; i < unitCount; ++i) {
               touchRects[i][0] = unitStartX + i * 30 - 20;
               touchRects[i][1] = 284;
               touchRects[i][2] = unitStartX + (i + 1) * 30 - 20;
               touchRects[i][3] = 316;
               touchRects[i][4] = i;
            }
         }

         // The bottom-left 20-pixel square opens the pause menu; the press is still handled by the
         // code below.
         if(x >= 0 && x <= 20 && y >= 300 && y <= 320) {
            switchScreen(7);
         }

         if(CursorController.getInstance().state == 0 || CursorController.getInstance().state == 1) {
            // Screen points are turned into map tiles of 32 pixels through the camera offset;
            // presses in the top tile row are ignored.
            int column = (Camera.cameraX + x) / 32;
            int row = (Camera.cameraY + y) / 32;
            if(row == 0) {
               return;
            }

            CursorController.tileX = column;
            CursorController.tileY = row;
            CursorController.getInstance().syncCursor();

            for(int i = 0; i < unitCount; ++i) {
               if(Resources2.contains(x, y, touchRects[i])) {
                  int unit = touchRects[i][4];
                  if(affordableCount > 0 && unit < affordableCount) {
                     // Pressing the unit already selected in state 1 cancels the selection; any
                     // other affordable unit becomes selected and state moves to 1.
                     if(CursorController.getInstance().state == 1 && selectedIndex == unit) {
                        CursorController.getInstance().state = 0;
                        return;
                     }

                     selectedIndex = unit;
                     CursorController.getInstance().syncCursor();
                     CursorController.getInstance().state = 1;
                     return;
                  }
               }
            }

            // Path cells 1, 3, and 2 or 4 each trigger their own cursor action and end handling of
            // the press.
            if(PathFinder.getInstance().getCell(column, row) == 1) {
               CursorController.getInstance().beginMove();
               CursorController.getInstance().syncCursor();
               return;
            }

            if(PathFinder.getInstance().getCell(column, row) == 3) {
               CursorController.getInstance().toggleBuildingMark();
               return;
            }

            if(PathFinder.getInstance().getCell(column, row) == 4 || PathFinder.getInstance().getCell(column, row) == 2) {
               CursorController.getInstance().dirty = true;
               CursorController.getInstance().markToggled = false;
               CursorController.getInstance().syncCursor();
               return;
            }
         }

         if(CursorController.getInstance().state == 1) {
            int column = (Camera.cameraX + x) / 32;
            int row = (Camera.cameraY + y) / 32;
            CursorController.tileX = column;
            CursorController.tileY = row;
            // In state 1, a press on a cell that is not 0 runs the matching action or does
            // nothing; a press on cell 0 buys the selected unit there.
            if(PathFinder.getInstance().getCell(column, row) != 0) {
               if(PathFinder.getInstance().getCell(column, row) == 1) {
                  CursorController.getInstance().beginMove();
                  CursorController.getInstance().syncCursor();
                  return;
               }

               if(PathFinder.getInstance().getCell(column, row) == 3) {
                  CursorController.getInstance().toggleBuildingMark();
                  return;
               }

               if(PathFinder.getInstance().getCell(column, row) == 4) {
                  CursorController.getInstance().dirty = true;
                  CursorController.getInstance().syncCursor();
                  return;
               }

               return;
            }

            CursorController.getInstance();
            CursorController.buyUnit();
         } else {
            // Only state 2 goes on to check the upgrade and sell boxes; any other state leaves the
            // press here.
            if(CursorController.getInstance().state != 2) {
               return;
            }

            // Both boxes are in screen coordinates around the cursor: upgrade from 51 to 10 pixels
            // above it, sell from 20 to 60 pixels below it, each 33 pixels wide.
            int[] upgradeRect = new int[]{CursorController.pixelX - Camera.cameraX - 18, CursorController.pixelY - Camera.cameraY - 51, CursorController.pixelX - Camera.cameraX + 15, CursorController.pixelY - Camera.cameraY - 10};
            int[] sellRect = new int[]{CursorController.pixelX - Camera.cameraX - 18, CursorController.pixelY - Camera.cameraY + 20, CursorController.pixelX - Camera.cameraX + 15, CursorController.pixelY - Camera.cameraY + 60};
            if(Resources2.contains(x, y, upgradeRect)) {
               // A fully upgraded unit, or an upgrade costing more than gold (stateVars[3]),
               // closes the menu without upgrading.
               if(CursorController.getInstance().selectedUnit.fullyUpgraded || CursorController.getInstance().selectedUnit.stateVars[3] > gold) {
                  CursorController.getInstance().state = 0;
                  return;
               }

               CursorController.getInstance().selectedUnit.upgrade();
               CursorController.getInstance().selectedUnit.removeFromScene(false);
            } else if(Resources2.contains(x, y, sellRect)) {
               CursorController.getInstance().retreatUnit();
            }
         }

         // Any press that gets this far ends in cursor state 0.
         CursorController.getInstance().state = 0;
      }

   }

   @Override
   protected final void onPointerReleased(int x, int y) {
      if(currentScreen != null) {
         // Releases reach the current screen as action 1.
         currentScreen.onPointer(x, y, (byte)1);
         // Resetting dragStartX ends the drag, so the next drag records a new start point.
         dragStartX = 0;
      }
   }

   @Override
   protected final void paintFrame(Graphics g) {
      graphics2 = g;
      boolean var2;
      if(paused) {
         clearScreen(g);
         // While paused, only the centered pause text is drawn; no screen update or paint runs.
         Resources2.drawCenteredText(g, Localization.getInstance().getString("GAME_PAUSE"), 120, 160, 65, 16119760, 4473924);
      } else if(currentScreen != null) {
         if(payObject != null) {
            // While a payment object exists and is not busy, minuteCount goes up once each time
            // the minute of the hour changes.
            if(!payObject.isBusy()) {
               Calendar var3 = Calendar.getInstance(TimeZone.getDefault());
               int var4 = var3.get(12);
               if(this.lastKey != var4) {
                  this.lastKey = var3.get(12);
                  ++this.minuteCount;
               }
            }

            var2 = payObject.isReady();
         } else {
            var2 = false;
         }

         // While the payment object is ready, the screen update is skipped, but painting can still
         // run.
         if(!var2) {
            currentScreen.update();
         }

         // The first paint after a switch needs screenDirty; after it, overlayShown keeps each
         // frame painting until switchScreen clears the flags.
         if((screenDirty || overlayShown) && needRedraw) {
            currentScreen.paint(g);
            overlayShown = true;
            screenDirty = false;
            if(payObject != null) {
               PayObject var5 = payObject;
            }

            // Input state is advanced only on frames that paint.
            InputState.update();
         }

      }
   }

   @Override
   protected final void onPointerDragged(int x, int y) {
      if(screenId == 4 && !isBusy) {
         // A drag moves the camera against the finger. Example: start at x 100 with camera 50,
         // finger at x 70 gives dx -30 and camera 80.
         int dx = x - dragStartX;
         // dragStartX 0 marks no drag; the first event only records the start point and camera.
         if(screenId == 4 && dragStartX == 0) {
            dragStartX = x;
            dragStartY = y;
            this.dragCameraX = Camera.cameraX;
         } else if(dragStartX != 0) {
            Camera.cameraX = this.dragCameraX - dx;
            // Keeps the camera between 0 and the map's pixel width minus the 240-pixel screen.
            if(Camera.cameraX <= 0) {
               Camera.cameraX = 0;
            } else if(Camera.cameraX >= LevelData.getInstance().width * LevelData.tileSize - 240) {
               Camera.cameraX = LevelData.getInstance().width * LevelData.tileSize - 240;
            }

            Camera.updateCamera(true);
         }
      }

   }

   @Override
   protected final void onKeyPressed(int keyCode) {
      int mask = InputState.toKeyMask(keyCode);
      // While paused, keys are not recorded; only the key mapped to 16384 unpauses.
      if(paused) {
         if(mask == 16384) {
            paused = false;
         }
      } else {
         InputState.current |= mask;
         if(Debug.traceEnabled) {
            System.out.print("press -----> ");
         }

      }
   }

   @Override
   protected final void onKeyReleased(int keyCode) {
      // Releases clear their bit even while paused, so no key stays held after resuming.
      InputState.current &= ~InputState.toKeyMask(keyCode);
      if(Debug.traceEnabled) {
         System.out.print("release <----- ");
      }

   }

   @Override
   public final void paint(Graphics g) {
      if(screenId == 4) {
         // Later layers cover earlier ones: scene, sorted actors, cursor, enemy extras, sprites,
         // projectiles, HUD, coins, menus, dialogs, then the hint.
         clearScreen(g);
         GameContext.getInstance().renderScene(g, Camera.cameraX, Camera.cameraY);
         drawActorsSorted(g);
         CursorController.getInstance().render(g);

         for(int slot = activeHead; slot != -1; slot = linkNext[slot]) {
            Actor actor = actorList[slot];
            // Extra drawing runs only for visible actors of types 10 and 60 whose taskState is not
            // 11.
            if((GameDataLoader.actorTypes[actor.classId] == 10 || GameDataLoader.actorTypes[actor.classId] == 60) && actor.visibleFlag && actor.taskState != 11) {
               actor.onRender(g);
            }
         }

         Sprite.drawAll(g);
         Projectile.renderAll(g);
         paintHud(g);
         CoinEffect.draw(g);
         MenuManager.paint(g);

         for(int slot = activeHead; slot >= 0; slot = linkNext[slot]) {
            Actor actor = actorList[slot];
            if(actor.actionActive) {
               // The first actor whose dialog finishes is cleared and ends the loop, so later
               // dialogs are not drawn this frame.
               if(actor.updateDialog()) {
                  actor.clearDialog();
                  break;
               }

               actor.drawDialog(g);
            }
         }

         Resources2.drawInputHint(g, InputState.tutorialStep);
      } else if(screenId == 7) {
         PauseMenu.getInstance().paint(g);
      }

   }

   @Override
   protected final void hideNotify() {
      // Stops sound and pauses; clearing running ends the render loop, and paused keeps run from
      // destroying the app.
      SoundManager.resetAll();
      paused = true;
      if(this.thread != null) {
         running = false;
         this.thread = null;
      }

   }

   @Override
   protected final void showNotify() {
      // Restarts the render loop with a new thread when the old one was dropped in hideNotify.
      running = true;
      paused = false;
      if(this.thread == null) {
         this.thread = new Thread(this);
         this.thread.start();
      }

      InputState.reset();
      // Music restarts only when the main menu is showing.
      if(screenId == 2) {
         SoundManager.playMusic();
      }

   }

   @Override
   public final void update() {
      if(screenId == 4) {
         // Key bit 4096 opens the pause menu unless an actor action is running.
         if(InputState.isPressed(4096) && !isBusy) {
            switchScreen(7);
            return;
         }

         // Cursor and camera move first, so actor activation below works from this frame's view.
         CursorController.getInstance().update();
         CursorController.getInstance().updateCamera();
         updateActorStates();
         Camera.updateCamera(true);
         updateButtons();
         Projectile.updateAll();
         CoinEffect.update();
      } else if(screenId == 7) {
         PauseMenu.getInstance().update();
         return;
      }

   }

   @Override
   public final void unload() {
      // The game screen itself has no unload work; id 7 passes the call on to the pause menu.
      if(screenId == 4) {
         return;
      }

      if(screenId == 7) {
         PauseMenu.getInstance().unload();
      }

   }

   @Override
   public final void show() {
      // As in unload, the game screen has no show work, and id 7 passes the call on to the pause
      // menu.
      if(screenId == 4) {
         return;
      }

      if(screenId == 7) {
         PauseMenu.getInstance().show();
      }

   }

   @Override
   public final void run() {
label31:
      while(running) {
         // Each pass requests a repaint, then yields until 70 ms have passed since the pass began,
         // about 14 frames a second at most.
         long deadline = System.currentTimeMillis() + 70L;
         super.repaint();

         while(true) {
            if(!(deadline > System.currentTimeMillis())) {
               continue label31;
            }

            Thread.yield();
         }
      }

      // hideNotify clears running and sets paused, so the loop ends without closing the app. Only
      // clearing running while paused stays false exits the application.
      if(!running && !paused) {
         app.game2.GameMain.instance.destroy();
      }

   }

   static {
      paused = false;
      pendingActorType = -1;
      payObject = null;
      // The slot arrays hold 200 entries, the same count resetActors links and maxActors holds.
      actorList = new Actor[200];
      linkNext = new int[200];
      linkPrev = new int[200];
      sortNext = new int[200];
      GameContext.getInstance();
      lastSlot = -1;
      needRedraw = false;
      screenDirty = false;
      overlayShown = false;
      redrawRequested = true;
      saveSoundOn = false;
      saveFlagB = false;
      saveLevel = 0;
      maxActors = 200;
      paymentManager = null;
   }
}
