/*
 * Streams features as one GeoJSON FeatureCollection through the JsonGenerator given at
 * construction. writeAsObject takes the first geometry attribute as each feature's geometry,
 * writes the crs and the Metadata array, then writes one Feature object per iterator element, with
 * the other attributes as properties. writeValue chooses the JSON form of each attribute value
 * from its Java type. Geometries go through writeGeometry, writeCoordinates and writePosition,
 * which recurse over JTS geometries to build the nested coordinate arrays. Every instance method
 * writes to the same generator, so calls on one writer must not interleave.
 */
package com.zalberio.midev.persistence.json.jackson.feature;

import com.fasterxml.jackson.core.JsonGenerator;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.impl.Geometry;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Writes features as one GeoJSON FeatureCollection:
 * {"type":"FeatureCollection","crs":{"type":"name","properties":{"name":"epsg:4326"}},
 * "Metadata":[{"name":…,"type":…,"srs":…}],
 * "features":[{"type":"Feature","id":…,"geometry":{…},"properties":{…}}]}.
 */
public class FeatureCollectionWriter {
    /**
     * Each write method advances this generator's position, so the order of the write calls is the
     * order of the JSON output.
     */
    private final JsonGenerator m_generator;

    public FeatureCollectionWriter(JsonGenerator generator) {
        m_generator = generator;
    }

    /**
     * Writes the features with the attributes of the definitions, in their order. The first
     * geometry attribute is the feature geometry; geometries are transformed into coordSys unless
     * it is null. The generator is flushed, the stream is left open.
     */
    public void writeAsObject(Iterator<IFeature> features, AttributeDefinitionCollection definitions, CoordSys coordSys) throws IOException {
        List<IGeometryAttributeDefinition> geometries = FeatureUtilities.getAllGeometryAttributeDefinition(definitions);
        // With several geometry attributes only the first becomes "geometry"; the rest are written
        // as geometry objects inside "properties".
        IGeometryAttributeDefinition geometry = geometries.isEmpty() ? null : geometries.get(0);
        // The crs comes from coordSys when given, otherwise from the geometry definition's spatial
        // info. For example, a null coordSys and a definition in epsg:3857 give that name; with
        // neither, no "crs" member is written.
        CoordSys crs = coordSys != null ? coordSys : geometry == null ? null : coordSysOf(geometry);
        m_generator.writeStartObject();
        m_generator.writeStringField("type", "FeatureCollection");
        if (crs != null) {
            m_generator.writeObjectFieldStart("crs");
            m_generator.writeStringField("type", "name");
            m_generator.writeObjectFieldStart("properties");
            m_generator.writeStringField("name", crs.getName());
            m_generator.writeEndObject();
            m_generator.writeEndObject();
        }
        // Writes one entry per definition, geometry attributes included.
        writeMetadata(m_generator, definitions, coordSys);
        m_generator.writeArrayFieldStart("features");
        while (features.hasNext()) {
            IFeature feature = features.next();
            m_generator.writeStartObject();
            m_generator.writeStringField("type", "Feature");
            // The key's value is written as a JSON string; a feature without a key gets no "id"
            // member.
            if (feature.getKey() != null) {
                m_generator.writeStringField("id", feature.getKey().getValue());
            }
            m_generator.writeFieldName("geometry");
            // With no geometry definition, or no value for it, "geometry":null is written.
            writeValue(geometry == null ? null : feature.getAttribute(geometry.getName()), coordSys);
            m_generator.writeObjectFieldStart("properties");
            // Properties follow the definitions' order. The geometry definition is skipped by
            // identity, and an attribute the feature lacks is written as null.
            for (IAttributeDefinition definition : definitions) {
                if (definition != geometry) {
                    m_generator.writeFieldName(definition.getName());
                    writeValue(feature.getAttribute(definition.getName()), coordSys);
                }
            }
            m_generator.writeEndObject();
            m_generator.writeEndObject();
        }
        m_generator.writeEndArray();
        m_generator.writeEndObject();
        // Flushing pushes buffered output to the stream without closing it, so the caller keeps
        // ownership of the stream.
        m_generator.flush();
    }

