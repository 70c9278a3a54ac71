/*
 * Maps special-business codes to constants, with a lookup that turns a null or empty code into
 * NOT_SPECIAL and any unlisted code into OTHER.
 */
package kd.imc.bdm.file.fpy.enums;

/**
 * 发票特定业务类型（specialtype 字段）
 */
public enum SpecialTypeEnum {

    NOT_SPECIAL("00"),
    PURCHASE_OF_AGRICULTURAL_PRODUCTS("02"),
    CONSTRUCTION_SERVICE("E03"),
    CARGO_TRANSPORT_SERVICE("E04"),
    SALE_OF_REAL_ESTATE("E05"),
    REAL_ESTATE_OPERATING_LEASE("E06"),
    VESSUESHIP("E07"),
    PASSENGER_TRANSPORT("E09"),
    TRACTORS_AND_COMBINE_HARVESTERS("E15"),
    PURCHASE_OF_AGRICULTURAL_PRODUCTS_02("E16"),
    /** 其他特定业务 */
    OTHER("99");

    private final String value;

    SpecialTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按特定业务编码取枚举：空值为非特定业务，未列出的编码为其他
     */
    public static SpecialTypeEnum getSpecialTypeByValue(String value) {
        if (value == null || value.isEmpty()) {
            return NOT_SPECIAL;
        }
        // A linear scan over all constants with an exact, case-sensitive match: "E03" gives
        // CONSTRUCTION_SERVICE, while "e03" falls through to OTHER.
        for (SpecialTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return OTHER;
    }
}
