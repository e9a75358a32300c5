/*
 * Drives the map cursor: update reads InputState each frame and moves tileX/tileY, syncCursor
 * turns the tile into a centre pixel and a cursor animation from the PathFinder cell code, and
 * render draws the cursor, the open menu's two coin numbers, the mark on selectedBuilding and the
 * range of a centered tower under the cursor. The cell codes used are 0 free for buying, 1 holding
 * a tower, 3 lying under a building's blockedTiles, and 2 and 4 which allow no action. init must
 * run after getInstance and before update or syncCursor, since both use unitSprite.
 */
package app.game2;

import app.display.Graphics;
import app.combat.Actor;
import app.combat.CoinEffect;
import app.combat.Enemy;
import app.combat.Tower;
import app.input.InputState;
import app.path.PathFinder;
import app.resource.GameDataLoader;
import app.level.LevelData;
import app.anim.Sprite;

/**
 * Singleton held in instance; reset clears it so the next getInstance builds a fresh controller,
 * while the static cursor coordinates keep their values.
 */
public final class CursorController implements Palette {
  private static CursorController instance = null;

  /**
   * Cursor tile; update bounds tileX to 0..LevelData width/2-1 and tileY to 0..height/2-1, so a
   * level width of 30 gives tileX 0..14.
   */
  public static int tileX;
  public static int tileY;
  /**
   * Pixel centre of the cursor tile, (tile*2+1)*16, set by syncCursor: tileX 3 gives pixelX 112.
   */
  public static int pixelX;
  public static int pixelY;

  /**
   * 0 browses the map, 1 cycles the unit choice and acts on the tile, 2 has the menu for
   * selectedUnit open; syncCursor leaves the animation alone while it is 2.
   */
  public int state;
  /**
   * 0 uses menu animations 4/6/8 and draws the coin numbers above and below the cursor; 1 uses
   * 11/13/15 and draws them left and right.
   */
  public byte actionMode = 0;
  /**
   * Set by syncCursor from the cell code: tileOpen only for cell 0, tileHazard only for cell 1;
   * codes outside 0 to 4 leave both unchanged.
   */
  public boolean tileOpen;
  public boolean tileHazard;
  public boolean markToggled;
  public boolean dirty;

  /**
   * Camera request bits, merged with defaultFlags and usually cleared by updateCamera.
   */
  private int flags;
  /**
   * Kept between updateCamera calls, so when bit 28 alone is set the previous vertical target is
   * reused.
   */
  private int targetY;
  /**
   * Low byte 8 and second byte 0x08 are the values that give zero offset from pixelX/pixelY in
   * updateCamera.
   */
  private int defaultFlags = 2056; // 0x808

  private Sprite unitSprite;
  private Sprite cursorSprite;

  /**
   * Must be non-null while state is 2, since update and render dereference it there.
   */
  public Tower selectedUnit;
  /**
   * Building whose position render marks with cursorSprite while markToggled is set.
   */
  public Enemy selectedBuilding;

  public static CursorController getInstance() {
    if (instance == null) {
      instance = new CursorController();
    }
    return instance;
  }

  /**
   * Refreshes selectedUnit for menu layout 0 without opening the menu or touching the sprite.
   */
  public final void selectUnit() {
    actionMode = 0;
    selectedUnit = findSelectedUnit();
  }

  /**
   * Buys unit selectedIndex at the cursor: Tower.stats holds pairs of the value passed to
   * Actor.spawn and the cost, so index 2 uses stats[4] and stats[5]. With gold 100 and cost 60,
   * gold drops to 40; with too little gold nothing happens. Spawn coordinates are the tile centre
   * in 8-bit fixed point, and the cell is set to 1 so the tile now counts as holding a tower.
   */
  public static void buyUnit() {
    int cost = Tower.stats[GameCanvas.selectedIndex * 2 + 1];
    if (GameCanvas.gold >= cost) {
      GameCanvas.gold -= cost;
      Tower tower = (Tower)
          Actor.spawn(
              Tower.stats[GameCanvas.selectedIndex * 2],
              (tileX * 2 + 1) * 16 << 8,
              (tileY * 2 + 1) * 16 << 8);
      tower.onSelect(2, true);
      // stateVars[8] keeps the price paid; retreatUnit refunds half of it and render shows that
      // half.
      tower.stateVars[8] = cost;
      tower.stateVars[7] = 0;
      PathFinder pathFinder = PathFinder.getInstance();
      getInstance();
      int cellX = tileX;
      getInstance();
      pathFinder.setCell(cellX, tileY, 1);
    }
  }

