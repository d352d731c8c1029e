/*
 * Maps the numeric muscle identifiers 1 through 52 to constants, each holding its identifier and a
 * string resource for its label. fromId turns a stored number back into a constant and rejects
 * unknown numbers with a ValidationException rather than returning null. toString gives the
 * identifier as decimal text instead of the constant name.
 */
package com.gardaria.android.core.model.filter;

import com.gardaria.android.R;
import com.gardaria.android.exception.ValidationException;

public enum AffectedMuscle {
    MUSCLE_1(1, R.string.affectedMuscle_1),
    MUSCLE_2(2, R.string.affectedMuscle_2),
    MUSCLE_3(3, R.string.affectedMuscle_3),
    MUSCLE_4(4, R.string.affectedMuscle_4),
    MUSCLE_5(5, R.string.affectedMuscle_5),
    MUSCLE_6(6, R.string.affectedMuscle_6),
    MUSCLE_7(7, R.string.affectedMuscle_7),
    MUSCLE_8(8, R.string.affectedMuscle_8),
    MUSCLE_9(9, R.string.affectedMuscle_9),
    MUSCLE_10(10, R.string.affectedMuscle_10),
    MUSCLE_11(11, R.string.affectedMuscle_11),
    MUSCLE_12(12, R.string.affectedMuscle_12),
    MUSCLE_13(13, R.string.affectedMuscle_13),
    MUSCLE_14(14, R.string.affectedMuscle_14),
    MUSCLE_15(15, R.string.affectedMuscle_15),
    MUSCLE_16(16, R.string.affectedMuscle_16),
    MUSCLE_17(17, R.string.affectedMuscle_17),
    MUSCLE_18(18, R.string.affectedMuscle_18),
    MUSCLE_19(19, R.string.affectedMuscle_19),
    MUSCLE_20(20, R.string.affectedMuscle_20),
    MUSCLE_21(21, R.string.affectedMuscle_21),
    MUSCLE_22(22, R.string.affectedMuscle_22),
    MUSCLE_23(23, R.string.affectedMuscle_23),
    MUSCLE_24(24, R.string.affectedMuscle_24),
    MUSCLE_25(25, R.string.affectedMuscle_25),
    MUSCLE_26(26, R.string.affectedMuscle_26),
    MUSCLE_27(27, R.string.affectedMuscle_27),
    MUSCLE_28(28, R.string.affectedMuscle_28),
    MUSCLE_29(29, R.string.affectedMuscle_29),
    MUSCLE_30(30, R.string.affectedMuscle_30),
    MUSCLE_31(31, R.string.affectedMuscle_31),
    MUSCLE_32(32, R.string.affectedMuscle_32),
    MUSCLE_33(33, R.string.affectedMuscle_33),
    MUSCLE_34(34, R.string.affectedMuscle_34),
    MUSCLE_35(35, R.string.affectedMuscle_35),
    MUSCLE_36(36, R.string.affectedMuscle_36),
    MUSCLE_37(37, R.string.affectedMuscle_37),
    MUSCLE_38(38, R.string.affectedMuscle_38),
    MUSCLE_39(39, R.string.affectedMuscle_39),
    MUSCLE_40(40, R.string.affectedMuscle_40),
    MUSCLE_41(41, R.string.affectedMuscle_41),
    MUSCLE_42(42, R.string.affectedMuscle_42),
    MUSCLE_43(43, R.string.affectedMuscle_43),
    MUSCLE_44(44, R.string.affectedMuscle_44),
    MUSCLE_45(45, R.string.affectedMuscle_45),
    MUSCLE_46(46, R.string.affectedMuscle_46),
    MUSCLE_47(47, R.string.affectedMuscle_47),
    MUSCLE_48(48, R.string.affectedMuscle_48),
    MUSCLE_49(49, R.string.affectedMuscle_49),
    MUSCLE_50(50, R.string.affectedMuscle_50),
    MUSCLE_51(51, R.string.affectedMuscle_51),
    MUSCLE_52(52, R.string.affectedMuscle_52);

    private final int id;
    private final int labelRes;

    AffectedMuscle(int id, int labelRes) {
        this.id = id;
        this.labelRes = labelRes;
    }

    /**
     * Looks the constant up by a linear scan of values(), matching on getId. Ids outside 1..52
     * skip the scan and go straight to the exception, so fromId(7) returns MUSCLE_7 while
     * fromId(0) or fromId(53) throws.
     */
    public static AffectedMuscle fromId(int muscleId) {
        // This bound mirrors the declared ids, so a constant added beyond 52 also needs the upper
        // limit raised, or fromId will reject its id even though the constant exists.
        if (muscleId >= 1 && muscleId <= 52) {
            for (AffectedMuscle value : values()) {
                if (value.getId() == muscleId) {
                    return value;
                }
            }
        }
        // Reached both for out-of-range ids and for an in-range id that no constant carries. The
        // message includes the rejected number.
        throw new ValidationException("Invalid affected muscle identifier: " + muscleId);
    }

    public int getId() {
        return id;
    }

    public int getLabelRes() {
        return labelRes;
    }

    @Override
    public String toString() {
        // Returns the numeric id, e.g. "12" for MUSCLE_12, so concatenating or logging a constant
        // yields its id rather than its name.
        return String.valueOf(id);
    }
}
