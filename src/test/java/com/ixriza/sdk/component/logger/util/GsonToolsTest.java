/*
 * Tests of GsonTools.extendJsonObject, which merges JSON objects into a base object and settles
 * clashing keys by a ConflictStrategy. In the merges shown, arrays are appended, nested objects
 * are merged key by key, and new keys are added; the String overloads return the merged object.
 */
package com.ixriza.sdk.component.logger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.logger.exception.JsonMergeConflictException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GsonToolsTest {

    @Test
    public void mergeSettlesClashesByStrategy() throws Exception {
        JsonObject base = json("{'a':1,'n':null,'list':[1],'o':{'x':1}}");
        // Under PREFER_NON_NULL the base keeps a=1 over 2 but takes n=3 over null; list [1] and
        // [2] become [1,2], o gains y, and new is added.
        GsonTools.extendJsonObject(base, GsonTools.ConflictStrategy.PREFER_NON_NULL,
                json("{'a':2,'n':3,'list':[2],'o':{'y':2},'new':true}"));
        assertEquals(json("{'a':1,'n':3,'list':[1,2],'o':{'x':1,'y':2},'new':true}"), base);

        GsonTools.extendJsonObject(base, GsonTools.ConflictStrategy.PREFER_SECOND_OBJ, json("{'a':5}"));
        assertEquals(5, base.get("a").getAsInt());
        try {
            // The clash is on o.x, 1 against 9.
            GsonTools.extendJsonObject(base, GsonTools.ConflictStrategy.THROW_EXCEPTION, json("{'z':0,'o':{'x':9}}"));
            fail();
        } catch (JsonMergeConflictException expected) {
            // The merge throws, yet z, which came before the clash, is already in base, so a
            // failed merge leaves the base partly changed.
            assertEquals(json("{'a':5,'n':3,'list':[1,2],'o':{'x':1,'y':2},'new':true,'z':0}"), base);
        }
    }

    @Test
    public void theStringOverloadsReturnTheMerge() throws Exception {
        GsonTools.ConflictStrategy first = GsonTools.ConflictStrategy.PREFER_FIRST_OBJ;
        // The Map's values are strings, so b comes back as "2", while a keeps 1 under
        // PREFER_FIRST_OBJ.
        assertEquals(json("{'a':1,'b':'2'}"), GsonTools.extendJsonObject("{\"a\":1}", first, Map.of("a", "0", "b", "2")));
        assertEquals(json("{'a':1,'b':2}"), GsonTools.extendJsonObject("{\"a\":1}", first, "{\"b\":2}"));
    }

    private static JsonObject json(String text) {
        // Single quotes keep the JSON literals free of escapes and are turned into double quotes
        // before parsing.
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }
}
