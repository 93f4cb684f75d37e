public final class FrameTicker {
    private static int counter = 0;

    public static boolean tick(int delay) {
        counter++;

        if (counter >= 6) {
            counter = 0;
            return true;
        }

        return false;
    }
}
