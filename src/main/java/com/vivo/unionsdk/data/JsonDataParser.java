/*
 * Turns a response whose data.value field holds a JSON object encoded as text into a ParseResult
 * mapping each of that object's keys to its value as a string.
 */
package com.vivo.unionsdk.data;

import android.content.Context;

import com.vivo.unionsdk.parser.ParseResult;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

class JsonDataParser extends com.vivo.unionsdk.parser.ResponseParser
{

    public JsonDataParser(Context context)
    {
    }

    @Override
    protected ParseResult parseData(JSONObject json)
    {
        try
        {
            // The value field is itself JSON text, so it is parsed a second time; a missing data
            // or value field throws JSONException.
            JSONObject valueJson = new JSONObject(json.getJSONObject("data").getString("value"));
            HashMap values = new HashMap();
            String key;
            // The loop body reads the next key first, then the update step stores that key's
            // string value.
            for(Iterator iterator = valueJson.keys(); iterator.hasNext(); values.put(key, valueJson.getString(key)))
                key = (String)iterator.next();

            ParseResult data = new ParseResult();
            data.setValues(values);
            return data;
        }
        catch(Throwable throwable)
        {
            // sneakyThrow never returns normally; the throw is there only to satisfy the compiler.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
