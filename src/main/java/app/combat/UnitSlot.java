package app.combat;

import app.data.AchievementData;

public final class UnitSlot {
    public int index;
    public int remaining;
    public int stage;
    
    public static byte modeIdle = 0;
    public static byte modeMove = 1;
    public static byte modeAttack = 2;
    public static byte modeGuard = 3;
    public static byte modeHurt = 4;
    public static byte modeFall = 5;
    public static byte modeWait = 6;
    public static byte modeCast = 7;
    public static byte modeRecover = 8;
    public static byte modeSkill = 9;
    public static byte modeStun = 10;
    public static byte modeDead = 11;
    /**
     * modeNone shares the value 0 with modeIdle.
     */
    public static byte modeNone = 0;
    public static byte lastIndex = 23;
    public static byte lastAnim = 26;
    public static int[] cache = new int[50];
    
    /**
     * If the table is not loaded, remaining stays 0. Otherwise it is one less than the count in
     * column 10 for this index: 5 gives 4.
     */
    public UnitSlot(int index) {
        this.index = index;
        
        if (AchievementData.unitData != null) {
            this.remaining = AchievementData.unitData[index][10];
            this.remaining--;
        }
        
        this.stage = 1;
    }
}
