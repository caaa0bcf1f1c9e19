// Stand-in for the vivo union SDK's parse result (com.vivo.unionsdk.parser), outside code not shipped here.
package com.vivo.unionsdk.parser;

import java.util.Map;

/**
 * The key/value pairs a {@link ResponseParser} read from a response.
 */
public class ParseResult {
    private Map<String, String> values;

    public void setValues(Map<String, String> values) {
        this.values = values;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
