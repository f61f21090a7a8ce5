package games.my.mrgs.internal;

/**
 * Version of the dependencies part that is built with this core.
 */
final class MRGSDependenciesChecker {

    private static final String VERSION = "6.25.1";

    private MRGSDependenciesChecker() {
    }

    static boolean hasSameVersion(String version) {
        return VERSION.equals(version);
    }
}
