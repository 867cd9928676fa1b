/*
 * Mutable holder for one float that starts at 0.
 */
package ads.core;

public class FloatValue {
    private float value;

    public float getValue() {
        return value;
    }

    public void setValue(float newValue) {
        value = newValue;
    }
}
