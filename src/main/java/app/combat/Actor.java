/*
 * Drives one map character: it loads its fields from a shared key-data table row, picks and runs
 * byte-coded scripts, and shows paged dialog text over a menu box. Position is kept in 8.8 fixed
 * point, and the pixel value is posX >> 8. The rendering and sprite code reads it that way. Each
 * tick, updateScript picks a script whose conditions hold and runs instructions until one yields.
 * A dialog instruction then hands control to the target's updateDialog and drawDialog until
 * clearDialog releases the caller. Static fields act as gates that every actor shares:
 * timerActive, waitingForDialog, scriptHalt, actionLocked and the text page bounds.
 */
package app.combat;

import app.display.Graphics;
import app.game2.Camera;
import app.game2.Debug;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.game2.Palette;
import app.game2.ScriptRunner;
import app.input.InputState;
import app.resource.GameDataLoader;
import app.sound.SoundManager;
import app.ui.menu.MenuManager;
import app.ui.menu.ToastHelper;
import app.anim.Sprite;

/**
 * 地图上的角色对象：执行脚本指令并显示对话
 */
public class Actor implements Palette {
    /**
     * Set by opcode 26; while true, updateScript runs no script instructions for any actor.
     */
    public static boolean timerActive;
    /**
     * Pan step length in 8.8 fixed point; setTask(119) uses 1280 (5 pixels) when it is zero or
     * negative.
     */
    public static int viewDistance;
    public static int viewDx;
    public static int viewDy;
    /**
     * Pan destination in 8.8 fixed point; setTask(119) aims the pan from the focus point toward
     * this.
     */
    public static int targetX;
    public static int targetY;
    public static int focusX;
    public static int focusY;
    /**
     * Number of pan steps that setTask(119) computes: pixel distance divided by the pixel step
     * length.
     */
    public static int zoomStep;
    public static int queuedOp;
    /**
     * Set by opcode 27; like timerActive, it stops script execution for every actor while true.
     */
    public static boolean waitingForDialog;
    public static int fontSize, fontSpacing;
    public static int textCursor;
    /**
     * Start and end character indices of the page being drawn. They are static, so only one dialog
     * can page text at a time.
     */
    private static int textStart;
    private static int textEnd;
    /**
     * Colour at the start of the current page. When a page advances, it becomes the colour left by
     * the previous page, so a colour mark carries over a page break.
     */
    private static int textColor;
    private static int textCurrentColor;
    /**
     * While true, setTargetAction ignores further action marks; updateDialog clears it when the
     * player advances a page.
     */
    public static boolean actionLocked;
    /**
     * Option chosen elsewhere; script condition 3 matches it and then sets it back to -1 so that
     * it is used only once.
     */
    public static int selectedOption;
    public static int loadCounter;
    public static int dialogIndex;
    /*坐标A*/
    public static short[] clipX = new short[4];
    /*坐标B*/
    public static short[] clipY = new short[4];
    /**
     * Once opcode 16 with selector 0 sets this, no actor starts script instructions on later
     * ticks.
     */
    public static boolean scriptHalt = false;
    /*
     * 基础出现在 " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.!?'"中的位置
     */
    static final int digitBase = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.!?'".indexOf('0');
    /**
     * Indices in the character string: lowerBase is 1, upperBase is 27 and digitBase is 53, and
     * charsetLength is 68 characters.
     */
    static final int upperBase = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.!?'".indexOf('A');
    static final int lowerBase = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.!?'".indexOf('a');
    static final int charsetLength = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.!?'".length();
    public static int defaultSpeed = 6;
    static short[] dataBuffer = new short[100];
    public int focusTarget;
    public int tileX;

    public int tileY;
    /*
     * 是否有正在执行的脚本
     */
    public boolean hasPendingScript;
    public boolean frozen;
    /*
     * 上一个任务
     */
    public int previousTask;
    public int idleTicks;
    /**
     * Count of instructions executed so far, compared with scriptLength, which is read from the
     * first byte of the script.
     */
    public int scriptPc;
    /**
     * Byte offset into scriptBytes; each opcode byte and each operand read advances it.
     */
    public int scriptOffset;
    public int scriptLength;
    public byte[] scriptBytes;
    /**
     * Parallel by entry with scriptSets: scriptTable[i] holds the conditions and scriptSets[i]
     * holds the instructions that run when they pass.
     */
    public byte[][] scriptTable;
    /**
     * Bit flags kept in the low 30 bits through setFlag and clearFlag. The low byte and bits 28
     * and 29 are written back to column 2 of the table row.
     */
    public int attributeFlags;
    /**
     * 发起对话的角色
     */
    private Actor dialogCaller;
    /**
     * Slide-in counter for type 0 dialogs, raised by 4 each update until 40. drawDialog also uses
     * it as the sub icon's x offset.
     */
    private int dialogTicks;
    private String dialogText;
    private short[] dialogParams;
    /**
     * Text area as {unused, left x, top y, width, height}; it is built in updateDialog once the
     * slide-in ends.
     */
    private int[] dialogBox;
    private int dialogWait;
    public byte[][] scriptSets;
    /**
     * Next scriptTable entry to test. After a match it moves past that entry, so scripts are tried
     * in a round robin.
     */
    public short scriptIndex;
    public byte[] activeScript;
    /**
     * Dialog mode of this actor as the target: 0 waits for a key press, 1 advances by itself, 2 is
     * drawn without the sub icon, and 3 also routes through drawDialog.
     */
    public short actionType;
    public short actionArg;
    public short actionArg2;
    public short actionArg3;
    public boolean actionActive;
    public boolean waiting;
    Sprite mainIcon;
    Sprite subIcon;
    int frameCounter;
    public boolean noMove;
    public boolean hidden;
    int animStart;
    int animEnd;
    /**
     * 精灵动画数据
     */
    public Sprite sprite;
    public int sceneSlot;
    public int tableIndex;
    public int classId;
    public int layer;
    public int animGroup;
    public int extraAttr;
    /**
     * 当前X坐标
     */
    public int posX;
    /**
     * 当前Y坐标
     */
    public int posY;
    public int velocityX;
    public int velocityY;
    public int waitTicks;
    public int pathTicks;
    public int typeId;
    public int taskState;
    /**
     * 图片索引
     */
    public int mapSpriteId;
    /**
     * 动作索引
     */
    public int motionId;

