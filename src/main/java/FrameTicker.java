/**
 * Returns true on every delay-th call, counting in one shared static counter.
 */
public final class FrameTicker {
    private static int counter = 0;

    public static boolean tick(int delay) {
        counter++;

        if (counter >= delay) {
            counter = 0;
            return true;
        }

        return false;
    }
}
