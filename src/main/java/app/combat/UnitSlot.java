package app.combat;

import app.data.AchievementData;

public final class UnitSlot {
    public int index;
    public int imageIndex;
    public int stage;
    
    public static byte colAmount = 0;
    public static byte colAction = 1;
    public static byte colElement = 2;
    public static byte modeGuard = 3;
    public static byte colStatusTicks = 4;
    public static byte colKind = 5;
    public static byte colDamage = 6;
    public static byte colStatusPercent = 7;
    public static byte colStripsShield = 8;
    public static byte colCopies = 9;
    public static byte colIcon = 10;
    public static byte colTicks = 11;
    /**
     * modeNone shares the value 0 with colAmount.
     */
    public static byte modeNone = 0;
    public static byte towerStatusRow = 23;
    public static byte projectileStatusRow = 26;
    public static int[] cache = new int[50];
    
    /**
     * If the table is not loaded, imageIndex stays 0. Otherwise it is one less than the count in
     * column 10 for this index: 5 gives 4.
     */
    public UnitSlot(int index) {
        this.index = index;
        
        if (AchievementData.unitData != null) {
            this.imageIndex = AchievementData.unitData[index][10];
            this.imageIndex--;
        }
        
        this.stage = 1;
    }
}
