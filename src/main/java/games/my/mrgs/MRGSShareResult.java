/*
 * Outcome of a share: whether it was shared and which app it went to.
 */
package games.my.mrgs;

public interface MRGSShareResult {
    enum Status {
        SHARED,
        NOT_SHARED
    }

    Status getStatus();

    String getTargetApp();
}