    public int moveCount;
    public int deathTimer = 0;
    public boolean visibleFlag = true;
    public int spawnX = 0;
    public int spawnY = 0;
    /**
     * Key-data row used by getAttribute when tableIndex is negative; spawn sets it to the spawned
     * type.
     */
    public int targetTaskId = -1;
    public int moveSteps = 0;
    /**
     * 状态变量
     */
    public int[] stateVars = new int[20];
    /**
     * 指令位置
     */
    public short scriptPos = 0;
    /**
     * Index of the menu created for this actor's dialog, or -1 when there is none.
     */
    private int menuIndex = -1;

    public int targetAction = -1;


    /**
     * 从当前脚本中读取一个参数值
     *
     * @param opcode    指令
     * @param argIndex 参数序号
     * @return int
     */
    private int readScriptValue(int opcode, int argIndex) {
        // The operand width in bytes comes from instructionWidths per opcode and argument position. Calls
        // must follow argument order, because each read advances scriptOffset.
        byte width = ScriptRunner.instructionWidths[opcode][argIndex];
        int value = GameUtil.bytesToInt(this.scriptBytes, this.scriptOffset, width);
        this.scriptOffset += width;
        return value;
    }

    /**
     * 在场景中放置指定类型的角色，x/y 为 -1 时沿用已有角色的坐标
     *
     * @param actorType 角色类型
     * @param x         x
     * @param y         y
     * @return Actor
     */
    public static Actor spawn(int actorType, int x, int y) {
        // Activates an actor and copies identity and, for -1 coordinates, position from the actor
        // in slot actorSlots[actorType]. For example, spawn(t, -1, 5120) copies the template's x
        // and puts y at pixel 20. Without a template, the new actor is removed and null is
        // returned.
        Actor result = null;
        GameCanvas.setSelectedType(actorType);
        Actor actor = GameCanvas.activateActor(-1, true);
        if (actor != null) {
            if (GameCanvas.actorSlots[actorType] != -1) {
                Actor template = GameCanvas.actors[GameCanvas.actorSlots[actorType]];
                if (x == -1) {
                    actor.posX = template.posX;
                } else {
                    actor.posX = x;
                }
                if (y == -1) {
                    actor.posY = template.posY;
                } else {
                    actor.posY = y;
                }
                actor.typeId = template.typeId;
                actor.classId = template.classId;
                actor.motionId = template.motionId;
                actor.animGroup = template.animGroup;
                // A negative classId means the actor has no map sprite; otherwise the sprite
                // animation comes from configWidths.
                actor.mapSpriteId = (actor.classId < 0) ? -1 : GameDataLoader.configWidths[actor.classId];
                actor.setDirection(1);
                actor.reset();
                actor.targetTaskId = actorType;
                if (actor.motionId != -1) {
                    actor.setVariant(actor.motionId);
                }
                // The masks leave bits 0x08 and then 0x04 set, the same low bits that
                // loadFromTable gives an actor with no table row.
                actor.setFlag(-2147483640);
                actor.setFlag(-2147483644);
                result = actor;
            } else {
                actor.removeFromScene(false);
            }
        }
        return result;
    }

