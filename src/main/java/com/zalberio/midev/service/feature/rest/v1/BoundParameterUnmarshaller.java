/*
 * Turns a JSON text holding a parameters array into a BoundParameterList, with one BoundParameter
 * per array entry in array order. The public unmarshal parses the text with json-lib and reads
 * each entry's name, optional valueType and optional crs.properties.name. It hands the raw value
 * and those two strings to the private unmarshal, which picks an AttributeValue subclass from the
 * Java type json-lib produced and from the valueType. JSON nulls and null objects go to
 * createNull, which needs a valueType to choose the typed empty value. Any value that no branch
 * can interpret ends in IllegalArgumentException, so one bad parameter fails the whole list.
 */
package com.zalberio.midev.service.feature.rest.v1;

import com.zalberio.geometry.geojson.v1.GeoJsonGeometryUnmarshaller;
import com.zalberio.midev.service.common.geojson.v1.GeometryObject;
import com.zalberio.midev.service.common.json.GeoJsonObject;
import com.zalberio.midev.service.common.json.mapping.style.v1.Style;
import com.zalberio.midev.service.common.json.serializer.v1.GeoJsonObjectDeserializer;
import com.zalberio.midev.service.feature.v1.BoundParameter;
import com.zalberio.midev.service.feature.v1.BoundParameterList;
import com.zalberio.midev.service.featurecollection.v1.AttributeDataType;
import com.zalberio.midev.service.featurecollection.v1.AttributeValue;
import com.zalberio.midev.service.featurecollection.v1.BinaryValue;
import com.zalberio.midev.service.featurecollection.v1.BooleanValue;
import com.zalberio.midev.service.featurecollection.v1.ByteValue;
import com.zalberio.midev.service.featurecollection.v1.DateTimeValue;
import com.zalberio.midev.service.featurecollection.v1.DateValue;
import com.zalberio.midev.service.featurecollection.v1.DecimalValue;
import com.zalberio.midev.service.featurecollection.v1.DoubleValue;
import com.zalberio.midev.service.featurecollection.v1.FloatValue;
import com.zalberio.midev.service.featurecollection.v1.GeometryValue;
import com.zalberio.midev.service.featurecollection.v1.GridValue;
import com.zalberio.midev.service.featurecollection.v1.IntValue;
import com.zalberio.midev.service.featurecollection.v1.LongValue;
import com.zalberio.midev.service.featurecollection.v1.RasterValue;
import com.zalberio.midev.service.featurecollection.v1.ScalarAttributeDefinition;
import com.zalberio.midev.service.featurecollection.v1.ShortValue;
import com.zalberio.midev.service.featurecollection.v1.StringValue;
import com.zalberio.midev.service.featurecollection.v1.StyleValue;
import com.zalberio.midev.service.featurecollection.v1.TimeSpanValue;
import com.zalberio.midev.service.featurecollection.v1.TimeValue;
import com.zalberio.midev.service.geometries.v1.FeatureGeometry;
import com.zalberio.midev.service.style.geojson.v1.GeoJsonStyleUnmarshaller;
import com.zalberio.midev.table.geojson.AttributeConverter;

import java.math.BigDecimal;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.lang3.StringUtils;

/**
 * Methods for converting a parametrized json into JAXB object form.
 * The format is:
 * <code>
 * {
 *   "parameters": [
 *     {
 *       "name": "parameterName",
 *       "value": value,
 *       "valueType": "DateTime",
 *       "crs": {
 *         "type": "name",
 *         "properties": {
 *           "name": "epsg:4326"
 *         }
 *       }
 *     }
 *   ]
 * }
 * </code>
 * "valueType" and "crs" are optional. A value may be a string, number, boolean, null,
 * a GeoJSON geometry or a style.
 */
public final class BoundParameterUnmarshaller {
    private BoundParameterUnmarshaller() {
    }

    private static final String PARAMETERS = "parameters";
    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String CRS = "crs";
    private static final String PROPERTIES = "properties";
    private static final String VALUE_TYPE = "valueType";

