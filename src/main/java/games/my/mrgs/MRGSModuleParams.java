package games.my.mrgs;

/**
 * Settings of one optional module, passed to MRGService.service. The settings keep one copy per
 * runtime class.
 */
public abstract class MRGSModuleParams {
    public abstract MRGSModuleParams copy();
}