  public final void beginMove() {
    actionMode = 0;
    selectedUnit = findSelectedUnit();
    state = 2;
    // Assumes a non-inactive Tower stands on the cursor tile, because selectedUnit is dereferenced
    // unchecked. Animation 8 is for fullyUpgraded, 6 when stateVars[3] exceeds gold, and 4 otherwise.
    if (selectedUnit.fullyUpgraded) {
      unitSprite.setAnimation(8);
    } else if (selectedUnit.stateVars[3] > GameCanvas.gold) {
      unitSprite.setAnimation(6);
    } else {
      unitSprite.setAnimation(4);
    }

    // Flag 8 is cleared again on every path in update and retreatUnit that closes the menu.
    unitSprite.setFlag(8);
  }

  /**
   * Same as beginMove but for layout 1, with animations 15, 13 and 11 in place of 8, 6 and 4.
   */
  public final void beginAttack() {
    actionMode = 1;
    selectedUnit = findSelectedUnit();
    state = 2;
    if (selectedUnit.fullyUpgraded) {
      unitSprite.setAnimation(15);
    } else if (selectedUnit.stateVars[3] > GameCanvas.gold) {
      unitSprite.setAnimation(13);
    } else {
      unitSprite.setAnimation(11);
    }

    unitSprite.setFlag(8);
  }

  /**
   * Walks the actor list from firstActorIndex through nextActorIndex until -1. It returns the
   * first non-inactive Tower on the cursor tile, or null.
   */
  private static Tower findSelectedUnit() {
    for (int index = GameCanvas.firstActorIndex;
        index != -1;
        index = GameCanvas.nextActorIndex[index]) {
      Actor actor = GameCanvas.actors[index];
      if (actor instanceof Tower && !((Tower) actor).inactive) {
        Tower tower = (Tower) actor;
        if (tower.tileX == tileX
            && tower.tileY == tileY) {
          return tower;
        }
      }
    }

    return null;
  }