    /**
     * Returns null, not an empty list, both for null or empty input and for an empty parameters
     * array, so callers must check for null.
     */
    public static BoundParameterList unmarshal(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        // The cast requires the text to be a JSON object; a top-level JSON array would raise
        // ClassCastException here.
        JSONObject jsonObject = (JSONObject) JSONSerializer.toJSON(json);

        JSONArray parameterList = jsonObject.getJSONArray(PARAMETERS);
        if (parameterList.isEmpty()) {
            return null;
        }
        BoundParameterList result = new BoundParameterList();

        for (int n = 0; n < parameterList.size(); n++) {
            JSONObject param = parameterList.getJSONObject(n);
            BoundParameter bp = new BoundParameter();
            String crs = null;
            // The crs is read only when the key is present, and it then needs both a properties
            // object and a name inside it; it only affects geometry values, and geometries without
            // it get the default applied in the private unmarshal.
            if (param.has(CRS)) {
                JSONObject crsObj = param.getJSONObject(CRS);
                JSONObject properties = crsObj.getJSONObject(PROPERTIES);
                crs = properties.getString(NAME);
            }
            // type stays null when valueType is absent, which keeps strings as plain text, lets
            // numbers be typed from their Java class and makes a null value fail in createNull.
            String type = null;
            if (param.has(VALUE_TYPE)) {
                type = param.getString(VALUE_TYPE);
            }
            bp.setName(param.getString(NAME));
            bp.setValue(unmarshal(param.get(VALUE), type, crs));
            result.getBoundParameter().add(bp);
        }
        return result;
    }

    /**
     * Chooses the value class by testing the Java type of value first and consulting type only
     * inside each branch; Boolean values and non-null objects ignore type entirely, and crs is
     * used only for geometries.
     */
    private static AttributeValue unmarshal(Object value, String type, String crs) {
        // Strings can parse into any of date, time, dateTime, btw.
        // Numbers need the type otherwise there is no way to distinguish btw. int, long, timespan.
        if (value instanceof String) {
            String val = (String) value;
            if (StringUtils.isEmpty(type)) {
                StringValue result = new StringValue();
                result.setValue(val);
                return result;
            }
            if ("Date".equalsIgnoreCase(type)) {
                ScalarAttributeDefinition ad = new ScalarAttributeDefinition();
                ad.setDataType(AttributeDataType.DATE);
                return AttributeConverter.createAttributeValue(ad, val);
            }
            if ("Time".equalsIgnoreCase(type)) {
                ScalarAttributeDefinition ad = new ScalarAttributeDefinition();
                ad.setDataType(AttributeDataType.TIME);
                return AttributeConverter.createAttributeValue(ad, val);
            }
            if ("DateTime".equalsIgnoreCase(type)) {
                ScalarAttributeDefinition ad = new ScalarAttributeDefinition();
                ad.setDataType(AttributeDataType.DATE_TIME);
                return AttributeConverter.createAttributeValue(ad, val);
            }
            // Any other valueType, such as String, keeps the string as plain text too.
            StringValue result = new StringValue();
            result.setValue(val);
            return result;
        } else if (value instanceof Number) {
            Number num = (Number) value;
            // Timespan and Decimal are checked before the Java class, so they override it; for
            // example 2.5 with valueType Timespan becomes a TimeSpanValue of 2, since longValue
            // truncates.
            if ("Timespan".equalsIgnoreCase(type)) {
                TimeSpanValue result = new TimeSpanValue();
                result.setValue(num.longValue());
                return result;
            }
            if ("Decimal".equalsIgnoreCase(type)) {
                DecimalValue result = new DecimalValue();
                // Building the BigDecimal from the number's text keeps the digits as parsed, so
                // 0.1 becomes exactly 0.1 instead of the binary expansion that new
                // BigDecimal(double) would give.
                result.setValue(new BigDecimal(num.toString()));
                return result;
            }
            // Short and Byte are widened into IntValue rather than kept narrow. A valueType of Long
            // or Double widens any number to that type.
            if ((num instanceof Integer || num instanceof Short || num instanceof Byte)
                    && !"Long".equalsIgnoreCase(type) && !"Double".equalsIgnoreCase(type)) {
                IntValue result = new IntValue();
                result.setValue(num.intValue());
                return result;
            }
            // Reached by Long values and by any number typed Long; a Double typed Long is
            // truncated, so 3.9 gives 3.
            if (num instanceof Long || "Long".equalsIgnoreCase(type)) {
                LongValue result = new LongValue();
                result.setValue(num.longValue());
                return result;
            }
            // A Float becomes a DoubleValue, not a FloatValue. Other Number classes, such as
            // BigInteger or BigDecimal, match none of these checks unless typed Timespan, Decimal,
            // Long or Double, and fall through to the exception at the end.
            if (num instanceof Double || num instanceof Float || "Double".equalsIgnoreCase(type)) {
                DoubleValue result = new DoubleValue();
                result.setValue(num.doubleValue());
                return result;
            }
        } else if (value instanceof Boolean) {
            // The valueType is not consulted, so a boolean with any valueType, even Int, becomes a
            // BooleanValue.
            BooleanValue result = new BooleanValue();
            result.setValue((Boolean) value);
            return result;
        } else if (value instanceof JSONObject) {
            // A null JSONObject is handled the same way as JSONNull below, so the valueType
            // decides which empty value is returned.
            if (((JSONObject) value).isNullObject()) {
                return createNull(type);
            }
            // Non-null objects are reparsed from their JSON text as GeoJSON; only styles and
            // geometry objects are accepted, and any other GeoJSON object falls through to the
            // exception.
            GeoJsonObject obj = GeoJsonObjectDeserializer.deserializeGeoJsonObject(value.toString());
            if (obj instanceof Style) {
                StyleValue result = new StyleValue();
                result.setValue(GeoJsonStyleUnmarshaller.unmarshal((Style) obj));
                return result;
            }
            if (obj instanceof GeometryObject) {
                GeometryValue result = new GeometryValue();
                FeatureGeometry geom = GeoJsonGeometryUnmarshaller.toFeatureGeometry(GeoJsonGeometryUnmarshaller.unmarshal((GeometryObject) obj));
                result.setFeatureGeometry(geom);
                // A geometry without a crs is labeled epsg:4326; a given crs string is set as it
                // is, with no check here.
                if (crs == null) {
                    crs = "epsg:4326";
                }
                geom.setSrsName(crs);
                return result;
            }
        } else if (value instanceof JSONNull) {
            return createNull(type);
        }
        // The message embeds the value's text, or "null" when value itself is null, since
        // String.valueOf handles null.
        throw new IllegalArgumentException("Unable to interpret type from value. Try adding a \"valueType\" to parameter: " + String.valueOf(value));
    }

