/*
 * An immutable MRGSShareResult holding a share's status and the app it went to, both fixed at
 * construction.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSShareResult;

final class ShareResultImpl implements MRGSShareResult {

    private final Status status;
    private final String targetApp;

    ShareResultImpl(Status status, String targetApp) {
        this.status = status;
        this.targetApp = targetApp;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String getTargetApp() {
        return targetApp;
    }

    @Override
    public String toString() {
        // The constructor does not check targetApp, so a null one prints as 'null'.
        return "ShareResult{status=" + status + ", targetApp='" + targetApp + "'}";
    }
}
