/*
 * Builds two lookup tables that turn the positions of PrimaryType and SecondaryType constants into
 * switch case numbers, and fills them once when the class initializes.
 */
package app.car.db;

import app.car.types.PrimaryType;
import app.car.types.SecondaryType;
import app.common.EnumCompanion;

// Tabulky pro switch nad výčty PrimaryType a SecondaryType
public abstract class TypeSwitchMap {
    public static final int[] $SwitchMap$app$car$types$PrimaryType;
    public static final int[] $SwitchMap$app$car$types$SecondaryType;

    static {
        int[] primaryMap = new int[PrimaryType.values().length];
        try {
            EnumCompanion companion = PrimaryType.companion;
            // Slots 1 to 5 map to cases 1 to 5, and slot 0 stays 0, which matches no case produced
            // here. Each write sits in its own try, so a NoSuchFieldError skips only that one
            // slot.
            primaryMap[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            EnumCompanion companion = PrimaryType.companion;
            primaryMap[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            EnumCompanion companion = PrimaryType.companion;
            primaryMap[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            EnumCompanion companion = PrimaryType.companion;
            primaryMap[4] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            EnumCompanion companion = PrimaryType.companion;
            primaryMap[5] = 5;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$car$types$PrimaryType = primaryMap;
        // SecondaryType maps slot 2 to case 1 and slot 1 to case 2, the reverse of their
        // positions, and slot 0 stays 0.
        int[] secondaryMap = new int[SecondaryType.values().length];
        try {
            EnumCompanion companion = SecondaryType.companion;
            secondaryMap[2] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            EnumCompanion companion = SecondaryType.companion;
            secondaryMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$car$types$SecondaryType = secondaryMap;
    }
}