    /**
     * Returns a freshly constructed value object of the class named by type, matched ignoring
     * case, with nothing set on it. It accepts more names than the number path handles, including
     * Byte, Short, Float, Int, Binary, Grid and Raster, and Timespan and TimeSpan count as the
     * same name because of the case-insensitive match.
     */
    static AttributeValue createNull(String type) {
        if ("Boolean".equalsIgnoreCase(type)) {
            return new BooleanValue();
        } else if ("Byte".equalsIgnoreCase(type)) {
            return new ByteValue();
        } else if ("Date".equalsIgnoreCase(type)) {
            return new DateValue();
        } else if ("Time".equalsIgnoreCase(type)) {
            return new TimeValue();
        } else if ("DateTime".equalsIgnoreCase(type)) {
            return new DateTimeValue();
        } else if ("TimeSpan".equalsIgnoreCase(type)) {
            return new TimeSpanValue();
        } else if ("Decimal".equalsIgnoreCase(type)) {
            return new DecimalValue();
        } else if ("Double".equalsIgnoreCase(type)) {
            return new DoubleValue();
        } else if ("Float".equalsIgnoreCase(type)) {
            return new FloatValue();
        } else if ("Short".equalsIgnoreCase(type)) {
            return new ShortValue();
        } else if ("Int".equalsIgnoreCase(type)) {
            return new IntValue();
        } else if ("Long".equalsIgnoreCase(type)) {
            return new LongValue();
        } else if ("String".equalsIgnoreCase(type)) {
            return new StringValue();
        } else if ("Binary".equalsIgnoreCase(type)) {
            return new BinaryValue();
        } else if ("Geometry".equalsIgnoreCase(type)) {
            return new GeometryValue();
        } else if ("Style".equalsIgnoreCase(type)) {
            return new StyleValue();
        } else if ("Grid".equalsIgnoreCase(type)) {
            return new GridValue();
        } else if ("Raster".equalsIgnoreCase(type)) {
            return new RasterValue();
        }
        else if (StringUtils.isEmpty(type)) {
            // A null or empty type gets its own message, separate from the one for an unrecognized
            // name.
            throw new IllegalArgumentException("Unable to create null value without valueType.");
        }
        else {
            throw new IllegalArgumentException("Unable to create null value for valueType: " + type);
        }
    }
}
