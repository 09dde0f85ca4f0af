/*
 * Converts a parsed GeoJSON FeatureCollection into a new in-memory feature collection for the
 * table described by IFeatureMetadata. For each feature, convert picks the srs name (the feature's
 * crs, else the collection's) and maps every property to its attribute through a case-insensitive
 * lookup and toAllType. It then puts the GeoJSON geometry into the first geometry attribute via
 * toGeometry and reorders the values into the table's attribute order. An id, when present,
 * becomes a Key made from its string form. Any error stops the whole conversion with
 * IllegalArgumentException.
 */
package com.zalberio.midev.persistence.json.jackson.feature;

import com.zalberio.geometry.geojson.v1.GeoJsonGeometryUnmarshaller;
import com.zalberio.geometry.jaxb.GeometryUnmarshaller;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.Key;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.impl.Geometry;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;
import com.zalberio.midev.service.common.geojson.v1.GeometryObject;
import com.zalberio.midev.service.common.json.GeoJsonObject;
import com.zalberio.midev.service.common.json.serializer.v1.GeoJsonObjectDeserializer;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a parsed GeoJSON feature collection into features of a table. Property values are
 * converted to the types of the table's attributes; the feature geometry goes to the table's first
 * geometry attribute.
 */
public final class FeatureCollectionConverter {
    private FeatureCollectionConverter() {
    }

    /**
     * Values are kept in attribute order. A property that names no attribute of the table, or a value that does not fit its attribute,
     * raises IllegalArgumentException.
     */
    public static IFeatureCollection convert(FeatureCollection fc, IFeatureMetadata metadata) {
        AttributeDefinitionCollection definitions = metadata.getAttributeDefinitions();
        // Gathered once for all features; only the first entry is ever used.
        List<IGeometryAttributeDefinition> geometries = FeatureUtilities.getAllGeometryAttributeDefinition(definitions);
        // The result gets fresh FeatureMetadata over the same definitions and primary key, not the
        // caller's metadata object.
        com.zalberio.midev.feature.impl.FeatureCollection result = new com.zalberio.midev.feature.impl.FeatureCollection(
                new FeatureMetadata(definitions, metadata.getPrimaryKeyMetadata()));
        String collectionSrs = srsName(fc.getCrs());
        for (Feature feature : fc.getFeatures()) {
            String srs = srsName(feature.getCrs());
            // The feature's crs wins; for example, a collection in epsg:4326 with one feature in
            // epsg:3857 uses 3857 for that feature's geometries only.
            srs = srs != null ? srs : collectionSrs;
            Map<String, AllType> values = new LinkedHashMap<>();
            for (Map.Entry<String, Object> property : feature.getProperties().entrySet()) {
                // The lookup ignores case, so property "NAME" maps to attribute "Name", and the
                // value is stored under the definition's own spelling.
                IAttributeDefinition definition = definitions.get(property.getKey());
                if (definition == null) {
                    throw new IllegalArgumentException("Unknown attribute: " + property.getKey());
                }
                // Two properties differing only in case land on the same key, and the one iterated
                // later overwrites the other.
                values.put(definition.getName(), toAllType(definition, property.getValue(), srs));
            }
            // The geometry is put after the properties, so it overwrites a property that names the
            // same geometry attribute.
            if (feature.getGeometry() != null) {
                if (geometries.isEmpty()) {
                    throw new IllegalArgumentException("The table has no geometry attribute.");
                }
                values.put(geometries.get(0).getName(), new AllType(AttributeType.GEOMETRY, toGeometry(feature.getGeometry(), srs)));
            }
            // Rebuilt in definition order; attributes the feature does not mention are left out
            // rather than set to null.
            Map<String, AllType> ordered = new LinkedHashMap<>();
            for (IAttributeDefinition definition : definitions) {
                if (values.containsKey(definition.getName())) {
                    ordered.put(definition.getName(), values.get(definition.getName()));
                }
            }
            Object id = feature.getId();
            // The id is turned into text, so a numeric 7 and the string "7" give the same Key.
            result.add(new com.zalberio.midev.feature.impl.Feature(id == null ? null : Key.valueOf(String.valueOf(id)), ordered));
        }
        return result;
    }

