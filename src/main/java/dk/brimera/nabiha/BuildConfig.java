package dk.brimera.nabiha;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