    /**
     * 绘制对话文字，最多两行
     *
     * @param g         g
     * @param str        str
     * @param marks 特殊标记
     * @param start      起始字符
     * @param box       文字区域
     */
    private void drawDialogText(Graphics g, String str, short[] marks, int start, int[] box) {
        // Draws characters from start until textEnd and wraps at the box width. On the third line
        // it stops and saves the stopping index in textEnd, which updateDialog then uses as the
        // next page's start.
        int x = box[1];//左上x
        int y = box[2];//左上y
        int lineCount = 0;//已换行次数
        g.setColor(textColor);
        for (int charIndex = start; charIndex < textEnd; ++charIndex) {
            boolean lineBreak = false;
            int markOffset = 0;
            // 特殊标记每三个一组：位置、类型、参数
            for (int i = 0; i < (marks.length / 3); i++) {
                // Only the first mark at this index is applied, because the inner loop breaks
                // after a match.
                if (charIndex == marks[markOffset + 0]) {
                    switch (marks[markOffset + 1]) {
                        /*
                         * 换行
                         */
                        case 0:
                            lineBreak = true;
                            break;
                        case 1:
                            // Mark values start at 1; the stored action is the value minus 1.
                            setTargetAction(marks[markOffset + 2] - 1);
                            break;
                        case 2:
                            short classId = marks[markOffset + 2];
                            g.setColor(GameCanvas.getTypeColor(classId));
                            if (GameCanvas.fontRenderer != null) {
                                GameCanvas.fontRenderer.setColor(GameCanvas.getTypeColor(classId));
                            }
                            break;
                        case 3:
                            g.setColor(GameCanvas.getTypeColor(0));
                            break;
                        default:
                            System.out.println("matchDialogSign():no match the dialog text sign = " + marks[++i]);
                            break;
                    }
                    break;
                }
                markOffset += 3;
            }
            char ch = str.charAt(charIndex);
            textCurrentColor = g.getColor();
            if (GameCanvas.fontRenderer != null) {
                // Wraps when an explicit line break or the next character would pass the right
                // edge, box[1] + box[3].
                if (lineBreak || GameCanvas.fontRenderer.charWidth() + x > box[1] + box[3]) {
                    ++lineCount;
                    x = box[1];
                    y += GameCanvas.fontRenderer.getLineHeight() + 2;
                    if (lineCount >= 2) {
                        // Shrinking textEnd ends the outer loop, so this character becomes the
                        // first one of the next page.
                        textEnd = charIndex;
                        continue;
                    }
                }
                GameCanvas.fontRenderer.drawStringColored(g, String.valueOf(ch), x, y, textCurrentColor, 6432559, 20);
                x = x + GameCanvas.fontRenderer.charWidth();
            } else {
                if (lineBreak || g.getFont().charWidth(ch) + x > box[1] + box[3]) {
                    ++lineCount;
                    x = box[1] + 4;
                    y = y + fontAscentMax;
                    if (lineCount >= 2) {
                        textEnd = charIndex;
                        continue;
                    }
                }
                // 先画描边再画字
                g.setColor(5582096);
                g.drawChar(ch, x + 1, y);
                g.drawChar(ch, x - 1, y);
                g.drawChar(ch, x, y + 1);
                g.drawChar(ch, x, y - 1);
                g.setColor(textCurrentColor);
                g.drawChar(ch, x, y);
                x = x + g.getFont().charWidth(ch);
            }
            // Reaching the last character marks the whole text as shown, which updateDialog checks
            // in order to close the dialog.
            if (charIndex == str.length() - 1) {
                textEnd = str.length();
            }
        }
        textCurrentColor = g.getColor();
    }

    /**
     * 存储属性值
     *
     * @param key 关键
     * @param value  值
     */
    private void storeTileValue(short key, int value) {
        // Writes a 16-bit value into this actor's row at column key & 0xff. Only actors with a
        // table row store anything.
        if ((tableIndex >= 0) && (tableIndex >= 0)) {
            GameDataLoader.keyData[(key & 0xff) + GameDataLoader.keyOffsets[tableIndex]] = (short) value;
        }
    }

    /**
     * 根据ID获得Actor
     *
     * @param id 标识
     * @return actor
     */
    public static Actor getActorById(int id) {
        // actorSlots maps an id to an index in actors; a negative slot gives null.
        return GameCanvas.actorSlots[id] >= 0 ? GameCanvas.actors[GameCanvas.actorSlots[id]] : null;
    }

    /**
     * 设置目标动作并创建对应图标
     *
     * @param action 动作
     */
    private void setTargetAction(int action) {
        // The first action mark on a page wins: it creates the action icon once and locks out
        // later marks until the next page.
        if (!actionLocked && (targetAction != action)) {
            targetAction = action;
            createIcon(0);
            actionLocked = true;
        }
    }

    /**
     * 初始化对话
     */
    private void initDialog() {
        // Loads text and marks by actionArg3 and shows the whole text as one page. Drawing then
        // cuts the page at two lines.
        dialogTicks = 0;
        dialogText = ScriptRunner.textTable[actionArg3];
        dialogParams = ScriptRunner.dialogParamTable[actionArg3];
        textStart = 0;
        textEnd = dialogText.length();
        textColor = 0xffffff;//默认色
        // actionArg2 is the script operand minus 1, so an operand of 0 gives no sub icon.
        if (actionArg2 >= 0) {
            createIcon(1);
        }
        // A blank dialog shows no text and only applies its action at once, taken from the mark's
        // third value minus 1.
        if (isBlankDialog()) {
            setTargetAction(dialogParams[2] - 1);
        }
    }

    /**
     * 创建图标
     */
    private void createIcon(int type) {
        // Only the keys equal to unitWidth and baseWidth create a sprite, and only when that icon
        // slot is still empty.
        short animIndex = -1;
        switch (type) {
            case 0:
                animIndex = GameDataLoader.unitWidth;
                break;
            case 1:
                animIndex = GameDataLoader.baseWidth;
                break;
            case 2:
                animIndex = GameDataLoader.baseHeight;
                break;
            case 3:
                animIndex = GameDataLoader.baseDepth;
                break;
        }
        if ((mainIcon == null) && animIndex == GameDataLoader.unitWidth) {
            /*
             * 图标放在精灵上方居中
             */
            int x = (posX >> 8) + ((sprite.bounds[0] + sprite.bounds[2]) / 2);
            int y = (posY >> 8) + sprite.bounds[1] - 20;
            mainIcon = new Sprite(GameDataLoader.animations[animIndex], x, y, targetAction);
        } else if ((subIcon == null) && animIndex == GameDataLoader.baseWidth) {
            subIcon = new Sprite(GameDataLoader.animations[animIndex]);
        }
    }

    /**
     * 是否是空白对话
     */
    private boolean isBlankDialog() {
        // Blank means the mark array has content, its second value is 1 and the text is empty.
        return (dialogParams.length > 0) && (dialogParams[1] == 1) && (dialogText.length() <= 0);
    }

    /**
     * 重置此角色
     */
    public final void reset() {
        // Zeroes motion and timers and creates the map sprite only when it is missing. It then
        // reapplies motionId and sets bit 0x80000.
        velocityY = 0;
        pathTicks = 0;
        waitTicks = 0;
        velocityX = 0;
        moveCount = 0;
        if ((sprite == null) && (mapSpriteId != -1)) {
            sprite = new Sprite(GameDataLoader.animations[mapSpriteId], posX >> 8, posY >> 8);
        }
        focusTarget = -1;
        setVariant(motionId);
        ScriptRunner.initActor(this);
        setFlag(1074266112);
    }

