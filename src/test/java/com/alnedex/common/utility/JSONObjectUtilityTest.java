/*
 * Converts org.json values into plain test classes through JSONObjectUtility and checks the result
 * field by field. The first two methods map whole objects and arrays, including nested objects and
 * lists. The Reflect variant takes string-typed values, converts each to its field's type and
 * leaves fields it does not set at their defaults.
 */
package com.alnedex.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnedex.common.utility.CommonUtility.JSONObjectUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Server answers (org.json) turned into the app's objects.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONObjectUtilityTest {

    /**
     * The fields are package-private and have no setters, so the converters have to write them
     * directly.
     */
    static class Label {
        String name;
    }

    static class Goods {
        long id;
        String title;
        double salePrice;
        boolean isHot;
        Label label;
        List<Label> labels;
        /**
         * -1 is a marker: it remains only when the converter leaves stock unset.
         */
        int stock = -1;
    }

    @Test
    public void anObjectGetsItsFieldsNestedObjectsAndLists() throws Exception {
        JSONObject json = new JSONObject("{\"id\":12,\"title\":\"试纸/50片\",\"salePrice\":99.5,\"isHot\":true,"
                + "\"label\":{\"name\":\"新品\"},\"labels\":[{\"name\":\"a\"},{\"name\":\"b\"}],\"unknown\":1}");
        // The unknown key has no field and is passed over; convertJSONObject2Obj also takes raw
        // JSON text, and a null JSONObject, here what optJSONObject returns for an absent key,
        // gives null.
        Goods goods = JSONObjectUtility.convertJSONObject2Obj(json, Goods.class);
        assertEquals(12L, goods.id);
        assertEquals("试纸/50片", goods.title);
        assertEquals(99.5, goods.salePrice, 0);
        assertTrue(goods.isHot);
        assertEquals("新品", goods.label.name);
        assertEquals(2, goods.labels.size());
        assertEquals("b", goods.labels.get(1).name);

        Goods fromText = JSONObjectUtility.convertJSONObject2Obj("{\"id\":3}", Goods.class);
        assertEquals(3L, fromText.id);
        assertNull(JSONObjectUtility.convertJSONObject2Obj(json.optJSONObject("missing"), Goods.class));
    }

    @Test
    public void anArrayGivesOneObjectPerElementInOrder() throws Exception {
        JSONArray array = new JSONObject("{\"itemList\":[{\"id\":1},{\"id\":2},{\"id\":3}]}").optJSONArray("itemList");
        // One object per element, kept in array order.
        List<Goods> list = JSONObjectUtility.convertJSONArray2Array(array, Goods.class);
        assertEquals(3, list.size());
        assertEquals(1L, list.get(0).id);
        assertEquals(3L, list.get(2).id);
        // an absent list converts to an empty one
        assertTrue(JSONObjectUtility.convertJSONArray2Array(new JSONObject().optJSONArray("itemList"), Goods.class).isEmpty());
    }

    @Test
    public void theReflectVariantSetsOnlyTheNamedFields() throws Exception {
        // The strings "7", "1.5" and "true" must land as long, double and boolean; a JSON null and
        // an empty object both leave stock at -1 and title null.
        JSONArray array = new JSONArray("[{\"id\":\"7\",\"title\":\"米饭\",\"salePrice\":\"1.5\",\"isHot\":\"true\",\"stock\":null},{}]");
        List<Goods> list = JSONObjectUtility.convertJSONArray2ArrayReflect(array, Goods.class);
        assertEquals(2, list.size());
        Goods first = list.get(0);
        assertEquals(7L, first.id);
        assertEquals("米饭", first.title);
        assertEquals(1.5, first.salePrice, 0);
        assertTrue(first.isHot);
        assertEquals(-1, first.stock);
        assertEquals(-1, list.get(1).stock);
        assertNull(list.get(1).title);
    }
}
