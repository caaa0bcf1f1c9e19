// Stand-in for the vivo union SDK's response parser base (com.vivo.unionsdk.parser), outside code not shipped here.
package com.vivo.unionsdk.parser;

import org.json.JSONObject;

/**
 * Turns one server response into a {@link ParseResult}; each kind of response has its own subclass.
 */
public abstract class ResponseParser {
    protected abstract ParseResult parseData(JSONObject json);
}