    public void onSelect(int task, boolean applyVariant) {
    }

    public final void copyCoords(int boxType, short[] box) {
        // boxType == 1 copies the first box of bounds (0..3); any other value copies the second (4..7).
        // The box is then moved to the pixel position.
        int offset = (boxType == 1) ? 0 : 4;
        System.arraycopy(sprite.bounds, offset, box, 0, 4);
        GameUtil.shiftBox(box, posX >> 8, posY >> 8);
    }

    /**
     * 渲染精灵
     *
     * @param g g
     */
    public void renderSprite(Graphics g) {
        // Syncs the sprite to the pixel position before each draw. A failing draw is printed with
        // tableIndex and does not stop the frame.
        if (sprite != null) {
            sprite.setPosition(posX >> 8, posY >> 8);
            try {
                this.sprite.draw(g);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(this.tableIndex);
            }
        }
    }

    /**
     * 从场景中移除
     *
     * @param fullDestroy fullDestroy
     */
    public void removeFromScene(boolean fullDestroy) {
        // Acts only on an actor in a scene slot. It sets bit 0x02, which loadFromTable treats as
        // removed; fullDestroy also sets 0x400. It clears 0x200 so that checkExpired can free the
        // slot.
        if (sceneSlot >= 0) {
            setFlag(-2147483392);
            clearFlag(-2147483136);
            setFlag(-2147483646);
            if (fullDestroy) {
                setFlag(-2147482624);
            }
            velocityX = 0;
            if (tableIndex >= 0) {
                // Saving the flags to column 2 keeps the removed bit, so a later loadFromTable
                // from this row refuses to load it.
                storeTileValue((short) 2, attributeFlags & 0x300000ff);
            }
            int index = sceneSlot;
            int next = GameCanvas.nextActorIndex[sceneSlot];
            Actor sceneActor = GameCanvas.getActor(this.sceneSlot);
            if (sceneActor != null) {
                releaseSprite();
                // Moves focus to the next actor in the scene list when this one held it.
                if (GameCanvas.focusedActorId == index) {
                    GameCanvas.focusedActorId = next;
                }
            }
            storeTileValue((short) 2, attributeFlags & 0x300000ff);
        }
    }

    /**
     * 设置任务
     *
     * @param task task
     * @return true false
     */
    public final boolean setTask(int task) {
        // Ignores -1 and returns false. Otherwise it saves the task in column 3, where
        // loadFromTable reads taskState. It also puts the new and old tasks in stateVars[13] and
        // [14] for script condition 7.
        boolean changed = false;
        if (task != -1) {
            storeTileValue((short) 3, task);
            previousTask = taskState;
            taskState = task;
            if (sprite != null) {
                sprite.clearFlag(15);
            }
            //上一个任务
            short prev = (short) previousTask;
            //目前任务
            short curr = (short) taskState;
            stateVars[13] = curr;
            stateVars[14] = prev;
            idleTicks = 0;
            switch (task) {
                case 119:
                    // 计算视角移动的方向与步数
                    focusX = Camera.cameraX + 240 << 8;
                    focusY = Camera.cameraY + 160 << 8;
                    int angle = GameUtil.atan2Angle(targetX - focusX, targetY - focusY);
                    if (viewDistance <= 0) {
                        viewDistance = 1280;
                    }
                    viewDx = GameUtil.cosScale(viewDistance, angle);
                    viewDy = GameUtil.sinScale(viewDistance, angle);
                    // For example, with the default step 1280 (5 pixels), a length of 100 pixels
                    // from approxLength gives zoomStep 20.
                    zoomStep = GameUtil.approxLength(Math.abs(focusX - targetX) >> 8, Math.abs(focusY - targetY) >> 8) / (viewDistance >> 8);
                    break;
                case 124:
                    // The mask leaves bit 0x200000 set.
                    setFlag(1075838976);
                    break;
            }
            changed = true;
        }
        return changed;
    }

    /**
     * 从表中加载
     *
     * @param slot    场景位置
     * @param row   表索引
     * @param ignoreRemoved   是否忽略移除标志
     * @return 是否加载
     */
    public final boolean loadFromTable(int slot, int row, boolean ignoreRemoved) {
        // Loads only into a free actor (sceneSlot < 0). With a removed row and ignoreRemoved
        // false, it returns false and the actor stays free.
        boolean loaded = false;
        if (sceneSlot < 0) {
            tableIndex = row;
            if (tableIndex >= 0) {
                attributeFlags = getAttribute(2);
                if (!ignoreRemoved && hasFlag(-2147483646)) {
                    return loaded;
                }
                classId = getAttribute(0);
                // Table columns: 0 class, 3 task, 4 type, 5 script group, 7 motion, 8 and 9 pixel
                // position, 14 extra. Position is shifted into 8.8 fixed point.
                posX = (getAttribute(8)) << 8;
                posY = (getAttribute(9)) << 8;
                typeId = (getAttribute(4));
                animGroup = getAttribute(5);
                extraAttr = (getAttribute(14));
                mapSpriteId = GameDataLoader.configWidths[classId];
                if (Debug.traceEnabled && hasFlag(-2147483640) && mapSpriteId > 0 && GameDataLoader.animations[mapSpriteId] == null) {
                    System.out.println("m_classID>>=" + (classId) + "   标志没点你都不知道啊  我操!!!有木有~");
                }
                motionId = getAttribute(7);
                taskState = (getAttribute(3));
            } else {
                // With no row, the raw value keeps bit 31 and has low bits 0x0C; hasFlag only
                // compares masked bits.
                attributeFlags = -2147483636;
            }
            sceneSlot = slot;
            loaded = true;
        }
        return loaded;
    }

