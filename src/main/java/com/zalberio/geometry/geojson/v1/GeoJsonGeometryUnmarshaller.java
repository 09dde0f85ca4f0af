/*
 * Converts an already parsed GeoJSON geometry (its type name, its coordinate JSON tree and its crs
 * name) into the matching v1 geometry object. unmarshal checks that the coordinates are an array
 * and dispatches on the type name. Nested shapes are built by composing point, lineString and
 * polygon, and each of these ends in pos, where one position becomes an x/y pair. Every malformed
 * level goes through the shared array check and is reported as IllegalArgumentException. The crs
 * is attached only at the top level, and toFeatureGeometry can then wrap the result.
 */
package com.zalberio.geometry.geojson.v1;

import com.zalberio.midev.service.common.geojson.v1.GeometryObject;
import com.zalberio.midev.service.geometries.v1.FeatureGeometry;
import com.zalberio.midev.service.geometries.v1.Geometry;
import com.zalberio.midev.service.geometries.v1.LineString;
import com.zalberio.midev.service.geometries.v1.MultiLineString;
import com.zalberio.midev.service.geometries.v1.MultiPoint;
import com.zalberio.midev.service.geometries.v1.MultiPolygon;
import com.zalberio.midev.service.geometries.v1.Point;
import com.zalberio.midev.service.geometries.v1.Polygon;
import com.zalberio.midev.service.geometries.v1.Pos;
import com.zalberio.midev.service.geometries.v1.Ring;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/**
 * Turns parsed GeoJSON geometries into v1 geometries.
 */
public final class GeoJsonGeometryUnmarshaller {
    private GeoJsonGeometryUnmarshaller() {
    }

    /**
     * The v1 geometry of the six GeoJSON geometry types, with the srsName of its crs (null when it
     * has none). Other types and malformed coordinates raise IllegalArgumentException.
     */
    public static Geometry unmarshal(GeometryObject geometry) {
        // This check runs before the switch. Coordinates that are missing or not an array
        // therefore fail with the coordinates message even when the type would also be
        // unsupported.
        JsonNode coordinates = array(geometry.getCoordinates());
        Geometry result;
        switch (geometry.getType()) {
            case "Point":
                result = point(coordinates);
                break;
            case "LineString":
                result = lineString(coordinates);
                break;
            case "Polygon":
                result = polygon(coordinates);
                break;
            case "MultiPoint":
                MultiPoint multiPoint = new MultiPoint();
                // Each element of a MultiPoint array is a single position, so [[1,2],[3,4]] gives
                // two points.
                for (JsonNode point : coordinates) {
                    multiPoint.getPoint().add(point(point));
                }
                result = multiPoint;
                break;
            case "MultiLineString":
                MultiLineString multiLine = new MultiLineString();
                for (JsonNode line : coordinates) {
                    multiLine.getLineString().add(lineString(line));
                }
                result = multiLine;
                break;
            case "MultiPolygon":
                MultiPolygon multiPolygon = new MultiPolygon();
                // Each element is a whole polygon array of rings, so polygon repeats its own
                // checks for every member.
                for (JsonNode polygon : coordinates) {
                    multiPolygon.getPolygon().add(polygon(polygon));
                }
                result = multiPolygon;
                break;
            default:
                throw new IllegalArgumentException("Unsupported GeoJSON geometry type: " + geometry.getType());
        }
        // The srsName is set on the outer geometry only, and member points, lines and polygons get
        // none. A null crs is stored as null.
        result.setSrsName(geometry.getCrs());
        return result;
    }

    /**
     * A FeatureGeometry holding the geometry, with the same srsName.
     */
    public static FeatureGeometry toFeatureGeometry(Geometry geometry) {
        FeatureGeometry result = new FeatureGeometry();
        result.setGeometry(geometry);
        // The geometry must be non-null, because its srsName is read here.
        result.setSrsName(geometry.getSrsName());
        return result;
    }

    private static Point point(JsonNode coordinates) {
        Point result = new Point();
        result.setPos(pos(coordinates));
        return result;
    }

    private static LineString lineString(JsonNode coordinates) {
        LineString result = new LineString();
        addAll(result.getPos(), coordinates);
        return result;
    }

    private static Polygon polygon(JsonNode coordinates) {
        // array also rejects a non-array here. For MultiPolygon members this is their first check,
        // since unmarshal validated only the outer array.
        if (array(coordinates).size() == 0) {
            throw new IllegalArgumentException("A GeoJSON polygon needs an exterior ring.");
        }
        Polygon result = new Polygon();
        for (JsonNode ringCoordinates : coordinates) {
            Ring ring = new Ring();
            addAll(ring.getPos(), ringCoordinates);
            // The exterior starts out null, so the first ring read becomes the exterior. For
            // example, three rings give one exterior and two interiors.
            if (result.getExterior() == null) {
                result.setExterior(ring);
            } else {
                result.getInterior().add(ring);
            }
        }
        return result;
    }

    private static void addAll(List<Pos> target, JsonNode coordinates) {
        for (JsonNode coordinate : array(coordinates)) {
            target.add(pos(coordinate));
        }
    }

    private static Pos pos(JsonNode coordinate) {
        // The array check runs first, so get(0) and get(1) are reached only on an array of at
        // least two items. Extra ordinates are ignored: [10, 20, 5] gives x 10 and y 20.
        if (array(coordinate).size() < 2 || !coordinate.get(0).isNumber() || !coordinate.get(1).isNumber()) {
            throw new IllegalArgumentException("Invalid GeoJSON position: " + coordinate);
        }
        Pos result = new Pos();
        result.setX(coordinate.get(0).doubleValue());
        result.setY(coordinate.get(1).doubleValue());
        return result;
    }

    private static JsonNode array(JsonNode node) {
        if (node == null || !node.isArray()) {
            throw new IllegalArgumentException("Invalid GeoJSON coordinates: " + node);
        }
        return node;
    }
}
