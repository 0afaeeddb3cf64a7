package valreRia;

/**
 * Simple mutable int holder.
 */
public class MutableInteger {
    /* Value of the int. */
    private int val;

    /* Creates the holder with the given value. */
    MutableInteger(int newVal) {
        // The constructor is package-private, so instances are created only within valreRia.
        val = newVal;
    }

    /**
     * Set internal int to the given value.
     *
     * @param newVal
     *            New value of internal int.
     */
    public void set(int newVal) {
        val = newVal;
    }

    /**
     * Access the int value.
     *
     * @return int, value.
     */
    public int intValue() {
        return val;
    }
}