    /**
     * The name of a GeoJSON named crs, {"type":"name","properties":{"name":"epsg:4326"}}, or null.
     */
    private static String srsName(Map<String, Object> crs) {
        // A missing crs, non-map properties or no name all give null, so the caller falls back to
        // the outer srs.
        Object properties = crs == null ? null : crs.get("properties");
        Object name = properties instanceof Map ? ((Map<?, ?>) properties).get("name") : null;
        return name == null ? null : String.valueOf(name);
    }

    /**
     * A crs of the geometry itself wins over srs.
     */
    private static Geometry toGeometry(GeometryObject geometry, String srs) {
        com.zalberio.midev.service.geometries.v1.Geometry v1 = GeoJsonGeometryUnmarshaller.unmarshal(geometry);
        // The srs is filled in only when the geometry has none of its own; a null srs leaves it
        // unset.
        if (v1.getSrsName() == null) {
            v1.setSrsName(srs);
        }
        return GeometryUnmarshaller.unmarshal(v1);
    }

    private static AllType toAllType(IAttributeDefinition definition, Object value, String srs) {
        AttributeType type = definition.getDataType();
        // Null becomes a typed null for every attribute type, before any type check.
        if (value == null) {
            return new AllType(type, null);
        }
        try {
            // Each branch parses the text form, so a JSON number 5 and the string "5" are both
            // accepted for numeric types.
            String text = String.valueOf(value);
            switch (type) {
                case BOOLEAN:
                    // Accepts a real Boolean or the text true/false in any case; other text such
                    // as "yes" reaches the final throw.
                    if (value instanceof Boolean || "true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                        return new AllType(type, Boolean.valueOf(text));
                    }
                    break;
                case BYTE:
                    // Exact narrowing from BigDecimal: "12.0" gives 12, but "12.5", or "300" for a
                    // byte, raises ArithmeticException, which the catch turns into
                    // IllegalArgumentException.
                    return new AllType(type, new BigDecimal(text).byteValueExact());
                case SHORT:
                    return new AllType(type, new BigDecimal(text).shortValueExact());
                case INT:
                    return new AllType(type, new BigDecimal(text).intValueExact());
                case LONG:
                // TIME_SPAN is held as a long, the same as LONG.
                case TIME_SPAN:
                    return new AllType(type, new BigDecimal(text).longValueExact());
                case FLOAT:
                    // Float.valueOf rounds to the nearest float and raises no range error; "1e40"
                    // becomes Infinity.
                    return new AllType(type, Float.valueOf(text));
                case DOUBLE:
                    return new AllType(type, Double.valueOf(text));
                case DECIMAL:
                    return new AllType(type, new BigDecimal(text));
                case STRING:
                case STYLE:
                    return new AllType(type, text);
                case DATE:
                    // ISO_DATE accepts an optional offset, which LocalDate.from discards; the TIME
                    // and DATE_TIME parsers likewise drop an offset rather than convert by it.
                    return new AllType(type, LocalDate.from(DateTimeFormatter.ISO_DATE.parse(text)));
                case TIME:
                    return new AllType(type, LocalTime.from(DateTimeFormatter.ISO_TIME.parse(text)));
                case DATE_TIME:
                    return new AllType(type, LocalDateTime.from(DateTimeFormatter.ISO_DATE_TIME.parse(text)));
                case BINARY:
                    // Uses the standard Base64 alphabet; URL-safe or malformed text raises
                    // IllegalArgumentException, which the catch wraps with the attribute name.
                    return new AllType(type, Base64.getDecoder().decode(text));
                case GEOMETRY:
                    // A geometry property must be a JSON object. It is serialized back to text and
                    // parsed as GeoJSON, and only a GeometryObject is accepted; any other
                    // GeoJsonObject reaches the final throw.
                    if (value instanceof Map) {
                        String json = ObjectMapperFactory.defaultInstance().valueToTree(value).toString();
                        GeoJsonObject object = GeoJsonObjectDeserializer.deserializeGeoJsonObject(json);
                        if (object instanceof GeometryObject) {
                            return new AllType(type, toGeometry((GeometryObject) object, srs));
                        }
                    }
                    break;
                // Types without a case, and the break branches above, all reach the final throw.
                default:
                    break;
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid value for attribute " + definition.getName() + ": " + value, e);
        }
        throw new IllegalArgumentException("Invalid value for attribute " + definition.getName() + ": " + value);
    }
}
