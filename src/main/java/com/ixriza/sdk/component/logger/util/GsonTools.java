/*
 * Merges JSON objects into a base object in place. The String and Map overloads parse their inputs
 * into JsonObjects, pass them to the varargs overload and return the merged base; that overload
 * applies each patch in turn through a recursive private merge. Keys missing from the base are
 * added and arrays under the same key are concatenated. Nested objects are merged by recursion, and
 * any other clash is settled by the chosen ConflictStrategy.
 */
package com.ixriza.sdk.component.logger.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.logger.exception.JsonMergeConflictException;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * <pre>
 * The Gson Tools
 * 1. Merge Json object
 *
 * Usage:
 * GsonTools.extendJsonObject(base, GsonTools.ConflictStrategy.PREFER_FIRST_OBJ, patch);
 *</pre>
 */
public class GsonTools {

    /**
     * <pre>
     * Extend the json with the map provided by the user in the parameter
     * if there is a json attribute conflict, it is resolved according to the given priority
     *</pre>
     *
     * @param json
     *            base json string
     * @param priority
     *            the merge priority
     * @param map
     *            the map filled by user
     * @return the merged json object
     * @throws JsonMergeConflictException
     *             if the attribute conflicts and the priority is THROW_EXCEPTION
     */
    public static JsonObject extendJsonObject(String json, final ConflictStrategy priority, Map<String, String> map)
            throws JsonMergeConflictException {
        JsonParser parser = new JsonParser();
        JsonObject base = parser.parse(json).getAsJsonObject();

        JsonObject patch = new JsonObject();
        for (Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Every map value is added as a JSON string property, so numbers and booleans in the
            // map are not kept as their own types.
            patch.addProperty(key, value);
        }
        extendJsonObject(base, priority, patch);
        return base;
    }

    public static JsonObject extendJsonObject(String json, final ConflictStrategy priority, String patchJson)
            throws JsonMergeConflictException {
        JsonParser parser = new JsonParser();
        JsonObject base = parser.parse(json).getAsJsonObject();
        JsonObject patch = parser.parse(patchJson).getAsJsonObject();
        extendJsonObject(base, priority, patch);
        return base;
    }

    public static void extendJsonObject(JsonObject base, final ConflictStrategy priority, JsonObject... patches)
            throws JsonMergeConflictException {
        // Patches apply in order, so later patches see what earlier ones added; with
        // PREFER_FIRST_OBJ, the first value written for a key wins.
        for (JsonObject e : patches) {
            extendJsonObject(base, e, priority);
        }
    }

    private static void extendJsonObject(JsonObject base, JsonObject patch, final ConflictStrategy priority)
            throws JsonMergeConflictException {
        Set<Entry<String, JsonElement>> entries = patch.entrySet();
        for (Entry<String, JsonElement> entry : entries) {
            String key = entry.getKey();
            JsonElement patchJsonElement = entry.getValue();
            if (base.has(key)) {
                JsonElement baseJsonElement = base.get(key);
                if (baseJsonElement.isJsonArray() && patchJsonElement.isJsonArray()) {
                    JsonArray baseArray = baseJsonElement.getAsJsonArray();
                    JsonArray patchArray = patchJsonElement.getAsJsonArray();
                    // Patch items are appended without removing duplicates: [1,2] merged with
                    // [2,3] gives [1,2,2,3].
                    for (int i = 0; i < patchArray.size(); i++) {
                        JsonElement e = patchArray.get(i);
                        baseArray.add(e);
                    }
                } else if (baseJsonElement.isJsonObject() && patchJsonElement.isJsonObject()) {
                    JsonObject baseObject = baseJsonElement.getAsJsonObject();
                    JsonObject patchObject = patchJsonElement.getAsJsonObject();
                    // Recursion changes the base's nested object in place, so the change shows up
                    // in the enclosing base.
                    extendJsonObject(baseObject, patchObject, priority);
                } else {
                    // Reached when the kinds differ (for example, array against object) or both
                    // sides are primitives or nulls.
                    handleMergeConflict(key, base, baseJsonElement, patchJsonElement, priority);
                }
            } else {
                base.add(key, patchJsonElement);
            }
        }
    }

    private static void handleMergeConflict(String key, JsonObject base, JsonElement baseJsonElement,
            JsonElement patchJsonElement, final ConflictStrategy priority) throws JsonMergeConflictException {
        switch (priority) {
            case PREFER_FIRST_OBJ:
                // The base value stays and the patch value is dropped.
                break;
            case PREFER_SECOND_OBJ:
                base.add(key, patchJsonElement);
                break;
            case PREFER_NON_NULL:
                // Replaces only a JSON null with a non-null value: {"a":null} with {"a":5} becomes
                // 5, while {"a":1} with {"a":5} stays 1.
                if (baseJsonElement.isJsonNull() && !patchJsonElement.isJsonNull()) {
                    base.add(key, patchJsonElement);
                }
                break;
            case THROW_EXCEPTION:
                // Keys already merged before this conflict stay in the base, because the merge is
                // not rolled back.
                throw new JsonMergeConflictException("Key " + key + " exists in both objects and "
                        + "the conflict resolution priority is " + priority);
            default:
                // Reached only by a ConflictStrategy constant that has no case above.
                throw new UnsupportedOperationException("The conflict priority " + priority
                        + " is unknown and cannot be processed");
        }
    }

    public enum ConflictStrategy {
        THROW_EXCEPTION, PREFER_FIRST_OBJ, PREFER_SECOND_OBJ, PREFER_NON_NULL
    }

}
