/*
 * Device maker names kept as string constants. Their casing differs from one entry to the next, as
 * in "vivo" against "OPPO", so each value is meant to be compared exactly as it is written.
 */
package cn.com.pc.auto.x.badge;

public class MobileBrand {
    public static final String HUAWEI = "Huawei";
    public static final String MEIZU = "Meizu";
    public static final String XIAOMI = "Xiaomi";
    public static final String SONY = "Sony";
    public static final String YULONG = "YuLong";//酷派
    public static final String LENOVO = "LENOVO";//联想
    public static final String SAMSUNG = "samsung";
    public static final String LG = "LG";
    public static final String OPPO = "OPPO";
    public static final String VIVO = "vivo";
    public static final String ZTE = "ZTE";
    public static final String LETV = "Letv";//乐视
}
