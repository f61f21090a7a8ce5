/*
 * Gives lazy, thread-shared access to one MRGSServerDataImpl instance. The volatile field together
 * with double-checked locking ensures that only the first caller creates it. Results are handed
 * back through the delegate's two callbacks.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSServerDataImpl;

public abstract class MRGSServerData {
    public interface MRGSServerDataDelegate {
        public void loadServerDataDidFinished(MRGSMap result);

        public void loadPromoBannersDidFinished(MRGSMap result);
    }

    public abstract void enable();

    public abstract void loadData() ;

    public abstract void bonusInformer(String buyIntro);

    private static volatile MRGSServerData _instance = null;

    public static MRGSServerData getInstance() {
        if (_instance == null) {
            synchronized (MRGSServerData.class) {
                if (_instance == null)
                    _instance = new MRGSServerDataImpl();
            }
        }
        return _instance;
    }
}