    /**
     * Writes "Metadata":[{"name":…,"type":…,"srs":…}] for the definitions. The type is the
     * AttributeType name; geometry entries carry the srs, which is coordSys when it is not null.
     */
    public static void writeMetadata(JsonGenerator generator, AttributeDefinitionCollection definitions, CoordSys coordSys) throws IOException {
        // Starts with a field name, so the generator must be inside an open object, as it is
        // within writeAsObject.
        generator.writeArrayFieldStart("Metadata");
        for (IAttributeDefinition definition : definitions) {
            generator.writeStartObject();
            generator.writeStringField("name", definition.getName());
            generator.writeStringField("type", definition.getDataType().name());
            if (definition instanceof IGeometryAttributeDefinition) {
                // The srs is resolved for each definition, so without coordSys every geometry
                // entry carries its own definition's coordinate system, or no "srs" when it has
                // none.
                CoordSys srs = coordSys != null ? coordSys : coordSysOf((IGeometryAttributeDefinition) definition);
                if (srs != null) {
                    generator.writeStringField("srs", srs.getName());
                }
            }
            generator.writeEndObject();
        }
        generator.writeEndArray();
    }

    private static CoordSys coordSysOf(IGeometryAttributeDefinition definition) {
        // Null spatial info gives null instead of failing.
        return definition.getSpatialInfo() == null ? null : definition.getSpatialInfo().getCoordSys();
    }

    private void writeValue(AllType attribute, CoordSys coordSys) throws IOException {
        // A missing attribute and an attribute holding null both become JSON null.
        Object value = attribute == null ? null : attribute.getValue();
        if (value == null) {
            m_generator.writeNull();
        } else if (value instanceof Geometry) {
            // The value is transformed with coordSys, and the JTS geometry of the result is
            // written.
            writeGeometry(((Geometry) value).transform(coordSys).getGeometry());
        } else if (value instanceof BigDecimal) {
            m_generator.writeNumber((BigDecimal) value);
        } else if (value instanceof Double) {
            m_generator.writeNumber((Double) value);
        } else if (value instanceof Float) {
            m_generator.writeNumber((Float) value);
        } else if (value instanceof Number) {
            m_generator.writeNumber(((Number) value).longValue());
        } else if (value instanceof Boolean) {
            m_generator.writeBoolean((Boolean) value);
        } else if (value instanceof byte[]) {
            // Jackson writes bytes as a Base64 string.
            m_generator.writeBinary((byte[]) value);
        } else {
            // Any other type, for example a date or an enum, is written as its toString text.
            m_generator.writeString(value.toString());
        }
    }

    private void writeGeometry(org.locationtech.jts.geom.Geometry geometry) throws IOException {
        m_generator.writeStartObject();
        // The JTS type name, for example "MultiPolygon", is already the GeoJSON type name.
        m_generator.writeStringField("type", geometry.getGeometryType());
        // The exact class is compared because MultiPoint, MultiLineString and MultiPolygon extend
        // GeometryCollection but need "coordinates"; only a plain collection gets "geometries",
        // with each member written as a geometry object.
        if (geometry.getClass() == GeometryCollection.class) {
            m_generator.writeArrayFieldStart("geometries");
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                writeGeometry(geometry.getGeometryN(i));
            }
            m_generator.writeEndArray();
        } else {
            m_generator.writeFieldName("coordinates");
            writeCoordinates(geometry);
        }
        m_generator.writeEndObject();
    }

    /**
     * Each call opens one array level. A Point gives [x,y], or [] when empty; a LineString or ring
     * gives [[x,y],…]; a Polygon gives one ring array per ring, exterior first. Multi types add a
     * level over their members, so a MultiPoint of (1,2) and (3,4) gives [[1,2],[3,4]].
     */
    private void writeCoordinates(org.locationtech.jts.geom.Geometry geometry) throws IOException {
        m_generator.writeStartArray();
        if (geometry instanceof Point) {
            if (!geometry.isEmpty()) {
                writePosition(geometry.getCoordinate());
            }
        } else if (geometry instanceof LineString) {
            for (Coordinate coordinate : geometry.getCoordinates()) {
                m_generator.writeStartArray();
                writePosition(coordinate);
                m_generator.writeEndArray();
            }
        } else if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon) geometry;
            // An empty polygon has no exterior ring to read, so it is written as [].
            if (!polygon.isEmpty()) {
                writeCoordinates(polygon.getExteriorRing());
                for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                    writeCoordinates(polygon.getInteriorRingN(i));
                }
            }
        } else {
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                writeCoordinates(geometry.getGeometryN(i));
            }
        }
        m_generator.writeEndArray();
    }

    private void writePosition(Coordinate coordinate) throws IOException {
        m_generator.writeNumber(coordinate.getX());
        m_generator.writeNumber(coordinate.getY());
        // A coordinate without Z holds NaN in Z, so 2D points give [x,y] and 3D points give
        // [x,y,z].
        if (!Double.isNaN(coordinate.getZ())) {
            m_generator.writeNumber(coordinate.getZ());
        }
    }
}
