/*
 * Linear tween of start + change × time / duration; halfway gives start + change/2.
 */
package game.scene;

public class Interpolator {
    public static float linear(double time, float start, float change, double duration) {
        return (float) ((change * time) / duration + start);
    }
}
