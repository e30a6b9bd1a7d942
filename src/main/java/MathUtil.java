/**
 * Integer trigonometry for any int angle in degrees, scaled by 1024.
 */
public class MathUtil {

    public static int sin(int deg) {
        return (int) (Math.sin(Math.toRadians(deg)) * 1024);
    }

    public static int cos(int deg) {
        return (int) (Math.cos(Math.toRadians(deg)) * 1024);
    }
}
