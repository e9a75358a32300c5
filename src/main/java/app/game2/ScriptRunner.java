package app.game2;

import app.combat.Actor;
import app.input.InputState;
import app.path.TextResources;
import app.resource.GameDataLoader;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The actors' scripts, their texts and the quest values they test, as script.bin and questvar.bin
 * of the current language hold them. Actor runs the scripts; this class reads them and answers
 * the conditions.
 */
public final class ScriptRunner {
    /** Operand widths in bytes of the instructions, by opcode and operand. */
    public static byte[][] instructionWidths;
    /** Operand widths in bytes of the conditions, by code and operand. */
    private static byte[][] conditionWidths;
    /** Per script group: the condition lists and the bodies, at the same index. */
    private static byte[][][] conditionSets;
    private static byte[][][] bodySets;
    public static String[] textTable;
    /** Per text: triples of position, code (0 new line, 1 action, 2 colour, 3 plain) and value. */
    public static short[][] dialogParamTable;
    public static short[] flagTables;
    public static short[] variables;

    private ScriptRunner() {
    }

    public static void load() {
        try {
            DataInputStream in = GameUtil.openAsset(GameDataLoader.scriptFiles[TextResources.language]);
            instructionWidths = readWidths(in);
            conditionWidths = readWidths(in);
            conditionSets = new byte[in.readShort()][][];
            bodySets = new byte[conditionSets.length][][];
            for (int g = 0; g < conditionSets.length; g++) {
                conditionSets[g] = new byte[in.readShort()][];
                bodySets[g] = new byte[conditionSets[g].length][];
                for (int i = 0; i < conditionSets[g].length; i++) {
                    conditionSets[g][i] = new byte[in.readShort()];
                    in.readFully(conditionSets[g][i]);
                    bodySets[g][i] = new byte[in.readShort()];
                    in.readFully(bodySets[g][i]);
                }
            }
            textTable = new String[in.readShort()];
            dialogParamTable = new short[textTable.length][];
            for (int i = 0; i < textTable.length; i++) {
                textTable[i] = in.readUTF();
                dialogParamTable[i] = GameUtil.readShortArray(in);
            }
            in.close();
            in = GameUtil.openAsset(GameDataLoader.questVarFiles[TextResources.language]);
            flagTables = GameUtil.readShortArray(in);
            variables = GameUtil.readShortArray(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[][] readWidths(final DataInputStream in) throws IOException {
        final byte[][] table = new byte[in.readByte()][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new byte[in.readByte()];
            in.readFully(table[i]);
        }
        return table;
    }

    /** Gives the actor the scripts of its group. */
    public static void initActor(final Actor a) {
        if (a.animGroup >= 0) {
            a.scriptTable = conditionSets[a.animGroup];
            a.scriptSets = bodySets[a.animGroup];
        }
        a.scriptIndex = 0;
        a.hasPendingScript = false;
        a.scriptBytes = null;
    }

    /** Reads the next operand of a condition from the actor's script and moves past it. */
    public static int readOperand(final Actor a, final int condition, final int arg) {
        final int width = conditionWidths[condition][arg];
        final int value = GameUtil.bytesToInt(a.activeScript, a.scriptPos, width);
        a.scriptPos += width;
        return value;
    }

    /** Operators: 0 equal, 1 not equal, 2 less, 3 at most, 4 greater, 5 at least. */
    public static boolean compare(final int value, final int operator, final int operand) {
        switch (operator) {
        case 0:
            return value == operand;
        case 1:
            return value != operand;
        case 2:
            return value < operand;
        case 3:
            return value <= operand;
        case 4:
            return value > operand;
        default:
            return value >= operand;
        }
    }

    /** True on the frame a key of the mask goes down. */
    public static boolean isKeyPressed(final int keys) {
        return InputState.isPressed(keys);
    }

    /** The live actor of a scene entry, or null. */
    public static Actor findActor(final int id) {
        return id < 0 || id >= GameCanvas.actorSlots.length ? null : Actor.getActorById(id);
    }

    /** True when both actors are live and their bodies overlap. */
    public static boolean bodiesOverlap(final Actor a, final Actor b) {
        if (a == null || b == null || a.sprite == null || b.sprite == null) {
            return false;
        }
        a.copyCoords(1, Actor.clipX);
        b.copyCoords(1, Actor.clipY);
        return GameUtil.intersects(Actor.clipX, Actor.clipY);
    }
}
