/*
 * Queues server requests for the current user: loadData asks for server data once enable() has
 * been called, and bonusInformer reports a bonus id. Both hand an action-keyed GET/POST map to
 * MRGSTransferManager.addToSendingBuffer.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.utils.optional.Optional;

public final class MRGSServerDataImpl
    extends MRGSServerData
{
    /**
     * False until enable(); only loadData checks it, and bonusInformer queues regardless.
     */
    private boolean enabled;

    @Override
    public void enable()
    {
        enabled = true;
    }

    @Override
    public void loadData()
    {
        if (enabled) {
            loadDataWithActionId("ServerData"); //NON-NLS
        }
    }

    private void loadDataWithActionId(final String actionId)
    {
        final Optional<String> userId = MRGSUsers.getInstance().getCurrentUserIdOptional();
        // Without a current user, nothing is queued and no error is raised; the id itself is never
        // put into the request.
        if (!userId.isPresent())
            return;

        final MRGSMap request = new MRGSMap();
        request.addObject("GET", new MRGSMap("action", actionId)); //NON-NLS

        final MRGSMap attributes = new MRGSMap();
        request.addObject("POST", attributes); //NON-NLS

        MRGSTransferManager.addToSendingBuffer(request);
    }

    @Override
    public void bonusInformer(final String bonusId)
    {
        final Optional<String> userId = MRGSUsers.getInstance().getCurrentUserIdOptional();
        if (!userId.isPresent())
            return;

        final MRGSMap request = new MRGSMap();
        request.put("GET", new MRGSMap("action", "BonusInformer")); //NON-NLS
        request.put("POST", new MRGSMap("BonusId", bonusId)); //NON-NLS

        MRGSTransferManager.addToSendingBuffer(request);
    }
}
