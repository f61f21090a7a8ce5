/*
 * Holds an int both XOR-masked and in plain form, and compares the two before each read or add. If
 * they disagree, it queues a "userCheater" report with the expected and stored values through
 * MRGSTransferManager.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSTransferManager;

public class MRGSSafeData {

    private int _data = 0;
    private int _failInt = 0;

    /**
     * Fixed mask applied to the stored value; getters and setters undo it with the same XOR.
     */
    private int XOR = 0xf60;

    public MRGSSafeData() {
        setInt(0);
    }

    public int setInt(int value) {
        int newValue = XOR ^ value;
        _data = newValue;
        _failInt = value;
        return _data ^ XOR;
    }

    public int addInt(int value) {
        checkCheaterInt();
        // Addition binds tighter than XOR, so this unmasks the stored value, adds value, and masks
        // the sum again.
        int newValue = (_data ^ XOR) + value ^ XOR;
        _failInt = XOR ^ newValue;
        _data = newValue;
        return _data ^ XOR;
    }

    public int intValue() {
        checkCheaterInt();
        return _data ^ XOR;
    }

    /**
     * The check only queues a report; the call that triggered it still goes on and returns the
     * stored value.
     */
    private void checkCheaterInt() {
        if (_failInt != (_data ^ XOR)) {
            sendToServerCheater();
        }
    }

    private void sendToServerCheater() {
        MRGSMap params2Send = new MRGSMap();
        MRGSMap params = new MRGSMap();
        params.addObject("want", _failInt);
        params.addObject("have", _data ^ XOR);
        params2Send.put("GET", new MRGSMap("action", "userCheater"));
        params2Send.put("POST", new MRGSMap("params", params));
        MRGSTransferManager.addToSendingBuffer(params2Send);
    }

}