    /**
     * 得到一个属性
     *
     * @param index 数组的索引
     * @return short
     */
    public final short getAttribute(int index) {
        // The column is index & 0xff, so 258 reads column 2. The row is tableIndex, or
        // targetTaskId when tableIndex is negative, and the value is 0 when both are negative.
        short attr;
        if (tableIndex < 0) {
            int row = targetTaskId;
            attr = (row < 0) ? (short) 0 : GameDataLoader.keyData[GameDataLoader.keyOffsets[row] + (index & 0xff)];
        } else {
            attr = GameDataLoader.keyData[(index & 0xff) + GameDataLoader.keyOffsets[tableIndex]];
        }
        return attr;
    }

    public void onHide() {
    }

    /**
     * 绘制对话框
     *
     * @param g g
     */
    public final void drawDialog(Graphics g) {
        // Types 0, 1 and 3 draw the sub icon and then text; while a sub icon is showing, text
        // waits until dialogTicks reaches 40. Type 2 draws text only. Text is drawn only when the
        // menu's field 8 is 1.
        switch (actionType) {
            case 0:
            case 1:
            case 3:
                if (!isBlankDialog()) {
                    if (actionArg2 >= 0 && subIcon != null) {
                        subIcon.setAnimation(actionArg2);
                        if (actionArg == 1) {
                            subIcon.setPosition(Camera.cameraX + dialogBox[3] - 65, Camera.cameraY + 320 - 56);
                        } else if (actionArg == 2) {
                            subIcon.setPosition(Camera.cameraX - 10, Camera.cameraY + 320 - 56);
                        } else if (actionArg == 3) {
                            subIcon.setPosition(Camera.cameraX + MenuManager.menuData[menuIndex][1] - 60, MenuManager.menuData[menuIndex][2] - 60);
                        } else {
                            // With no placement argument, the sub icon slides in from the left as
                            // dialogTicks rises.
                            subIcon.setPosition(Camera.cameraX + dialogTicks, Camera.cameraY + 320 - 46);
                        }
                        if (subIcon != null) {
                            subIcon.setFlag(8);
                            GameCanvas.drawSprite(g, subIcon);
                        }
                        if (dialogTicks < 40) {
                            break;
                        }
                    }
                    if (MenuManager.menuData[menuIndex][8] == 1) {
                        if (MenuManager.menuData[menuIndex][13] == 2) {
                            drawDialogText(g, dialogText, dialogParams, textStart, dialogBox);
                        } else {
                            drawDialogText(g, dialogText, dialogParams, textStart, dialogBox);
                        }
                    }
                }
                break;
            case 2:
                if (MenuManager.menuData[menuIndex][8] == 1) {
                    drawDialogText(g, dialogText, dialogParams, textStart, dialogBox);
                }
                break;
        }
    }

    public void onRender(Graphics g) {
    }

    public final boolean isArrived() {
        // True only with a sprite whose current motion is at its key step and whose step ticks
        // are 0.
        return (sprite != null) && (sprite.isKeyStep(motionId, sprite.frameIndex)) && (sprite.getStepTicks() == 0);
    }

    /**
     * 有标识 hasFlag
     *
     * @param mask mask
     * @return true false
     */
    public final boolean hasFlag(int mask) {
        // All bits of the mask must be set. For example, -2147483616 (0x80000020) tests only bit
        // 0x20, and a mask with no low bits is always true.
        mask &= 1073741823;
        // 只比较低30位
        return (attributeFlags & mask) == mask;
    }

    /**
     * 设置标志
     *
     * @param mask mask
     */
    public final void setFlag(int mask) {
        // Bits 30 and 31 of the mask are dropped, so the high bits of the negative constants never
        // reach attributeFlags.
        attributeFlags |= (mask & 1073741823);
    }

