/*
 * Builds a half-resolution grid from the level's cell array and traces one route of grid cells
 * from the start marker (2) to the end marker (3), which callers then query step by step. A single
 * shared instance is created lazily from the game context's level. init must run before the path
 * or grid is read, since it fills the grid, finds both markers and computes the path. The grid can
 * be saved to and restored from data streams, and release drops the instance so the next lookup
 * binds to the current level.
 */
package app.path;

import app.game2.GameUtil;
import app.game2.Palette;
import app.level.GameContext;
import app.level.LevelData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PathFinder implements Palette {

  /**
   * Stays set until release clears it.
   */
  private static PathFinder instance;

  private int startX, startY;

  private int endX, endY;

  /**
   * Number of nodes in path, counting both the start and the end.
   */
  private int pathLength;

  // Path nodes stored as consecutive x, y pairs
  private int[] path;

  /**
   * Last step taken: 0 up, 1 down, 2 left, 3 right; -1 before the first step, so no direction is
   * excluded.
   */
  private int lastMove;

  /**
   * Indexed [y][x] at half the level's resolution.
   */
  private int[][] grid;

  public int gridWidth, gridHeight;

  public LevelData level;

  private boolean isGoal(int x, int y) {
    return x == endX && y == endY;
  }

  private PathFinder(LevelData level) {
    this.level = level;
  }

  public static PathFinder getInstance() {
    if (instance == null) {
      instance = new PathFinder(GameContext.getInstance().level);
    }
    return instance;
  }

  // Follows open cells (0) from the start until the end cell (3), never stepping straight back
  private void computePath() {

    // Leaves room for every grid cell once, at two ints per node.
    path = new int[level.width / 2 * (level.height / 2) * 2];

    path[0] = startX;
    path[1] = startY;

    boolean isGoal = false;

    for (int i = 0; !isGoal; i++) {

      int nodeX = path[i * 2], nodeY = path[i * 2 + 1];

      // Directions are tried in the order up, down, left, right, and the first open neighbour that
      // does not undo lastMove is taken, so the walk follows a corridor rather than searching.
      // Grid (x, y) reads level cell (2x, 2y): with a level width of 20, (3, 2) reads index 86.
      if (nodeY > 0 && lastMove != 1 && (level.cells[(nodeY - 1) * 2 * level.width + (nodeX * 2)] == 0
          || level.cells[(nodeY - 1) * 2 * level.width + (nodeX * 2)] == 3)) {
        path[(i + 1) * 2] = nodeX;
        path[(i + 1) * 2 + 1] = nodeY - 1;
        lastMove = 0;
        isGoal = isGoal(nodeX, nodeY - 1);
      } else if (nodeY < level.height / 2 - 1 && lastMove != 0
          && (level.cells[(nodeY + 1) * 2 * level.width + (nodeX * 2)] == 0
              || level.cells[(nodeY + 1) * 2 * level.width + (nodeX * 2)] == 3)) {
        path[(i + 1) * 2] = nodeX;
        path[(i + 1) * 2 + 1] = nodeY + 1;
        lastMove = 1;
        isGoal = isGoal(nodeX, nodeY + 1);
      } else if (nodeX > 0 && lastMove != 3 && (level.cells[nodeY * 2 * level.width + ((nodeX - 1) * 2)] == 0
          || level.cells[nodeY * 2 * level.width + ((nodeX - 1) * 2)] == 3)) {
        path[(i + 1) * 2] = nodeX - 1;
        path[(i + 1) * 2 + 1] = nodeY;
        lastMove = 2;
        isGoal = isGoal(nodeX - 1, nodeY);
      } else if (nodeX < level.width / 2 - 1 && lastMove != 2
          && (level.cells[nodeY * 2 * level.width + ((nodeX + 1) * 2)] == 0
              || level.cells[nodeY * 2 * level.width + ((nodeX + 1) * 2)] == 3)) {
        path[(i + 1) * 2] = nodeX + 1;
        path[(i + 1) * 2 + 1] = nodeY;
        lastMove = 3;
        isGoal = isGoal(nodeX + 1, nodeY);
      }

      if (isGoal) {
        // i + 1 is the goal's node index, so the count is one more than that.
        pathLength = i + 2;
        break;
      }

    }
  }

  public final int getStartX() {
    return startX;
  }

  /**
   * Returns 2 for right, 0 for left, 1 for up and 3 for down toward the next node, which is a
   * different coding from lastMove, or -1 at the final node.
   */
  public final int getDirection(int step) {

    if (step == pathLength - 1) {
      return -1;
    }

    int currNodeX = path[step * 2], currNodeY = path[step * 2 + 1], nextNodeX = path[(step + 1) * 2],
        nextNodeY = path[(step + 1) * 2 + 1];

    return (nextNodeX > currNodeX) ? 2 : (nextNodeX < currNodeX) ? 0 : (nextNodeY < currNodeY) ? 1 : 3;
  }

  public final int getCell(int gridX, int gridY) {

    return grid[gridY][gridX];
  }

  public final void setCell(int gridX, int gridY, int value) {

    // Writes outside the grid are ignored, whereas getCell indexes directly.
    if (gridX >= level.width / 2 || gridY >= level.height / 2 || gridX < 0 || gridY < 0) {
      return;
    }

    grid[gridY][gridX] = value;
  }

  public final void readGrid(DataInputStream dis) throws IOException {
    grid = GameUtil.readIntMatrix(dis);
  }

  public final void writeGrid(DataOutputStream dos) throws IOException {
    GameUtil.writeIntMatrix(grid, dos);
  }

  public final int getStartY() {
    return startY;
  }

  /**
   * Tests the tile of the node after pathNode. A grid cell spans 2 * tileSize pixels, inset by 13
   * on each side, 22 at the top and 4 at the bottom.
   */
  public final boolean containsPoint(int pathNode, int pointX, int pointY) {

    int tileX = path[(pathNode + 1) * 2], tileY = path[(pathNode + 1) * 2 + 1];

    return pointX >= tileX * 2 * LevelData.tileSize + 13 && pointX <= (tileX + 1) * 2 * LevelData.tileSize - 13
        && pointY >= tileY * 2 * LevelData.tileSize + 22 && pointY <= (tileY + 1) * 2 * LevelData.tileSize - 4;
  }

  public final void release() {
    grid = null;
    level = null;
    instance = null;
  }

  public final void init() {

    // Reset so that a repeated init starts the walk with no excluded direction.
    lastMove = -1;

    gridWidth = level.width / 2;
    gridHeight = level.height / 2;

    grid = new int[gridHeight][gridWidth];

    for (int y = 0; y < gridHeight; y++) {
      for (int x = 0; x < gridWidth; x++) {
        // Start, end, open and value-4 cells become 2, value 1 becomes 4, and anything else
        // becomes 0.
        if (level.cells[y * 2 * level.width + (x * 2)] == 2 || level.cells[y * 2 * level.width + (x * 2)] == 3
            || level.cells[y * 2 * level.width + (x * 2)] == 0) {
          grid[y][x] = 2;
        } else if (level.cells[y * 2 * level.width + (x * 2)] == 4) {
          grid[y][x] = 2;
        } else if (level.cells[y * 2 * level.width + (x * 2)] == 1) {
          grid[y][x] = 4;
        } else {
          grid[y][x] = 0;
        }
      }
    }

    for (int row = 0; row < gridHeight; row++) {
      for (int column = 0; column < gridWidth; column++) {
        // If a marker appears more than once, the last one in row-major order wins.
        if (level.cells[row * 2 * level.width + column * 2] == 2) {
          startX = column;
          startY = row;
          System.out.println("startX=" + startX + ", startY=" + startY);
        } else if (level.cells[row * 2 * level.width + column * 2] == 3) {
          endX = column;
          endY = row;
          System.out.println("endX=" + endX + ", endY=" + endY);
        }
      }
    }

    // Relies on the start and end found by the scan above.
    computePath();

  }
}
