/*
 * Builds a Modifier from a JSON object when Gson is given this adapter for Modifier. "No" is read
 * without a check, and each other scalar key is copied only when present, so absent keys leave the
 * Modifier's own defaults. Entries under "Times" are comma-separated strings, each split into a
 * ModifierTime that points back to the new Modifier and is added to its time collection.
 */
package de.miritra.duratec.entity.deserializer;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.ModifierTime;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ModifierDeserializer implements JsonDeserializer<Modifier> {

    @Override
    public Modifier deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Modifier mod = new Modifier();
        // "No" is required: when the key is absent, get returns null and getAsInt throws, which
        // aborts the whole parse.
        mod.setNo(json.getAsJsonObject().get("No").getAsInt());

        // These checks catch only absent keys; a key present with JSON null gives a JsonNull,
        // whose getAs calls throw.
        if (json.getAsJsonObject().get("Name") != null) {
            mod.setName(json.getAsJsonObject().get("Name").getAsString());
        }

        if (json.getAsJsonObject().get("Type") != null) {
            mod.setType(json.getAsJsonObject().get("Type").getAsInt());
        }

        if (json.getAsJsonObject().get("Value") != null) {
            mod.setValue(json.getAsJsonObject().get("Value").getAsString());
        }

        if (json.getAsJsonObject().get("Effect") != null) {
            mod.setEffect(json.getAsJsonObject().get("Effect").getAsInt());
        }

        if (json.getAsJsonObject().get("Pos") != null) {
            mod.setPos(json.getAsJsonObject().get("Pos").getAsInt());
        }

        if (json.getAsJsonObject().get("LinkName") != null) {
            // LinkName is read as an int, not as a string.
            mod.setLinkName(json.getAsJsonObject().get("LinkName").getAsInt());
        }

        if (json.getAsJsonObject().get("NotWith") != null) {
            mod.setNotWith(json.getAsJsonObject().get("NotWith").getAsString());
        }

        if (json.getAsJsonObject().get("Suspend") != null) {
            mod.setSuspend(json.getAsJsonObject().get("Suspend").getAsString());
        }

        if (json.getAsJsonObject().get("Factor") != null) {
            // Factor is parsed as a float, so a numeric string such as "1.5" is accepted as well
            // as a number.
            mod.setFactor(json.getAsJsonObject().get("Factor").getAsFloat());
        }

        if (json.getAsJsonObject().isJsonObject()) {
            // Logs the full incoming object at verbose level on every call.
            Log.v("jsonObect", json.getAsJsonObject().toString());
            if (json.getAsJsonObject().get("Times") != null) {
                // "Times" must be a JSON array, otherwise getAsJsonArray throws; an empty array
                // leaves the time collection as it was.
                JsonArray times = json.getAsJsonObject().get("Times").getAsJsonArray();
                List<ModifierTime> modifierTimes = new ArrayList<>();
                for (int i = 0; i < times.size(); i++) {
                    // each entry is "start,end,days"
                    String[] array = times.get(i).getAsString().split(",");

                    // Entries that do not split into exactly three parts are dropped without
                    // error; split discards trailing empty parts, so "a,b," gives two parts and is
                    // skipped.
                    if (array.length == 3) {
                        ModifierTime mt = new ModifierTime();
                        mt.setStart(array[0]);
                        mt.setEnd(array[1]);
                        mt.setDays(array[2]);
                        mt.setModifier(mod);
                        modifierTimes.add(mt);
                        // Requires getTimes() on a new Modifier to return a modifiable collection;
                        // the back-reference set just above links each time to its modifier.
                        mod.getTimes().add(mt);
                    }
                }
            }
        }
        return mod;
    }
}