    /**
     * 选择满足条件的脚本并执行
     *
     * @return 是否执行
     */
    public boolean updateScript() {
        // Returns false, and does nothing, only when bit 0x20 is set, which a type 0 dialog puts
        // on its target. Otherwise it picks a script if none is pending and then runs the pending
        // one as far as gates and yields allow.
        boolean result = false;
        byte conditionCount;
        int entry;
        int outcome;
        if (!hasFlag(-2147483616)) {
            if (animGroup >= 0 && !hasPendingScript) {
                // Tests entries from scriptIndex to the end only. If none match, scriptIndex goes
                // back to 0 and the next call starts from the first entry.
                entry = scriptIndex;
                while (true) {
                    if (entry >= scriptTable.length) {
                        scriptIndex = 0;
                        break;
                    }
                    activeScript = scriptTable[entry];
                    // Byte 0 of a condition script is skipped; byte 1 holds the number of
                    // conditions.
                    scriptPos = 1;
                    // 条件数量
                    conditionCount = activeScript[scriptPos++];
                    int conditionsRead = 0;
                    outcome = 1;
                    // Conditions are ANDed. Checking stops at the first one that yields outcome == 0,
                    // and outcome starts at 1, so a script with zero conditions always matches.
                    while (outcome != 0 && conditionsRead < conditionCount) {
                        ++conditionsRead;
                        byte condition = activeScript[scriptPos++];
                        switch (condition) {
                            case 0:
                                int flagIndex = ScriptRunner.readOperand(this, condition, 0);
                                int flagOperator = ScriptRunner.readOperand(this, condition, 1);
                                int flagOperand = ScriptRunner.readOperand(this, condition, 2);
                                outcome = ScriptRunner.compare(ScriptRunner.flagTables[flagIndex], flagOperator, flagOperand) ? 1 : 0;
                                break;
                            case 1:
                                break;
                            case 2:
                                int varIndex = ScriptRunner.readOperand(this, condition, 0);
                                int varOperator = ScriptRunner.readOperand(this, condition, 1);
                                int varOperand = ScriptRunner.readOperand(this, condition, 2);
                                outcome = ScriptRunner.compare(ScriptRunner.variables[varIndex], varOperator, varOperand) ? 1 : 0;
                                break;
                            case 3:
                                int op = ScriptRunner.readOperand(this, condition, 0);
                                int parseOp = Integer.parseInt(ScriptRunner.textTable[op].trim());
                                // The condition text is parsed as an integer option number, and
                                // selectedOption is consumed only when it matches.
                                if (selectedOption == parseOp) {
                                    outcome = 1;
                                } else {
                                    outcome = 0;
                                }
                                if (outcome != 0) {
                                    selectedOption = -1;
                                }
                                break;
                            case 4:
                                break;
                            case 5:
                                ScriptRunner.readOperand(this, condition, 0);
                                int keys = ScriptRunner.readOperand(this, condition, 1);
                                outcome = ScriptRunner.isKeyPressed(keys) ? 1 : 0;
                                if (outcome != 0) {
                                    // A matched key condition clears input, so one press cannot
                                    // satisfy two conditions.
                                    InputState.reset();
                                }
                                break;
                            case 6:
                                int actorId = ScriptRunner.readOperand(this, condition, 0);
                                int slotIndex = ScriptRunner.readOperand(this, condition, 1);
                                int slotOperator = ScriptRunner.readOperand(this, condition, 2);
                                int slotOperand = ScriptRunner.readOperand(this, condition, 3);
                                Actor actor = ScriptRunner.findActor(actorId);
                                // If the actor or the variable index is missing, outcome keeps its
                                // previous value. The condition then does not fail the script.
                                if ((actor != null) && (actor.stateVars != null) && (slotIndex < actor.stateVars.length)) {
                                    outcome = ScriptRunner.compare(actor.stateVars[slotIndex], slotOperator, slotOperand) ? 1 : 0;
                                }
                                break;
                            case 7:
                                int taskActorId = ScriptRunner.readOperand(this, condition, 0);
                                int taskValue = ScriptRunner.readOperand(this, condition, 1);
                                int whichTask = ScriptRunner.readOperand(this, condition, 2);
                                Actor taskActor = ScriptRunner.findActor(taskActorId);
                                if (taskActor != null) {
                                    // 0 比较当前任务，否则比较上一个任务
                                    if (whichTask == 0) {
                                        outcome = (taskActor.stateVars[13] == taskValue) ? 1 : 0;
                                    } else {
                                        outcome = (taskActor.stateVars[14] == taskValue) ? 1 : 0;
                                    }
                                }
                                break;
                            case 8:
                                int npcId = ScriptRunner.readOperand(this, condition, 0);
                                int heroId = ScriptRunner.readOperand(this, condition, 1);
                                int overlapTest = ScriptRunner.readOperand(this, condition, 2);
                                Actor npc = ScriptRunner.findActor(npcId);
                                Actor hero = ScriptRunner.findActor(heroId);
                                // overlapTest 1 passes when the two bodies do not overlap, and 0
                                // passes when they do.
                                if (!ScriptRunner.bodiesOverlap(npc, hero) && (overlapTest == 1)) {
                                    outcome = 1;
                                } else {
                                    outcome = ScriptRunner.bodiesOverlap(npc, hero) && (overlapTest == 0) ? 1 : 0;
                                }
                                break;
                            case 9:
                                int choiceId = ScriptRunner.readOperand(this, condition, 0);
                                int choiceValue = ScriptRunner.readOperand(this, condition, 1);
                                outcome = GameDataLoader.choiceStates[choiceId] == choiceValue ? 1 : 0;
                                break;
                            default:
                                break;
                        }
                    }
                    if (outcome == 0) {
                        ++entry;
                        continue;
                    }
                    // With 3 entries and a match at entry 2, the next search starts at entry 0.
                    scriptIndex = (short) ((entry + 1) % scriptTable.length);
                    hasPendingScript = true;
                    scriptBytes = scriptSets[entry];
                    scriptPc = 0;
                    scriptOffset = 0;
                    //取长度
                    scriptLength = scriptBytes[scriptOffset++];
                    break;
                }
                // Task-change values last only until the next script search, so condition 7 sees a
                // task change from setTask once.
                stateVars[13] = -1;
                stateVars[14] = -1;
            }
            // The three static gates stop every actor's scripts; frozen stops only this one.
            if (hasPendingScript && (!frozen) && (!timerActive) && (!waitingForDialog) && (!scriptHalt)) {
                // Each pass runs instructions until one yields. A continue goes on to the next
                // instruction in the same tick. A break with outcome == 0 stops for this tick and
                // resumes at the same scriptOffset later. outcome != 0 ends the script.
                while (true) {
                    if (scriptPc >= scriptLength) {
                        // 脚本执行完毕
                        outcome = 1;
                    } else {
                        ++scriptPc;
                        byte opcode = scriptBytes[scriptOffset++];
                        switch (opcode) {
                            case 10:
                                short dialogType = ((short) readScriptValue(opcode, 0));
                                short dialogActorId = ((short) readScriptValue(opcode, 1));
                                short dialogArg = ((short) readScriptValue(opcode, 2));
                                // A stored operand of 0 becomes -1, which means no sub icon.
                                short dialogArg2 = ((short) (readScriptValue(opcode, 3) - 1));
                                short dialogArg3 = ((short) readScriptValue(opcode, 4));
                                Actor dialogTarget = null;
                                if (dialogActorId >= 0) {
                                    dialogTarget = ScriptRunner.findActor(dialogActorId);
                                }
                                if (dialogTarget == null) {
                                    continue;
                                }
                                dialogTarget.actionType = dialogType;
                                if (dialogType == 3) {
                                    // A type 3 dialog only shows a toast and yields; the next call
                                    // goes on with the following instruction.
                                    ToastHelper.showDelayed(ScriptRunner.textTable[dialogArg3]);
                                    outcome = 0;
                                    break;
                                }
                                if (dialogTarget.actionActive) {
                                    // actionType was just set to dialogType, so this holds when a
                                    // type 1 dialog is sent to a target already in a dialog; the
                                    // script then ends.
                                    if (dialogTarget.actionType == 1) {
                                        outcome = 1;
                                        break;
                                    }
                                    if (dialogTarget.menuIndex >= 0) {
                                        MenuManager.closeMenu(dialogTarget.menuIndex);
                                    }
                                }
                                dialogTarget.actionArg = dialogArg;
                                dialogTarget.actionArg2 = dialogArg2;
                                dialogTarget.actionArg3 = dialogArg3;
                                dialogTarget.actionActive = true;
                                // A type 0 dialog yields and blocks the target's own scripts
                                // through bit 0x20 until clearDialog.
                                if (dialogTarget.actionType == 0) {
                                    dialogTarget.dialogCaller = this;
                                    waiting = true;
                                    dialogTarget.setFlag(-2147483616);
                                    dialogTarget.initDialog();
                                    outcome = 0;
                                    break;
                                }
                                if (dialogTarget.actionType == 3) {
                                    outcome = 0;
                                    break;
                                }
                                // Other types start the dialog and go on with the next instruction
                                // in the same tick.
                                dialogTarget.initDialog();
                                continue;
                            case 16:
                                int varOp = readScriptValue(opcode, 0);
                                int assignMode = readScriptValue(opcode, 1);
                                int setValue = readScriptValue(opcode, 2);
                                switch (varOp) {
                                    case 0:
                                        // scriptHalt is checked only before the loop, so the rest
                                        // of this script still runs this tick.
                                        scriptHalt = true;
                                        continue;
                                    case 2:
                                        // Value 0 shows the status panel and any other value hides
                                        // it; nothing happens without both objects.
                                        if (GameCanvas.statusPanel != null && GameCanvas.statusView != null) {
                                            if (setValue == 0) {
                                                GameCanvas.statusPanel.visibleFlag = true;
                                                GameCanvas.statusView.setAnimation(GameCanvas.statusOnIndex);
                                                continue;
                                            }
                                            GameCanvas.statusPanel.visibleFlag = false;
                                            GameCanvas.statusView.setAnimation(GameCanvas.statusOffIndex);
                                        }
                                        continue;
                                    case 3:
                                        GameCanvas.instance.incrementCardCount(setValue);
                                        GameCanvas.instance.buildCardPanel();
                                        GameCanvas.soundManager.playSound(SoundManager.selectCardSound);
                                        continue;
                                    case 4:
                                        GameCanvas.instance.points += setValue;
                                        GameCanvas.soundManager.playSound(SoundManager.ticketDropSound);
                                        continue;
                                    case 5:
                                        if (setValue == 0) {
                                            GameCanvas.hudHidden = true;
                                        } else {
                                            GameCanvas.hudHidden = false;
                                        }
                                        continue;
                                    default:
                                        // 修改脚本变量：assignMode 为 0 时累加，否则直接赋值
                                        if (assignMode == 0) {
                                            ScriptRunner.variables[varOp] = ((short) (setValue + ScriptRunner.variables[varOp]));
                                            continue;
                                        }
                                        ScriptRunner.variables[varOp] = (short) setValue;
                                        continue;
                                }
                            case 26:
                                int timerArg = readScriptValue(opcode, 0);
                                // For example, 140 gives dialogIndex 2 and 69 gives 0.
                                dialogIndex = timerArg / 70;
                                timerActive = true;
                                InputState.reset();
                                outcome = 0;
                                break;
                            case 27:
                                int promptArg = readScriptValue(opcode, 0);
                                if (promptArg >= 0) {
                                    InputState.tutorialActive = true;
                                    InputState.paused = true;
                                    if (GameCanvas.dialogSprite == null) {
                                        GameCanvas.dialogSprite = new Sprite(GameDataLoader.animations[74]);
                                        // Centres the sprite over the first tutorial rectangle:
                                        // left 100 and right 200 give x 150, with y 10 above its
                                        // top.
                                        GameCanvas.dialogSprite.setPosition(InputState.tutorialPlaces[0][0] + ((InputState.tutorialPlaces[0][2] - InputState.tutorialPlaces[0][0]) >> 1), InputState.tutorialPlaces[0][1] - 10);
                                    }
                                    InputState.reset();
                                }
                                // Any prompt value, negative too, sets the global wait and yields.
                                waitingForDialog = true;
                                outcome = 0;
                                break;
                            default:
                                // Unknown opcodes read no operands, so only the opcode byte is
                                // skipped.
                                continue;
                        }
                    }
                    // Only a finished script or a type 1 dialog conflict ends the script; yields
                    // keep it pending with its offsets.
                    if (outcome != 0) {
                        hasPendingScript = false;
                        scriptBytes = null;
                    }
                    break;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 更新精灵动画
     */
    public final void flush() {
        // Sprite frames advance only while the actor has a map sprite and either is not dying or
        // is in task 2 or 4.
        if (mapSpriteId >= 0 && (deathTimer <= 0 || taskState == 2 || taskState == 4) && sprite != null) {
            this.sprite.update();
        }
    }

    /**
     * Like setFlag, only the low 30 bits of the mask are cleared.
     */
    public final void clearFlag(int mask) {
        attributeFlags &= ~(mask & 1073741823);
    }

    /**
     * 更新对话
     *
     * @return 对话是否结束
     */
    public final boolean updateDialog() {
        // Returns true only when the dialog is finished: a blank dialog with no action icon, or
        // the last page dismissed. Type 0 ticks the slide-in first and returns false while it
        // runs, and so does every type other than 0 and 1.
        boolean result = true;
        switch (actionType) {
            case 0:
                if (isBlankDialog()) {
                    if (mainIcon != null) {
                        result = false;
                    }
                    return result;
                }
                // The slide-in takes 10 calls at 4 per call; on the last one it creates the
                // 200-by-50 menu at (40, 220) and the 30-pixel-high text box.
                if (dialogTicks < 40) {
                    dialogTicks += 4;
                    if (dialogTicks >= 40) {
                        int[] menuRect = new int[5];
                        menuRect[1] = 40;
                        menuRect[2] = 220;
                        menuRect[3] = 200;
                        menuRect[4] = 50;
                        menuIndex = MenuManager.createMenu(menuRect[1], menuRect[2], menuRect[3], menuRect[4], MenuManager.menuStyles);
                        int[] dialogConf = new int[5];
                        dialogConf[1] = MenuManager.menuData[menuIndex][1];
                        dialogConf[2] = MenuManager.menuData[menuIndex][2];
                        dialogConf[3] = menuRect[3];
                        dialogConf[4] = 30;
                        dialogBox = dialogConf;
                        MenuManager.placeMenu(menuIndex, Camera.cameraX + dialogBox[1], Camera.cameraY + dialogBox[2]);
                    }
                    return false;
                }
                ++idleTicks;
                // Requires the menu to be ready, at least 5 ticks since the last page, and the key
                // mask 16384 pressed.
                if (MenuManager.menuData[menuIndex][8] == 1 && idleTicks >= 5 && InputState.isPressed(16384)) {
                    actionLocked = false;
                    if (textEnd == dialogText.length()) {
                        idleTicks = 0;
                        MenuManager.closeMenu(menuIndex);
                        return result;
                    }
                    // The next page starts at the cut that drawDialogText made and keeps the
                    // colour the previous page ended with.
                    textStart = textEnd;
                    textEnd = dialogText.length();
                    textColor = textCurrentColor;
                    InputState.reset();
                }
                break;
            case 1:
                if (isBlankDialog()) {
                    if (mainIcon != null) {
                        result = false;
                    }
                    return result;
                }
                ++dialogWait;
                // Type 1 advances pages by itself after 21 updates, with no key needed.
                if (MenuManager.menuData[menuIndex][8] == 1 && dialogWait > 20) {
                    actionLocked = false;
                    dialogWait = 0;
                    if (textEnd == dialogText.length()) {
                        MenuManager.closeMenu(menuIndex);
                        return result;
                    }
                    textStart = textEnd;
                    textEnd = dialogText.length();
                    textColor = textCurrentColor;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Ends this actor's dialog and releases the caller's wait. Bit 0x20 is cleared only when a
     * caller exists, which matches the type 0 path that set it.
     */
    public final void clearDialog() {
        actionActive = false;
        menuIndex = -1;
        if (dialogCaller != null) {
            dialogCaller.waiting = false;
            dialogCaller = null;
            clearFlag(-2147483616);
        }
        dialogText = null;
        dialogParams = null;
        dialogBox = null;
        subIcon = null;
    }

    /**
     * Sets the motion and, with a sprite, applies facing from bit 0x01, restarts the frame count
     * and sets bit 0x400000.
     */
    public final void setVariant(int motion) {
        motionId = motion;
        if (sprite != null) {
            sprite.setDirection(hasFlag(-2147483647) ? -1 : 1);
            sprite.setPosition(posX >> 8, posY >> 8);
            sprite.setAnimation(motion);
            setFlag(1077936128);
            frameCounter = 0;
        }
    }

    public final void releaseSprite() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }

    /**
     * A negative value sets bit 0x01 and faces left (-1), a positive one clears it and faces
     * right, and 0 leaves facing unchanged.
     */
    public final void setDirection(int direction) {
        if (direction < 0) {
            setFlag(-2147483647);
            if (sprite != null) {
                sprite.setDirection(-1);
            }
        } else if (direction > 0) {
            clearFlag(-2147483647);
            if (sprite != null) {
                sprite.setDirection(1);
            }
        }
    }

    /**
     * 检查是否已过期
     *
     * @return 是否过期
     */
    public final boolean checkExpired() {
        // Frees the scene slot only when bit 0x200 is clear, which removeFromScene ensures, and
        // when no index is selected or the actor has no focus target.
        boolean result = false;
        if (sceneSlot >= 0 && (GameCanvas.selectedIndex < 0 || focusTarget < 0)) {
            if (!hasFlag(-2147483136)) {
                sceneSlot = -1;
                result = true;
            }
        }
        return result;
    }

    /**
     * True when any bit of flag is set in this class's part flags.
     */
    public final boolean hasAttr(int flag) {
        return (GameDataLoader.partFlags[classId] & flag) != 0;
    }

    /**
     * Reports sprite flag 4; the sprite must be non-null.
     */
    public final boolean isAnimDone() {
        return sprite.hasFlag(4);
    }
}
