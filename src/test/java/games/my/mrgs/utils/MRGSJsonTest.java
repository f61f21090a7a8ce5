package games.my.mrgs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MRGSJsonTest {

    @Test
    public void readsNestedObjectsAsMapsArraysAsListsAndSmallNumbersAsInteger() {
        MRGSMap map = MRGSJson.mapWithString(
                "{\"n\":7,\"big\":5000000000,\"o\":{\"s\":\"x\",\"a\":[1,{\"k\":2}]},\"z\":null}");

        assertEquals(Integer.valueOf(7), map.get("n"));
        assertEquals(Long.valueOf(5000000000L), map.get("big"));
        MRGSMap inner = (MRGSMap) map.get("o");
        assertEquals("x", inner.get("s"));
        MRGSList list = (MRGSList) inner.get("a");
        assertEquals(Integer.valueOf(1), list.get(0));
        assertEquals(Integer.valueOf(2), ((MRGSMap) list.get(1)).get("k"));
        assertTrue(map.containsKey("z"));
        assertNull(map.get("z"));
        assertEquals(Integer.valueOf(-1), map.get("missing", -1));
    }

    @Test
    public void givesNullForTextThatIsNotAJsonObject() {
        assertNull(MRGSJson.mapWithString("{\"a\":1"));
        assertNull(MRGSJson.mapWithString("{\"a\":1} trailing"));
        assertNull(MRGSJson.mapWithString("[1,2]"));
        assertNull(MRGSJson.mapWithString(null));
    }

    @Test
    public void writesWithoutNullValuesAndWithIntegerKeysAsText() throws Exception {
        MRGSMap map = new MRGSMap()
                .setObject("gone", null)
                .setObject(5, "five")
                .setObject("nested", new MRGSMap().setObject("alsoGone", null).setObject("b", true));
        MRGSList list = new MRGSList();
        list.add("x");
        map.setObject("list", list);

        JSONObject json = new JSONObject(MRGSJson.stringWithMap(map));

        assertFalse(json.has("gone"));
        assertEquals("five", json.getString("5"));
        assertFalse(json.getJSONObject("nested").has("alsoGone"));
        assertTrue(json.getJSONObject("nested").getBoolean("b"));
        assertEquals("x", json.getJSONArray("list").getString(0));
    }
}
