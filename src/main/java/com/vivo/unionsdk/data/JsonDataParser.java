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
    protected ParseResult parseData(JSONObject jsonobject)
    {
        try
        {
            // The "value" field holds a JSON object encoded as a string, so it is parsed a second
            // time.
            String s = jsonobject.getJSONObject("data").getString("value");
            JSONObject jsonobject1 = new JSONObject(s);
            HashMap hashmap = new HashMap();
            String s1;
            // Every key of that inner object is copied into the map, with its value read as a
            // string.
            for(Iterator iterator = jsonobject1.keys(); iterator.hasNext(); hashmap.put(s1, jsonobject1.getString(s1)))
                s1 = (String)iterator.next();

            ParseResult data = new ParseResult();
            data.setValues(hashmap);
            return data;
        }
        catch(Throwable throwable)
        {
            // Failures, including JSONException, propagate unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
