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
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public final class GameMain extends GameCanvas implements GameScreen, Runnable {
   public static Rect2 soundToggle;
   public static Image[] hpBars;
   public static int hpBarWidth;
   public static int hpBarHeight;
   public static int activeHead;
   public static int freeHead;
   public static int updateHead;
   public static short[] actorSlots;
   public static long[] actorMasks;
   public static int[] slotOrder;
   public static byte stateMode;
   public static String configText;
   public static String currentLine;
   public static int focusIndex;
   public static int focusSlot;
   public static Image gameUiImage;
   public static boolean running;
   private static Image[] waveNumImages;
   private static Sprite unusedActor;
   static Image wuxianImage;
   static Image uiBackImage;
   static Image uiBackTile;
   public static Image scoreImage;
   public static Image waveImage;
   public static Image spareImage;
   static Image sImage;
   public static Sprite[] waveActors;
   public static int selectedWave;
   public static int waveCount;
   public static int readyWaveCount;
   public static int listOffsetX;
   static int touchHold;
   static int pressCounter;
   static int[][] touchRects;
   public static Sprite messageActor;
   public static boolean saveSoundOn;
   public static boolean saveFlagB;
   public static int saveLevel;
   static int maxActors;
   public static String bootName;
   public static android.pay.e_2 paymentManager;
   public static boolean isBusy;
   public static int lineIndex;
   public static int scoreValue;
   public static int waveTotal;
   public static int totalLines;
   public static int killCount;
   public static int lineProgress;
   public static byte stateA;
   public static byte stateB;
   public static boolean inputLocked;
   public static GameMain instance;
   public static int screenId;
   public static int previousScreenId;
   public static GameScreen currentScreen;
   public static BitmapFont fontNormal;
   public static BitmapFont fontBig;
   public static BitmapFont fontSmall;
   public static Graphics graphics2;
   public static boolean paused;
   public static int pendingActorType;
   public static PayObject payObject;
   public static Image helpIcon;
   public static Image soundOpenIcon;
   public static Image soundCloseIcon;
   public static Actor[] actorList;
   public static int[] linkNext;
   public static int[] linkPrev;
   public static int[] sortNext;
   public static int lastSlot;
   public static boolean needRedraw;
   public static boolean screenDirty;
   public static boolean overlayShown;
   public static boolean redrawRequested;
   int lastTouchX;
   Thread thread = null;
   public int lastMinute = 0;
   public int lastKey = 0;
   public int minuteCount = 0;
   public Rect2 touchButton;

   /**
    * Uses a virtual width of 240, with a 320-pixel height throughout. The sound toggle sits at the
    * right edge, 15 pixels above the bottom, and is created once for all instances. The frame
    * thread starts last, after the fonts, the first screen and the saved pay data are in place.
    */
   public GameMain() {
      AndroidDisplay.setVirtualWidth(240);
      this.setFullscreen();
      instance = this;
      helpIcon = Resources2.loadImage("helpicon");
      soundOpenIcon = Resources2.loadImage("sound_open");
      soundCloseIcon = Resources2.loadImage("sound_close");
      if(soundToggle == null) {
         soundToggle = new Rect2(240 - soundOpenIcon.getWidth(), 320 - soundOpenIcon.getHeight() - 15, soundOpenIcon.getWidth(), soundOpenIcon.getHeight());
      }

      if(this.touchButton == null) {
         this.touchButton = new Rect2(0, 40, helpIcon.getWidth(), helpIcon.getHeight());
      }

      fontNormal = new BitmapFont("bin_240/font.bin");
      Actor.fontSize = fontNormal.getHeight();
      Actor.fontSpacing = Actor.fontSize + 1;
      running = true;
      SplashScreen.loaded = true;
      switchScreen(0);
      android.pay.a.c_2.a(240);
      paymentManager = new android.pay.a_2();
      payObject = null;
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

         // Field order must match the writer: two booleans, then an int.
         saveSoundOn = var2.readBoolean();
         saveFlagB = var2.readBoolean();
         saveLevel = var2.readInt();

         try {
            var2.dataStream.close();
            var2.byteStream.close();
            var2.dataStream = null;
            var2.byteStream = null;
            var2.recordName = "";
         } catch (Exception var5) {
            var5.printStackTrace();
         }
      }

      // Calendar field 12 is MINUTE; paint2 counts changes from this value.
      this.lastMinute = Calendar.getInstance(TimeZone.getDefault()).get(12);
      this.lastKey = this.lastMinute;
      this.minuteCount = 0;
      this.thread = new Thread(this);
      this.thread.start();
   }

   /**
    * Entry 0 uses a fixed colour; other entries index colorTable.
    */
   public static final int actorColor(int var0) {
      short var1 = GameDataLoader.cssColors[var0][0];
      int var2;
      switch(var1) {
      case 0:
         var2 = 16119760;
         break;
      default:
         var2 = colorTable[var1];
      }

      return var2;
   }

   // One bit per 256-unit map cell covered by the box, rows of (map columns + 1) bits.
   private static long computeVisibleMask(short[] var0) {
      // Example: a map 768 wide gives columns 0..2, 3 bits per row. A box spanning x 300..600 and
      // y 0..200 covers row 0, columns 1..2, giving mask 0b110 = 6.
      int var1 = 0;
      int var2 = LevelData.getInstance().width * LevelData.tileSize - 1 >> 8;
      int var3 = LevelData.getInstance().height * LevelData.tileSize - 1 >> 8;
      // The end column and end row are clamped to the last map cell, and the start column and row
      // to 0. A box lying wholly outside the map gives 0.
      int var4 = var0[2] >> 8;
      if(var4 > var2) {
         var4 = var2;
      }

      int var5 = var0[3] >> 8;
      if(var5 <= var3) {
         var3 = var5;
      }

      int var6 = var0[1] >> 8;
      if(var6 < 0) {
         var6 = 0;
      }

      int var7 = var0[0] >> 8;
      if(var7 >= 0) {
         var1 = var7;
      }

      int var8 = var2 + 1;
      long var9 = 0L;
      // Java keeps only the low 6 bits of a long shift distance, so cells past the 64th reuse low
      // bits. The mask can then report overlaps that are not there, which is why updateActorStates
      // still checks the exact rectangle.
      long var11 = 1L << var6 * var8;

      for(; var6 <= var3; ++var6) {
         for(int var13 = var1; var13 <= var4; ++var13) {
            var9 |= var11 << var13;
         }

         var11 <<= var8;
      }

      return var9;
   }

   /**
    * Takes the slot at the head of the free list. When activate succeeds, the slot moves to the
    * head of the active list; when activate refuses, it returns null and leaves both lists
    * untouched. Both lists share linkNext/linkPrev, since each of the 200 slots is on exactly one
    * of them. var0 is a scene entry index or -1; var1 forces a fresh object.
    */
   public static Actor spawnActor(int var0, boolean var1) {
      Debug.assertCondition(freeHead >= 0, "No available actor shells!");
      Debug.assertCondition(var0 < 0 || actorSlots[var0] < 0, "actor #" + var0 + " has been already activated.");
      short var2 = (short)freeHead;
      if(var0 >= 0 || var1) {
         int var3;
         boolean var4 = true;
         if(var0 >= 0) {
            // A scene entry with bit 2 set keeps the object already in the slot unless the spawn
            // is forced.
            if((GameDataLoader.sceneWords[GameDataLoader.sceneOffsets[var0] + 2] & 2) != 0 && !var1) {
               var4 = false;
               var3 = -1;
            } else {
               short var5 = GameDataLoader.sceneWords[GameDataLoader.sceneOffsets[var0] + 0];
               var3 = GameDataLoader.frameY[var5];
            }
         } else {
            // Non-scene spawns take their type from setPendingType. It is cleared once used, so a
            // later spawn cannot reuse it.
            var3 = pendingActorType;
         }

         if(var4 && var3 >= 0) {
            switch(var3) {
            case 3:
            case 4:
            case 20:
            case 22:
            case 23:
            case 25:
            case 61:
               actorList[var2] = new Tower();
               break;
            case 2:
            case 10:
            case 60:
               actorList[var2] = new Enemy();
               break;
            default:
               actorList[var2] = new Actor();
            }

            actorList[var2].sceneSlot = -1;
            if(pendingActorType >= 0) {
               pendingActorType = -1;
            }
         }
      }

      Actor var13;
      if(var2 < 0) {
         var13 = null;
      } else if(actorList[var2].loadFromTable(var2, var0, var1)) {
         if(var0 >= 0) {
            actorSlots[var0] = var2;
         }

         // Pop the slot off the free list before pushing it onto the active list.
         if((freeHead = linkNext[var2]) >= 0) {
            linkPrev[freeHead] = -1;
         }

         linkNext[var2] = activeHead;
         if(activeHead >= 0) {
            linkPrev[activeHead] = var2;
         }

         activeHead = var2;
         Debug.incrementActors();
         var13 = actorList[var2];
      } else {
         var13 = null;
      }

      return var13;
   }

   /**
    * Images guarded by null checks are cached across levels. The hp image, fonts and data tables
    * are reloaded on every call.
    */
   public static void loadAssets() {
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
         Image var6 = Resources2.loadImage("wavenum");
         // The strip holds 11 equal-width frames; any leftover width is dropped.
         int var1 = var6.getWidth() / 11;
         int var2 = var6.getHeight();

         for(int var4 = 0; var4 < 11; ++var4) {
            waveNumImages[var4] = Image.createImage(var6, var4 * var1, 0, var1, var2, 0);
         }
      }

      Image var3 = Resources2.loadImage("hp");
      int var9 = var3.getWidth();
      hpBarWidth = var9;
      // The hp image stacks two bars: [0] is the top half, [1] the bottom half. Example: 40x9
      // gives two 40x4 bars, with the last row unused.
      int var11 = var3.getHeight() / 2;
      hpBarHeight = var11;
      hpBars = new Image[2];
      hpBars[0] = Image.createImage(var3, 0, 0, var9, var11, 0);
      hpBars[1] = Image.createImage(var3, 0, var11, var9, var11, 0);
      FontAtlas.loadFonts();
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
      DataInputStream var10 = null;

      try {
         var10 = Resources2.openStream("bin_240/gameconfig.bin");
         byte[] var12 = new byte[var10.available()];
         var10.readFully(var12);
         // Decoded with the platform default charset; parseConfigLine splits it on newlines.
         configText = new String(var12);
      } catch (Exception var18) {
         var18.printStackTrace();
      } finally {
         if(var10 != null) {
            try {
               var10.close();
            } catch (IOException var16) {
               var16.printStackTrace();
            }
         }

      }

      GameContext.getInstance();
      CoinEffect.loadFrames();
      Resources2.init();
      MenuManager.loadBorderImages();
      SoundManager.getInstance();
      SoundManager.musicEnabled = true;
      SoundManager.musicEnabled = true;
   }

   /**
    * Draws active actors whose layer is non-negative and which carry the flag. Order is ascending
    * layer, then ascending posY, so actors further down the screen paint over those above them.
    */
   public static void updateActors(Graphics var0) {
      int var1 = activeHead;
      int var2 = -1;

      // insertion-sort visible actors by layer, then y, into the sortNext chain
      for(; var1 >= 0; var1 = linkNext[var1]) {
         int var6 = actorList[var1].layer;
         int var7 = actorList[var1].posY;
         if(var6 >= 0 && actorList[var1].hasFlag(-2147483640)) {
            int var3 = -1;
            int var4;
            int var5;

            // Walks past entries that sort strictly before this actor. On an equal layer and posY,
            // the new actor goes in front of the existing ones.
            for(var4 = var2; var4 >= 0 && (actorList[var4].layer < var6 || actorList[var4].layer == var6 && actorList[var4].posY < var7); var4 = var5) {
               var5 = sortNext[var4];
               var3 = var4;
            }

            if(var3 < 0) {
               var2 = var1;
            } else {
               sortNext[var3] = var1;
            }

            sortNext[var1] = var4;
         }
      }

      // updateHead doubles as the draw cursor here and ends at -1.
      for(updateHead = var2; updateHead >= 0; updateHead = sortNext[updateHead]) {
         actorList[updateHead].renderSprite(var0);
      }

   }

   /**
    * Reads exactly what saveState writes, in the same order: five header values, the World block,
    * then records each prefixed by a non-zero byte, ended by a 0 byte.
    */
   public static void loadState(DataInputStream var0) throws IOException {
      Enemy.nextLevelWaitTime = var0.readInt();
      Enemy.hpPercentBonus = var0.readInt();
      Enemy.accumulatedHpPercent = var0.readInt();
      Enemy.enemySequence = var0.readUTF();
      Enemy.sequenceFinished = var0.readBoolean();
      PathFinder.getInstance().readGrid(var0);

      while(true) {
         while(var0.readByte() != 0) {
            int var1 = var0.readInt();
            int var2 = var0.readInt();
            int var5 = var0.readInt();
            int var6 = var0.readInt();
            int var7 = var0.readInt();
            int[] var8 = Resources2.readIntArray(var0);
            // A non-negative index names a scene actor; if findActor returns null the record is
            // dropped. A record with index -1 builds a new actor from param at the saved position.
            if(var1 >= 0) {
               Actor var9 = Actor.getActorById(var1);
               if(var9 != null) {
                  var9.posX = var6;
                  var9.posY = var7;
                  var9.stateVars = var8;
                  // The saved state value is what setDirection receives.
                  var9.onSelect(var5, true);
                  var9.reset();
                  if(GameDataLoader.frameY[var9.classId] == 2) {
                     ((Enemy)var9).isBlankDialog();
                  }
               }
            } else {
               Actor var3 = Actor.spawn(var2, var6, var7);
               var3.setFlag(1074266112);
               var3.stateVars = var8;
               var3.reset();
               var3.onSelect(var5, true);
            }
         }

         return;
      }
   }

   /**
    * Actors carrying the flag tested below are left out. Record layout: marker 1, index, param,
    * state, posX, posY, data array. Any change must be mirrored in loadState.
    */
   public static void saveState(DataOutputStream var0) throws IOException {
      var0.writeInt(Enemy.nextLevelWaitTime);
      var0.writeInt(Enemy.hpPercentBonus);
      var0.writeInt(Enemy.accumulatedHpPercent);
      var0.writeUTF(Enemy.enemySequence);
      var0.writeBoolean(Enemy.sequenceFinished);
      PathFinder.getInstance().writeGrid(var0);

      int var1;
      Actor var2;
      for(var1 = activeHead; var1 != -1; var1 = linkNext[var1]) {
         var2 = actorList[var1];
         if(!var2.hasFlag(-2147483616)) {
            var0.writeByte(1);
            var0.writeInt(var2.tableIndex);
            var0.writeInt(var2.targetTaskId);
            var0.writeInt(var2.taskState);
            var0.writeInt(var2.posX);
            var0.writeInt(var2.posY);
            GameUtil.writeIntArray(var2.stateVars, var0);
         }
      }

      var0.writeByte(0);
   }

   /**
    * Always drops the per-level scene tables. With var0 true it also releases every animation and
    * sprite and requests a collection. actorSlots and actorMasks are nulled here, so they must be
    * allocated again before resetActors runs.
    */
   public static void releaseAssets(boolean var0) {
      // ActionBlock now refers to the same array object, so the full release below empties it for
      // ActionBlock too.
      Animation.activeSprites = GameDataLoader.spritePool;
      GameDataLoader.sceneWords = null;
      GameDataLoader.sceneOffsets = null;
      actorSlots = null;
      actorMasks = null;
      if(GameContext.getInstance().level != null) {
         GameContext.getInstance().setLevelData(null);
      }

      if(var0) {
         int var1;
         for(var1 = 0; var1 < GameDataLoader.actionCount; ++var1) {
            if(GameDataLoader.actionPool[var1] != null) {
               GameDataLoader.actionPool[var1] = null;
               System.out.println("DEBUG >>\u3000realse animation[" + var1 + "].");
            }
         }

         for(var1 = 0; var1 < GameDataLoader.spritePool.length; ++var1) {
            if(GameDataLoader.spritePool[var1] != null) {
               GameDataLoader.spritePool[var1] = null;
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
      unusedActor = null;
      waveActors = null;
      touchRects = null;
      messageActor = null;
      Projectile.clearAll();
      Enemy.sequenceFinished = false;
      if(var0) {
         for(int var2 = 0; var2 < Sprite.pool.length; ++var2) {
            Sprite.pool[var2] = null;
         }

         if(var0) {
            System.gc();
         }
      }

   }

   /**
    * Returns false for null; otherwise returns flag 4 after ticking and drawing.
    */
   public static boolean runActorFrame(Graphics var0, Sprite var1) {
      boolean var2 = false;
      if(var1 != null) {
         var1.update();
         var1.draw(var0);
         var2 = var1.hasFlag(4);
      }

      return var2;
   }

   /**
    * Fills and returns the caller's array, read as left, top, right, bottom by computeVisibleMask.
    * Callers pass the shared Actor.scratchBox, so the result must be used before the next call.
    */
   private static short[] copyActorBox(int var0, short[] var1) {
      System.arraycopy(GameDataLoader.sceneWords, GameDataLoader.sceneOffsets[var0] + 10, var1, 0, 4);
      return var1;
   }

   /**
    * stateMode 0 starts a level fresh, 1 rebuilds it and then applies the saved level, and 2 only
    * returns to the game screen. parseConfigLine must precede refreshHud, which counts fields of
    * currentLine. resetActors must precede updateActorStates, which spawns into the rebuilt lists.
    */
   public static void tickGame() {
      switch(stateMode) {
      case 0:
         PathFinder.getInstance().init();
         parseConfigLine();
         resetActors();
         updateActorStates();
         refreshHud();
         switchScreen(4);
         CursorController.getInstance().init();

         for(int var0 = 0; var0 < SlotTable.timers.length; ++var0) {
            if(SlotTable.states[var0] == 2) {
               SlotTable.timers[var0] = 0;
            }
         }

         break;
      case 1:
         PathFinder.getInstance().init();
         parseConfigLine();
         resetActors();
         updateActorStates();
         SaveManager.loadLevel();
         Projectile.clearAll();
         switchScreen(4);
         CursorController.getInstance().init();

         for(int var1 = 0; var1 < SlotTable.timers.length; ++var1) {
            if(SlotTable.states[var1] == 2) {
               SlotTable.timers[var1] = 0;
            }
         }

         break;
      case 2:
         switchScreen(4);
         break;
      default:
         break;
      }

      RippleFlags.reset();

      // This reset runs for every mode, including 2.
      for(int var2 = 0; var2 < SlotTable.timers.length; ++var2) {
         if(SlotTable.states[var2] == 2) {
            SlotTable.timers[var2] = 0;
         }
      }

      InputState.reset();
   }

   /**
    * Unloads the current screen, then shows the new one. Ids without a case, 4 among them, map to
    * this object. The id is cast to byte, so values outside -128..127 wrap. The splash, story and
    * HelpScreen2 screens are built anew each time; the rest are shared instances.
    */
   public static void switchScreen(int var0) {
      previousScreenId = screenId;
      if(currentScreen != null) {
         currentScreen.unload();
         currentScreen = null;
         needRedraw = false;
         overlayShown = false;
      }

      screenId = var0;
      GameScreen var1 = null;
      switch((byte)var0) {
      case 0:
         var1 = new SplashScreen();
         break;
	  case 2:
         var1 = MainMenuScreen.getInstance();
		 break;

      case 3:
         var1 = LoadingScreen.getInstance();
         break;
	
	  case 5:
         var1 = ResultScreen.getInstance();
	     break;

      case 6:
         var1 = WinScreen.getInstance();
         break;

      case 7:
         var1 = PauseMenu.getInstance();
         break;
	
      case 9:
         var1 = HelpScreen.getInstance();
         break;

      case 10:
         var1 = AboutScreen.getInstance();
         break;

      case 12:
         var1 = LevelSelectScreen.getInstance();
         break;

      case 13:
         var1 = DifficultyScreen.getInstance();
         break;

      case 14:
         var1 = OptionsScreen.getInstance();
         break;

      case 16:
         var1 = new StoryScreen();
         break;

      case 17:
         var1 = LanguageChoiceScreen.getInstance();
         break;

      case 25:
         var1 = new HelpScreen2();
         break;

      default:
         var1 = instance;
      }

      currentScreen = var1;
      if(currentScreen == null) {
         System.out.println("current screen is null, plz check ScreenFactory Class");
      }

      if(currentScreen != null) {
         currentScreen.show();
         screenDirty = true;
         needRedraw = true;
      }

      if(screenId == 3 && lineIndex > 0) {
         PayObject var2 = payObject;
      }

   }

   /**
    * Forces a spawn when the entry has no slot, so a free slot must exist. The object is rebuilt
    * and initialized.
    */
   public static Actor getActorById(int var0) {
      if(actorSlots[var0] < 0) {
         spawnActor(var0, true).reset();
      }

      return actorList[actorSlots[var0]];
   }

   /**
    * lineIndex 0 gives the text before the first newline. lineIndex n gives the text between the
    * n-th and (n+1)-th newline, so the wanted line must end with one. Example: "a\nb\nc\n" with
    * lineIndex 1 gives "b". With index 0 and no newline at all, currentLine keeps its old value.
    */
   public static void parseConfigLine() {
      if(lineIndex > 0) {
         int var0 = 0;

         while(var0 < lineIndex) {
            for(int var1 = 0; var1 < configText.length(); ++var1) {
               if(configText.charAt(var1) == 10) {
                  ++var0;
                  if(var0 == lineIndex) {
                     int var2 = var1 + 1;

                     for(int var3 = var2; var3 < configText.length(); ++var3) {
                        if(configText.charAt(var3) == 10) {
                           currentLine = configText.substring(var2, var3);
                           return;
                        }
                     }
                  }
               }
            }
         }

         return;
      }

      for(int var0 = 0; var0 < configText.length(); ++var0) {
         if(configText.charAt(var0) == 10) {
            currentLine = configText.substring(0, var0);
            break;
         }
      }

   }

   public static void clearScreen(Graphics var0) {
      var0.setColor(0);
      var0.fillRect(0, 0, 240, 320);
      var0.drawRect(0, 0, 240, 320);
   }

   /**
    * scoreValue starts from the stats pair chosen by stateB plus saveLevel * maxActors (200).
    * totalLines is the number of '|'-separated fields: "a|b|c" gives 3, an empty line gives 1.
    */
   public static void refreshHud() {
      scoreValue = Tower.upgradeCosts[2 * stateB] + saveLevel * maxActors;
      waveTotal = Tower.upgradeCosts[1 + 2 * stateB];
      killCount = 0;
      int var0 = 1;

      for(int var1 = 0; var1 < currentLine.length(); ++var1) {
         if(currentLine.charAt(var1) == 124) {
            ++var0;
         }
      }

      totalLines = var0;
      lineProgress = 0;
      Enemy.accumulatedHpPercent = 0;
   }

   public static void paintHud(Graphics var0) {
      int var1 = 0;
      var0.setClip(0, 0, 240, 320);
      var0.drawImage(uiBackImage, 0, 0, 20);
      var0.drawImage(uiBackTile, 0, 320, 36);
      var0.drawImage(waveImage, 0x1, 0x1, 20);
      if(LanguageListScreen.selectedLanguage == 1) {
         var1 = 8;
      }

      Image[] var5 = waveNumImages;
      GameUtil.drawNumber(var0, var5, lineProgress, var1 + 38 + 2, 1, 20);
      // The slash follows the digits. Example: lineProgress 12 with 10-pixel glyphs puts it 20
      // pixels further right, plus 8 for language 1.
      int var2 = var1 + String.valueOf(lineProgress).length() * waveNumImages[0].getWidth();
      fontSmall.drawStringMode(var0, "/", var2 + 38 + 2, 4, 20, 16769792, -1, (byte)0);
      int var3 = waveNumImages[0].getWidth() + var2;
      // stateA 1 shows the wuxian image in place of totalLines.
      if(stateA == 1) {
         var3 += 38;
         var0.drawImage(wuxianImage, var3 + 2, 4, 20);
      } else {
         Image[] var8 = waveNumImages;
         int var9 = totalLines;
         var3 += 38;
         GameUtil.drawNumber(var0, var8, var9, var3 + 2, 4, 20);
      }

      Image[] var11 = Resources2.digitImages;
      int var12 = waveTotal;
      GameUtil.drawNumber(var0, var11, var12, 240, 320, 40);
      var0.drawImage(sImage, 90, 0, 20);
      Image[] var13 = waveNumImages;
      int var14 = scoreValue;
      GameUtil.drawNumber(var0, var13, var14, 105, 1, 20);
      if(LanguageListScreen.selectedLanguage == 2) {
         var0.drawImage(scoreImage, 150, 1, 20);
         var13 = waveNumImages;
         var14 = killCount;
         GameUtil.drawNumber(var0, var13, var14, 200, 1, 20);
      } else if(LanguageListScreen.selectedLanguage == 3) {
         var0.drawImage(scoreImage, 120, 1, 20);
         var13 = waveNumImages;
         var14 = killCount;
         GameUtil.drawNumber(var0, var13, var14, 202, 1, 20);
      } else if(LanguageListScreen.selectedLanguage == 4) {
         var0.drawImage(scoreImage, 125, 1, 20);
         var13 = waveNumImages;
         var14 = killCount;
         GameUtil.drawNumber(var0, var13, var14, 202, 1, 20);
      } else {
         var0.drawImage(scoreImage, 160, 1, 20);
         var13 = waveNumImages;
         var14 = killCount;
         GameUtil.drawNumber(var0, var13, var14, 202, 1, 20);
      }

      if(screenId == 4) {
         var0.fillRect(0, 306, 16, 14);
         var0.drawImage(gameUiImage, -78, 306, 20);
      }

      int var15;
      if(waveActors != null) {
         for(var15 = 0; var15 < waveCount; ++var15) {
            waveActors[var15].setPosition(Camera.cameraX + var15 * 30 + listOffsetX, Camera.cameraY + 320 - 20);
            waveActors[var15].update();
            waveActors[var15].draw(var0);
         }
      }

      if(screenId == 4) {
         var0.drawImage(helpIcon, -10, 40, 0);
         if(SoundManager.musicEnabled) {
            var0.drawImage(soundOpenIcon, soundToggle.getLeft(), soundToggle.getTop(), 0);
         } else {
            var0.drawImage(soundCloseIcon, soundToggle.getLeft(), soundToggle.getTop(), 0);
         }
      }

   }

   /**
    * Replaces all 200 slots and rebuilds the lists: the free list runs 0→199, the active list is
    * empty, and no scene entry is bound to a slot. Each entry's cell mask is computed once here
    * and reused every frame by updateActorStates.
    */
   public static void resetActors() {
      for(int var0 = 0; var0 < actorList.length; ++var0) {
         if(actorList[var0] != null && actorList[var0].sprite != null) {
            actorList[var0].sprite.release();
            actorList[var0].sprite = null;
         }
         actorList[var0] = new Actor();
      }

      if(Debug.traceEnabled) {
         Debug.activeActorCount = 0;
      }

      // 200 matches the array sizes in the static initializer; both must change together.
      for(int var3 = 0; var3 < 200; ++var3) {
         linkNext[var3] = (short)(var3 + 1);
         linkPrev[var3] = (short)(var3 - 1);
         actorList[var3].sceneSlot = -1;
      }

      linkPrev[0] = -1;
      linkNext[199] = -1;
      activeHead = -1;
      freeHead = 0;

      for(int var4 = 0; var4 < GameDataLoader.sceneSize; ++var4) {
         actorSlots[var4] = -1;
         copyActorBox(var4, Actor.clipX);
         actorMasks[var4] = computeVisibleMask(Actor.clipX);
      }

      Camera.useMapBounds = false;
      Camera.useLimitBounds = false;
      Actor.loadCounter = 0;
      redrawRequested = true;
      InputState.reset();
      Camera.updateCamera(false);
   }

   /**
    * Unlinks the slot from the active list and pushes it onto the free list head. Returns null and
    * changes nothing when canRelease refuses; the caller releases the returned actor.
    */
   public static Actor deactivateActor(int var0) {
      int var1 = actorList[var0].tableIndex;
      Debug.assertCondition(var1 < 0 || actorSlots[var1] >= 0, "actor " + var1 + " has not been activated yet.");
      Actor var4;
      if(actorList[var0].checkExpired()) {
         if(var1 >= 0) {
            actorSlots[var1] = -1;
         }

         if(linkPrev[var0] >= 0) {
            linkNext[linkPrev[var0]] = linkNext[var0];
         } else {
            activeHead = linkNext[var0];
         }

         if(linkNext[var0] >= 0) {
            linkPrev[linkNext[var0]] = linkPrev[var0];
         }

         linkPrev[var0] = -1;
         linkNext[var0] = freeHead;
         if(freeHead >= 0) {
            linkPrev[freeHead] = (short)var0;
         }

         freeHead = (short)var0;
         --Debug.activeActorCount;
         if(Debug.traceEnabled) {
            Debug.trace(" -- _active_actors_count " + Debug.activeActorCount);
         }

         var4 = actorList[var0];
      } else {
         var4 = null;
      }

      return var4;
   }

   /**
    * Consumed by the next spawnActor call with a negative index.
    */
   public static void setPendingType(int var0) {
      pendingActorType = GameDataLoader.frameY[actorTypeOf(var0)];
   }

   /**
    * Returns -1 for a negative index.
    */
   public static short actorTypeOf(int var0) {
      return var0 < 0?-1:GameDataLoader.sceneWords[GameDataLoader.sceneOffsets[var0] + 0];
   }

   public static void tickWaveButtons() {
      if(CursorController.getInstance().state == 0) {
         for(int var1 = 0; var1 < waveCount; ++var1) {
            waveActors[var1].setAnimation(35);
         }
      } else if(CursorController.getInstance().state == 1) {
         updateWaveButtons();
      }

   }

   /**
    * addRecord appends, so each call adds another record. A failed write is ignored, and the
    * reload below still runs.
    */
   public static void saveLanguage() {
      try {
         RecordStore var0 = RecordStore.open("Language", true);
         ByteArrayOutputStream var1 = new ByteArrayOutputStream();
         DataOutputStream var2 = new DataOutputStream(var1);
         var2.writeInt(TextResources.language);
         byte[] var3 = var1.toByteArray();
         var0.addRecord(var3, var3.length);
         var0.close();
      } catch (Exception var4) {
         ;
      }

      Localization.getInstance().reload();
      FontAtlas.loadFonts();
      GameDataLoader.loadStrings(0);
      // Languages 2 and 3 have their own score and wave images; all others share the default pair.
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

   /**
    * A scene entry is active when its bit 4 is set or its box meets the view rect. The cell-mask
    * test is a cheap filter before the exact intersects check. Entries that fall out of view are
    * deactivated and released. A failing initialize is printed, and the actor stays active.
    */
   private static void updateActorStates() {
      long var0 = computeVisibleMask(Camera.viewRect);

      for(int var3 = GameDataLoader.sceneSize - 1; var3 >= 0; --var3) {
         boolean var4 = (GameDataLoader.sceneWords[GameDataLoader.sceneOffsets[var3] + 2] & 4) == 4;
         boolean var5 = (actorMasks[var3] & var0) != 0L;
         boolean var6 = Resources2.intersects(Camera.viewRect, copyActorBox(var3, Actor.clipX));
         boolean var7 = var4 || var5 && var6;
         boolean var8 = !var7;
         short var9 = actorSlots[var3];
         if(var7) {
            if(var9 < 0) {
               Actor var13 = spawnActor(var3, false);
               if(var13 != null) {
                  try {
                     var13.reset();
                  } catch (Exception var12) {
                     var12.printStackTrace();
                  }
               }
            }
         } else if(var8 && var9 >= 0) {
            Actor var10 = deactivateActor(var9);
            if(var10 != null) {
               var10.releaseSprite();
            }
         }
      }

      boolean var14 = focusSlot >= 0 && focusIndex >= 0;

      // updateHead holds the next slot before tick runs. An actor that deactivates itself during
      // tick rewrites its own linkNext to point into the free list, so reading linkNext afterwards
      // would walk into free slots.
      for(int var15 = activeHead; var15 >= 0; var15 = updateHead) {
         updateHead = linkNext[var15];
         Actor var17 = actorList[var15];
         // While a focus is set, actors with a target only prepare and do not tick.
         if(var14 && var17.focusTarget >= 0) {
            var17.flush();
         } else {
            var17.flush();
            var17.updateScript();
         }
      }

      // isBusy ends true if any active actor is busy and false otherwise. With no active actors it
      // keeps its previous value.
      for(int var16 = activeHead; var16 >= 0; var16 = updateHead) {
         updateHead = linkNext[var16];
         if(actorList[var16].actionActive) {
            isBusy = true;
            break;
         }

         isBusy = false;
      }

   }

   /**
    * Counts affordable waves, then marks buttons ready by position; this matches the count only
    * while costs rise with the index. In state 1 an unaffordable selection moves to the last ready
    * button. The selected tower slot follows the cursor, shifted left by 8 bits.
    */
   private static void updateWaveButtons() {
      readyWaveCount = 0;

      int var0;
      for(var0 = 0; var0 < waveCount; ++var0) {
         if(Tower.stats[1 + 2 * var0] <= scoreValue) {
            ++readyWaveCount;
         }
      }

      if(CursorController.getInstance().state == 0) {
         for(var0 = 0; var0 < waveCount; ++var0) {
            if(var0 < readyWaveCount) {
               waveActors[var0].setAnimation(36);
            } else {
               waveActors[var0].setAnimation(37);
            }
         }
      } else if(CursorController.getInstance().state == 1) {
         for(var0 = 0; var0 < waveCount; ++var0) {
            if(var0 < readyWaveCount) {
               if(var0 == selectedWave) {
                  waveActors[var0].setAnimation(38);
               } else {
                  waveActors[var0].setAnimation(36);
               }
            } else {
               waveActors[var0].setAnimation(37);
            }
         }

         // selectedWave must be a valid index here.
         if(Tower.stats[1 + 2 * selectedWave] > scoreValue && readyWaveCount > 0) {
            waveActors[readyWaveCount - 1].setAnimation(38);
            selectedWave = readyWaveCount - 1;
         }

         if(selectedWave >= 0) {
            Tower.towers[selectedWave].posX = CursorController.pixelX << 8;
            Tower.towers[selectedWave].posY = CursorController.pixelY << 8;
         }
      }

   }

   @Override
   protected final void onPointerPressed(int var1, int var2) {
      if(currentScreen != null) {
         currentScreen.onPointer(var1, var2, (byte)0);
      }
   }

   /**
    * var3 is 0 for a press and 1 for a release. On the game screen, the help button and the sound
    * toggle consume a press before anything else.
    */
   @Override
   public final void onPointer(int var1, int var2, byte var3) {
      if(var3 == 0 && screenId == 4) {
         if(this.touchButton.contains(var1, var2)) {
            switchScreen(25);
            return;
         }

         if(soundToggle.contains(var1, var2)) {
            SoundManager.musicEnabled = SoundManager.musicEnabled ^ true;
            return;
         }
      }

      // A release while busy clears the key bit that a press sets below.
      if(var3 == 1 && isBusy) {
         InputState.current &= -16385;
      }

      if(var3 == 0) {
         // While busy and unlocked, a press only acts as that key. While locked, presses must hit
         // the regionTable entries in order. Each hit advances lastKeys and moves messageActor to
         // the next region; the last hit unlocks input. A hit press also continues into the
         // handling below.
         if(isBusy) {
            if(!InputState.tutorialActive) {
               InputState.current |= 16384;
               return;
            }

            if(!Resources2.contains(var1, var2, InputState.tutorialPlaces[InputState.tutorialStep])) {
               return;
            }

            if(++InputState.tutorialStep == InputState.tutorialPlaces.length) {
               InputState.tutorialActive = false;
               Actor.waitingForDialog = false;
               InputState.paused = false;
               InputState.reset();
            } else {
               if(messageActor != null) {
                  // '+' binds tighter than '>>', so this is the midpoint (x1 + x2) / 2 of the next
                  // region, 10 pixels above its top.
                  messageActor.setPosition(InputState.tutorialPlaces[InputState.tutorialStep][0] + InputState.tutorialPlaces[InputState.tutorialStep][2] >> 1, InputState.tutorialPlaces[InputState.tutorialStep][1] - 10);
               }

               InputState.paused = true;
            }
         }

         // Built once per level, from listOffsetX at the first press, and cleared by
         // releaseAssets. Each entry is x1, y1, x2, y2, wave index. Example: with listOffsetX 20,
         // wave 0 spans x 0..30 and y 284..316.
         if(touchRects == null) {
            int[] var7 = new int[]{waveCount, 5};
            touchRects = (int[][])Array.newInstance(Integer.TYPE, var7);

            for(int var8 = 0; var8 < waveCount; ++var8) {
               touchRects[var8][0] = listOffsetX + var8 * 30 - 20;
               touchRects[var8][1] = 284;
               touchRects[var8][2] = listOffsetX + (var8 + 1) * 30 - 20;
               touchRects[var8][3] = 316;
               touchRects[var8][4] = var8;
            }
         }

         // The bottom-left 20x20 corner opens the pause screen, yet the rest of this handler still
         // runs for the same press.
         if(var1 >= 0 && var1 <= 20 && var2 >= 300 && var2 <= 320) {
            switchScreen(7);
         }

         if(CursorController.getInstance().state == 0 || CursorController.getInstance().state == 1) {
            // Screen position plus camera, in 32-pixel tiles. Row 0 is ignored.
            int var5 = (Camera.cameraX + var1) / 32;
            int var4 = (Camera.cameraY + var2) / 32;
            if(var4 == 0) {
               return;
            }

            CursorController.tileX = var5;
            CursorController.tileY = var4;
            CursorController.getInstance().syncCursor();

            for(int var8 = 0; var8 < waveCount; ++var8) {
               if(Resources2.contains(var1, var2, touchRects[var8])) {
                  int var6 = touchRects[var8][4];
                  if(readyWaveCount > 0 && var6 < readyWaveCount) {
                     // Tapping the selected wave again leaves selection mode.
                     if(CursorController.getInstance().state == 1 && selectedWave == var6) {
                        CursorController.getInstance().state = 0;
                        return;
                     }

                     selectedWave = var6;
                     CursorController.getInstance().syncCursor();
                     CursorController.getInstance().state = 1;
                     return;
                  }
               }
            }

            if(PathFinder.getInstance().getCell(var5, var4) == 1) {
               CursorController.getInstance().beginMove();
               CursorController.getInstance().syncCursor();
               return;
            }

            if(PathFinder.getInstance().getCell(var5, var4) == 3) {
               CursorController.getInstance().toggleBuildingMark();
               return;
            }

            if(PathFinder.getInstance().getCell(var5, var4) == 4 || PathFinder.getInstance().getCell(var5, var4) == 2) {
               CursorController.getInstance().dirty = true;
               CursorController.getInstance().markToggled = false;
               CursorController.getInstance().syncCursor();
               return;
            }
         }

         if(CursorController.getInstance().state == 1) {
            // Reached only in state 1 when the first block did not return. An empty tile (0)
            // builds at the cursor.
            int var8 = (Camera.cameraX + var1) / 32;
            int var6 = (Camera.cameraY + var2) / 32;
            CursorController.tileX = var8;
            CursorController.tileY = var6;
            if(PathFinder.getInstance().getCell(var8, var6) != 0) {
               if(PathFinder.getInstance().getCell(var8, var6) == 1) {
                  CursorController.getInstance().beginMove();
                  CursorController.getInstance().syncCursor();
                  return;
               }

               if(PathFinder.getInstance().getCell(var8, var6) == 3) {
                  CursorController.getInstance().toggleBuildingMark();
                  return;
               }

               if(PathFinder.getInstance().getCell(var8, var6) == 4) {
                  CursorController.getInstance().dirty = true;
                  CursorController.getInstance().syncCursor();
                  return;
               }

               return;
            }

            CursorController.getInstance();
            CursorController.buyUnit();
         } else {
            if(CursorController.getInstance().state != 2) {
               return;
            }

            // Hit boxes relative to the cursor on screen, as x1, y1, x2, y2: one above the cursor,
            // one below.
            int[] var9 = new int[]{CursorController.pixelX - Camera.cameraX - 18, CursorController.pixelY - Camera.cameraY - 51, CursorController.pixelX - Camera.cameraX + 15, CursorController.pixelY - Camera.cameraY - 10};
            int[] var10 = new int[]{CursorController.pixelX - Camera.cameraX - 18, CursorController.pixelY - Camera.cameraY + 20, CursorController.pixelX - Camera.cameraX + 15, CursorController.pixelY - Camera.cameraY + 60};
            if(Resources2.contains(var1, var2, var9)) {
               // A mirrored or unaffordable target just closes the menu.
               if(CursorController.getInstance().selectedUnit.hidden2 || CursorController.getInstance().selectedUnit.stateVars[3] > scoreValue) {
                  CursorController.getInstance().state = 0;
                  return;
               }

               CursorController.getInstance().selectedUnit.isBlankDialog();
               CursorController.getInstance().selectedUnit.removeFromScene(false);
            } else if(Resources2.contains(var1, var2, var10)) {
               CursorController.getInstance().retreatUnit();
            }
         }

         // Every press that gets here ends in state 0.
         CursorController.getInstance().state = 0;
      }

   }

   @Override
   protected final void onPointerReleased(int var1, int var2) {
      if(currentScreen != null) {
         currentScreen.onPointer(var1, var2, (byte)1);
         // Resetting touchHold ends the drag, so the next drag records a new start point.
         touchHold = 0;
      }
   }

   /**
    * While the pay object reports ready, updates stop but painting continues. Painting needs
    * needRedraw plus either a dirty screen or overlayShown. overlayShown stays true after the
    * first paint, so every later frame repaints until the next switchScreen. Input is sampled only
    * on painted frames.
    */
   @Override
   protected final void paint2(Graphics var1) {
      graphics2 = var1;
      boolean var2;
      if(paused) {
         clearScreen(var1);
         Resources2.drawCenteredText(var1, Localization.getInstance().getString("GAME_PAUSE"), 120, 160, 65, 16119760, 4473924);
      } else if(currentScreen != null) {
         if(payObject != null) {
            if(!payObject.isBusy()) {
               // Counts minute changes (Calendar field 12 is MINUTE) only while the pay object is
               // idle.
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

         if(!var2) {
            currentScreen.update();
         }

         if((screenDirty || overlayShown) && needRedraw) {
            currentScreen.paint(var1);
            overlayShown = true;
            screenDirty = false;
            if(payObject != null) {
               PayObject var5 = payObject;
            }

            InputState.update();
         }

      }
   }

   /**
    * The first drag event records the start x and the camera x. Later events move the camera
    * opposite to the finger's offset, clamped to 0..map width - 240. Example: start at 100 with
    * camera 50, finger at 60 gives camera 90. A drag starting at x 0 records its start again on
    * the next event, since 0 means no drag.
    */
   @Override
   protected final void onPointerDragged(int var1, int var2) {
      if(screenId == 4 && !isBusy) {
         int var3 = var1 - touchHold;
         if(screenId == 4 && touchHold == 0) {
            touchHold = var1;
            pressCounter = var2;
            this.lastTouchX = Camera.cameraX;
         } else if(touchHold != 0) {
            Camera.cameraX = this.lastTouchX - var3;
            if(Camera.cameraX <= 0) {
               Camera.cameraX = 0;
            } else if(Camera.cameraX >= LevelData.getInstance().width * LevelData.tileSize - 240) {
               Camera.cameraX = LevelData.getInstance().width * LevelData.tileSize - 240;
            }

            Camera.updateCamera(true);
         }
      }

   }

   /**
    * While paused, only the key mapping to 16384 resumes; other presses are dropped and not
    * recorded.
    */
   @Override
   protected final void onKeyPressed(int var8) {
      int var3 = InputState.toKeyMask(var8);
      if(paused) {
         if(var3 == 16384) {
            paused = false;
         }
      } else {
         InputState.current |= var3;
         if(Debug.traceEnabled) {
            System.out.print("press -----> ");
         }

      }
   }

   @Override
   protected final void onKeyReleased(int var8) {
      InputState.current &= ~InputState.toKeyMask(var8);
      if(Debug.traceEnabled) {
         System.out.print("release <----- ");
      }

   }

   /**
    * Draw order: map, sorted actors, cursor, shadows, animations, missiles, HUD, floating text,
    * tips, overlays, input hint.
    */
   @Override
   public final void paint(Graphics var1) {
      if(screenId == 4) {
         clearScreen(var1);
         GameContext.getInstance().renderScene(var1, Camera.cameraX, Camera.cameraY);
         updateActors(var1);
         CursorController.getInstance().render(var1);

         for(int var2 = activeHead; var2 != -1; var2 = linkNext[var2]) {
            Actor var3 = actorList[var2];
            if((GameDataLoader.frameY[var3.classId] == 10 || GameDataLoader.frameY[var3.classId] == 60) && var3.visibleFlag && var3.taskState != 11) {
               var3.onRender(var1);
            }
         }

         Sprite.drawAll(var1);
         Projectile.renderAll(var1);
         paintHud(var1);
         CoinEffect.draw(var1);
         MenuManager.paint(var1);

         for(int var4 = activeHead; var4 >= 0; var4 = linkNext[var4]) {
            Actor var5 = actorList[var4];
            if(var5.actionActive) {
               // The first finished actor is finished and the loop stops, so later actors get no
               // overlay that frame.
               if(var5.updateDialog()) {
                  var5.clearDialog();
                  break;
               }

               var5.drawDialog(var1);
            }
         }

         Resources2.drawInputHint(var1, InputState.tutorialStep);
      } else if(screenId == 7) {
         PauseMenu.getInstance().paint(var1);
      }

   }

   /**
    * Stops the frame loop with paused set, so run() returns without closing the app.
    */
   @Override
   protected final void onShow() {
      SoundManager.resetAll();
      paused = true;
      if(this.thread != null) {
         running = false;
         this.thread = null;
      }

   }

   /**
    * Restarts the loop. Music resumes only on screen 2, the main menu.
    */
   @Override
   protected final void onHide() {
      running = true;
      paused = false;
      if(this.thread == null) {
         this.thread = new Thread(this);
         this.thread.start();
      }

      InputState.reset();
      if(screenId == 2) {
         SoundManager.playMusic();
      }

   }

   /**
    * The pause key 4096 is ignored while busy. Order: cursor input, actor activation and ticks,
    * map scroll, wave buttons, missiles, text.
    */
   @Override
   public final void update() {
      if(screenId == 4) {
         if(InputState.isPressed(4096) && !isBusy) {
            switchScreen(7);
            return;
         }

         CursorController.getInstance().update();
         CursorController.getInstance().updateCamera();
         updateActorStates();
         Camera.updateCamera(true);
         updateWaveButtons();
         Projectile.updateAll();
         CoinEffect.update();
      } else if(screenId == 7) {
         PauseMenu.getInstance().update();
         return;
      }

   }

   /**
    * The game screen keeps its state across switches; only the pause menu is unloaded.
    */
   @Override
   public final void unload() {
      if(screenId == 4) {
         return;
      }

      if(screenId == 7) {
         PauseMenu.getInstance().unload();
      }

   }

   @Override
   public final void show() {
      if(screenId == 4) {
         return;
      }

      if(screenId == 7) {
         PauseMenu.getInstance().show();
      }

   }

   /**
    * About 70 ms per frame. The deadline is taken before repaint and the thread yields until it
    * passes, so a slow repaint shortens the wait.
    */
   @Override
   public final void run() {
label31:
      while(running) {
         long var1 = System.currentTimeMillis() + 70L;
         super.repaint();

         while(true) {
            if(!(var1 > System.currentTimeMillis())) {
               continue label31;
            }

            Thread.yield();
         }
      }

      // onShow clears running and sets paused, so the loop ends without closing the app. Only
      // clearing running while paused stays false exits the application.
      if(!running && !paused) {
         app.game2.GameMain.instance.destroy();
      }

   }

   static {
      paused = false;
      pendingActorType = -1;
      payObject = null;
      // These sizes must match the 200 in resetActors and maxActors.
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
