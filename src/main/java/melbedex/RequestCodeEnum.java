/*
 * Maps integer permission request codes to named constants; fromInteger reverses Value and returns
 * null for any code other than 0, 1 or 2, which callers must check.
 */
package melbedex;

public enum RequestCodeEnum {
    OTHER(0),
    CAMERA_PERMISSION_CODE(1),
    STORAGE_PERMISSION_CODE(2);

    public final int Value;

    /*
     * constructor of RequestCodeEnum
    */
    RequestCodeEnum(int value) {
        Value = value;
    }

    public static RequestCodeEnum fromInteger(int requestCode) {
        switch(requestCode) {
            case 0:
                return OTHER;
            case 1:
                return CAMERA_PERMISSION_CODE;
            case 2:
                return STORAGE_PERMISSION_CODE;

        }
        return null;
    }
}
