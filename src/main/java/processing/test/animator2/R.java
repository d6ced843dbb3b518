package processing.test.animator2;

public final class R {

    public static final class drawable {
        public static final int icon = 2130837504;
    }

    public static final class layout {
        public static final int main = 2130903040;
    }

    public static final class attr {
    }
}
