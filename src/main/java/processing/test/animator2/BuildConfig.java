package processing.test.animator2;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