  /**
   * Returns the first Enemy whose blockedTiles lists the cursor tile, read as x,y pairs ending at
   * an x of -1 or the array end: {4,2,5,2,-1,0} covers (4,2) and (5,2).
   */
  private static Enemy findBuildingAtCursor() {
    for (int index = GameCanvas.firstActorIndex;
        index != -1;
        index = GameCanvas.nextActorIndex[index]) {
      Actor actor = GameCanvas.actors[index];
      if (actor instanceof Enemy) {
        Enemy building = (Enemy) actor;
        if (building.blockedTiles != null) {
          for (int tile = 0; tile < building.blockedTiles.length / 2 && building.blockedTiles[tile * 2] != -1; tile++) {
            if (building.blockedTiles[tile * 2] == tileX
                && building.blockedTiles[tile * 2 + 1] == tileY) {
              return building;
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Draws nothing before init has created unitSprite or after reset.
   */
  public final void render(Graphics g) {
    if (unitSprite == null) {
      return;
    }

    unitSprite.setSource(GameDataLoader.animations[2]);
    unitSprite.update();
    // A dirty animation 1 is drawn until it has played to its end. Any other animation clears
    // dirty at once.
    if (dirty) {
      if (unitSprite.currentAnim == 1) {
        unitSprite.draw(g);
        if (unitSprite.hasFlag(4)) {
          dirty = false;
        }
      } else {
        dirty = false;
      }
    }

    // The numbers are stateVars[3], skipped once fullyUpgraded, and the refund stateVars[8]/2, in
    // screen coordinates: layout 0 puts them 35 px above and 51 px below the cursor, layout 1 32
    // px left and 40 px right.
    if (state == 2) {
      unitSprite.draw(g);
      int textX;
      int textY;
      if (actionMode == 0) {
        textX = pixelX - Camera.cameraX + 2;
        if (!selectedUnit.fullyUpgraded) {
          textY = pixelY - Camera.cameraY - 35;
          GameUtil.drawNumber(g, CoinEffect.frames, selectedUnit.stateVars[3], textX, textY, 0);
        }

        textY = pixelY - Camera.cameraY + 51;
        GameUtil.drawNumber(g, CoinEffect.frames, selectedUnit.stateVars[8] / 2, textX, textY, 0);
      } else {
        textY = pixelY - Camera.cameraY + 7;
        if (!selectedUnit.fullyUpgraded) {
          textX = pixelX - Camera.cameraX - 32;
          GameUtil.drawNumber(g, CoinEffect.frames, selectedUnit.stateVars[3], textX, textY, 0);
        }

        textX = pixelX - Camera.cameraX + 40;
        GameUtil.drawNumber(g, CoinEffect.frames, selectedUnit.stateVars[8] / 2, textX, textY, 0);
      }
    }

    if (markToggled) {
      // posX/posY are fixed point, so >>8 gives pixels: 28672 becomes 112.
      cursorSprite.setPosition(selectedBuilding.posX >> 8, selectedBuilding.posY >> 8);
      cursorSprite.update();
      cursorSprite.draw(g);
    }

    // Looks up the tower under the cursor again each frame, whatever the state, and draws its
    // range only when its centered flag is set.
    Tower hovered = findSelectedUnit();
    if (hovered != null && hovered.centered) {
      hovered.drawRange(g);
    }
  }

  /**
   * A later getInstance returns a new controller that needs init before use.
   */
  public final void reset() {
    unitSprite = null;
    cursorSprite = null;
    instance = null;
  }

  /**
   * Sprites are built before syncCursor, which positions unitSprite. The cursor starts 7 tiles
   * from PathFinder's start column toward the grid's middle on row 5: start 2 in a grid 20 wide
   * gives tileX 9, start 17 gives 10.
   */
  public final void init() {
    if (unitSprite == null) {
      unitSprite = new Sprite(GameDataLoader.animations[2]);
    }

    if (cursorSprite == null) {
      cursorSprite = new Sprite(GameDataLoader.animations[2]);
      cursorSprite.setAnimation(3);
    }

    if (PathFinder.getInstance().getStartX() <= PathFinder.getInstance().gridWidth / 2) {
      tileX = PathFinder.getInstance().getStartX() + 7;
      tileY = 5;
    } else {
      tileX = PathFinder.getInstance().getStartX() - 7;
      tileY = 5;
    }

    syncCursor();
    Camera.updateCamera(false);
    GameCanvas.selectedIndex = 0;
    state = 0;
    markToggled = false;
    selectedBuilding = null;
  }

  /**
   * Does nothing while GameCanvas.paused. In state 0 all four direction codes are tested, so two
   * can move the cursor in one update; state 1 takes only the first of 4, 8, 1, 2.
   */
  public final void update() {
    if (!GameCanvas.paused) {
      if (state == 0) {
        if (InputState.isPressed(4) && tileX > 0) {
          --tileX;
          syncCursor();
        }

        if (InputState.isPressed(8)
            && tileX < LevelData.getInstance().width / 2 - 1) {
          ++tileX;
          syncCursor();
        }

        if (InputState.isPressed(1) && tileY > 0) {
          --tileY;
          syncCursor();
        }

        if (InputState.isPressed(2) && tileY < LevelData.getInstance().height / 2 - 1) {
          ++tileY;
          syncCursor();
        }

        // On a tower cell this opens the menu like beginMove but keeps the current actionMode; a
        // building cell toggles the mark as toggleBuildingMark does; cells 0, 2 and 4 switch to
        // state 1; other codes do nothing.
        if (InputState.isPressed(16384)) {
          if (PathFinder.getInstance().getCell(tileX, tileY) == 1) {
            selectedUnit = findSelectedUnit();
            state = 2;
            if (selectedUnit.fullyUpgraded) {
              unitSprite.setAnimation(8);
            } else if (selectedUnit.stateVars[3] > GameCanvas.gold) {
              unitSprite.setAnimation(6);
            } else {
              unitSprite.setAnimation(4);
            }
            unitSprite.setFlag(8);
          } else if (PathFinder.getInstance().getCell(tileX, tileY) != 0
              && PathFinder.getInstance().getCell(tileX, tileY) != 4
              && PathFinder.getInstance().getCell(tileX, tileY) != 2) {
            if (PathFinder.getInstance().getCell(tileX, tileY) == 3) {
              if (selectedBuilding != null && findBuildingAtCursor() == selectedBuilding) {
                markToggled = !markToggled;
              } else {
                selectedBuilding = findBuildingAtCursor();
                markToggled = true;
              }
            }
          } else {
            state = 1;
            GameCanvas.refresh();
          }
        }

        // 96 is 32|64, the two codes that cycle selectedIndex in state 1.
        if (InputState.isPressed(96)) {
          state = 1;
          GameCanvas.refresh();
          syncCursor();
        }

      } else if (state == 1) {
        // Cycles selectedIndex with wrap-around: with unitCount 3, code 32 from index 0 gives 2
        // and code 64 from 2 gives 0; unitCount 0 leaves it unchanged.
        if (InputState.isPressed(32)) {
          if (GameCanvas.unitCount > 0) {
            --GameCanvas.selectedIndex;
            if (GameCanvas.selectedIndex < 0) {
              GameCanvas.selectedIndex = GameCanvas.unitCount - 1;
            }
            syncCursor();
          }
        } else if (InputState.isPressed(64)) {
          if (GameCanvas.unitCount > 0) {
            ++GameCanvas.selectedIndex;
            if (GameCanvas.selectedIndex >= GameCanvas.unitCount) {
              GameCanvas.selectedIndex = 0;
            }
          }
          syncCursor();
        }

        if (InputState.isPressed(4)) {
          if (tileX > 0) {
            --tileX;
            syncCursor();
          }
        } else if (InputState.isPressed(8)) {
          if (tileX < LevelData.getInstance().width / 2 - 1) {
            ++tileX;
            syncCursor();
          }
        } else if (InputState.isPressed(1)) {
          if (tileY > 0) {
            --tileY;
            syncCursor();
          }
        } else if (InputState.isPressed(2)) {
          if (tileY < LevelData.getInstance().height / 2 - 1) {
            ++tileY;
            syncCursor();
          }
        }

        if (InputState.isPressed(8192)) {
          state = 0;
          GameCanvas.refresh();
        }

        // Acts by cell: 1 opens the menu, 0 buys, 3 toggles the building mark, others do nothing;
        // InputState.reset runs in every case.
        if (InputState.isPressed(16384)) {
          if (PathFinder.getInstance().getCell(tileX, tileY) == 1) {
            beginMove();
          } else if (PathFinder.getInstance().getCell(tileX, tileY) == 0) {
            buyUnit();
          } else if (PathFinder.getInstance().getCell(tileX, tileY) == 3) {
            toggleBuildingMark();
          }
          InputState.reset();
        }

      } else if (state == 2) {
        // While the menu shows unaffordable animation 6 or 13, it switches once gold reaches
        // stateVars[3]. row equals tileY, since pixelY/32 drops the half tile: tileY 4 gives
        // pixelY 144 and row 4. Rows 3 through half the view height in tiles minus 4 get 4, others
        // 11; viewHeight 320 and tileSize 16 give rows 3 to 6.
        int row;
        if ((unitSprite.currentAnim == 6 || unitSprite.currentAnim == 13)
            && selectedUnit.stateVars[3] <= GameCanvas.gold) {
          int cursorX = pixelX;
          row = pixelY / 32;
          if (row >= 3 && row <= (LevelData.getInstance().viewHeight / LevelData.tileSize >> 1) - 4) {
            unitSprite.setAnimation(4);
          } else {
            unitSprite.setAnimation(11);
          }
        }

        if (InputState.isPressed(1)) {
          // When fullyUpgraded is set or the tower is unaffordable, the menu only closes.
          if (selectedUnit.fullyUpgraded
              || selectedUnit.stateVars[3] > GameCanvas.gold) {
            state = 1;
            unitSprite.setAnimation(0);
            unitSprite.clearFlag(8);
            return;
          }

          selectedUnit.upgrade();
          selectedUnit.removeFromScene(false);
          state = 1;
          unitSprite.setAnimation(0);
          unitSprite.clearFlag(8);
        } else if (InputState.isPressed(2)) {
          retreatUnit();
        } else if (InputState.isPressed(12) || InputState.isPressed(8192)) {
          state = 1;
          unitSprite.setAnimation(0);
          unitSprite.clearFlag(8);
        }

      }
    }
  }

  /**
   * Refunds half the stored price by integer division (price 75 returns 37), passes the tower
   * onSelect(3, true), sets the cell back to 0 so buyUnit can use it, and closes the menu;
   * selectedUnit still refers to the sold tower.
   */
  public final void retreatUnit() {
    GameCanvas.gold += selectedUnit.stateVars[8] / 2;
    selectedUnit.onSelect(3, true);
    PathFinder pathFinder = PathFinder.getInstance();
    getInstance();
    int cellX = tileX;
    getInstance();
    pathFinder.setCell(cellX, tileY, 0);
    state = 1;
    unitSprite.setAnimation(0);
    unitSprite.clearFlag(8);
    GameCanvas.soundManager.playSound(Sounds.sell);
  }

  /**
   * Choosing the same building again flips the mark; any other tile replaces selectedBuilding with
   * findBuildingAtCursor's result and turns the mark on.
   */
  public final void toggleBuildingMark() {
    if (selectedBuilding != null && findBuildingAtCursor() == selectedBuilding) {
      markToggled = !markToggled;
    } else {
      selectedBuilding = findBuildingAtCursor();
      markToggled = true;
    }
  }

  /**
   * Moves unitSprite to the tile centre and, unless the menu is open, picks the animation from the
   * cell: 0 and 1 get 0, 3 gets 2, 2 and 4 get 1. It also puts Tower.towers[selectedIndex] at the
   * cursor in fixed point, pixelX 112 becoming 28672.
   */
  public final void syncCursor() {
    pixelX = (tileX * 2 + 1) * 16;
    pixelY = (tileY * 2 + 1) * 16;
    unitSprite.setPosition(pixelX, pixelY);
    if (state != 2) {
      int cell = PathFinder.getInstance().getCell(tileX, tileY);
      if (cell == 0) {
        unitSprite.setAnimation(0);
        tileHazard = false;
        tileOpen = true;
      } else if (cell == 1) {
        unitSprite.setAnimation(0);
        tileHazard = true;
        tileOpen = false;
      } else if (cell != 2 && cell != 4) {
        if (cell == 3) {
          unitSprite.setAnimation(2);
          tileHazard = false;
          tileOpen = false;
        }
      } else {
        unitSprite.setAnimation(1);
        tileHazard = false;
        tileOpen = false;
      }

      if (GameCanvas.selectedIndex >= 0) {
        Tower.towers[GameCanvas.selectedIndex].posX = pixelX << 8;
        Tower.towers[GameCanvas.selectedIndex].posY = pixelY << 8;
      }
    }
  }

  /**
   * Turns flags into a view position around the cursor; bits 16 to 23 are dropped by the merge.
   * The low byte moves the target 20 px per step from 8 vertically, the second byte 30 px per step
   * horizontally: flags 0x0A0A gives pixelX-60 and pixelY-40, flags 0 gives the cursor pixel
   * itself.
   */
  public final void updateCamera() {
    // Keep the top byte of flags; each unset lower byte is taken from defaultFlags
    int merged = ~0xffffff & flags
        | ((flags & 255) != 0 ? flags : defaultFlags) & 255
        | ((flags & '\uff00') != 0 ? flags : defaultFlags) & '\uff00';
    // Bit 28 or 29 skips the vertical update, keeping the stored targetY.
    if ((merged & 268435456) == 0 && (merged & 536870912) == 0) {
      targetY = pixelY - (((merged & 255) - 8) * 20);
    }

    int offset = (((merged & '\uff00') - 2048) >> 8) * 30;
    int shift = (flags & '\uff00') == 0 ? -offset : offset;

    int targetX = pixelX - shift;
    // Bit 30 or 29 keeps the current Camera view on both axes.
    if ((merged & 1073741824) != 0 || (merged & 536870912) != 0) {
      targetX = Camera.viewX;
      targetY = Camera.viewY;
    }

    Camera.setViewPosition(targetX, targetY);
    // flags clears only when none of bits 25 to 30 is set, so a request with any of them stays in
    // force on later calls.
    if ((merged & 33554432) == 0 && (merged & 67108864) == 0 && (merged & 134217728) == 0 && (merged & 268435456) == 0 && (merged & 1073741824) == 0 && (merged & 536870912) == 0) {
      flags = 0;
    }
  }
}
