/*
 * Turns the JSON parameter body into service BoundParameter objects in two steps. The REST
 * unmarshaller parses the text into a v1 BoundParameterList; then each entry keeps its name and
 * has its value converted to an AllType by AttributeUnmarshaller. JSON errors and cast failures
 * are rethrown as IllegalArgumentException with the original as cause.
 */
package com.zalberio.midev.json;

import com.zalberio.midev.feature.jaxb.v1.AttributeUnmarshaller;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.service.feature.rest.v1.BoundParameterUnmarshaller;
import com.zalberio.midev.service.feature.v1.BoundParameterList;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONException;

/**
 * Parses the {"parameters":[…]} body of the REST SQL requests into service bound parameters.
 */
public final class BoundParameterUnmarshaller2 {
    private BoundParameterUnmarshaller2() {
    }

    /**
     * Returns null for empty text and for an empty parameter list. Malformed JSON raises
     * IllegalArgumentException.
     */
    public static List<BoundParameter> parse(String json) {
        BoundParameterList list;
        try {
            list = BoundParameterUnmarshaller.unmarshal(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid bound parameters: " + e.getMessage(), e);
        } catch (ClassCastException e) {
            // A cast failure is reported as the body not being a JSON object, for example a bare
            // array.
            throw new IllegalArgumentException("Bound parameters must be a JSON object.", e);
        }
        // When the unmarshaller returns null, the caller gets null rather than a list.
        if (list == null) {
            return null;
        }
        // Sized to the entry count; the entries keep their order.
        List<BoundParameter> result = new ArrayList<>(list.getBoundParameter().size());
        for (com.zalberio.midev.service.feature.v1.BoundParameter bp : list.getBoundParameter()) {
            result.add(new BoundParameter(bp.getName(), AttributeUnmarshaller.unmarshal(bp.getValue())));
        }
        return result;
    }
}
