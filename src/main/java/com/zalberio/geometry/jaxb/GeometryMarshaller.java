/*
 * Converts an internal geometry, a JTS geometry plus spatial info, into a v1 geometry tree.
 * marshal hands the JTS part to toV1, which picks a builder by JTS class, and then stamps the
 * result with the coordinate system name, such as epsg:4326. Multi geometries are built member by
 * member with the same point, lineString and polygon helpers. All coordinates pass through pos,
 * which keeps only x and y.
 */
package com.zalberio.geometry.jaxb;

import com.zalberio.midev.service.geometries.v1.LineString;
import com.zalberio.midev.service.geometries.v1.MultiLineString;
import com.zalberio.midev.service.geometries.v1.MultiPoint;
import com.zalberio.midev.service.geometries.v1.MultiPolygon;
import com.zalberio.midev.service.geometries.v1.Point;
import com.zalberio.midev.service.geometries.v1.Polygon;
import com.zalberio.midev.service.geometries.v1.Pos;
import com.zalberio.midev.service.geometries.v1.Ring;

import org.locationtech.jts.geom.Coordinate;

import java.util.List;

/**
 * Turns internal geometries into v1 ones, with the srsName of their coordinate system.
 */
public final class GeometryMarshaller {
    private GeometryMarshaller() {
    }

    /**
     * The v1 form of the geometry; null gives null. A plain JTS GeometryCollection has no v1 form
     * and raises IllegalArgumentException.
     */
    public static com.zalberio.midev.service.geometries.v1.Geometry marshal(com.zalberio.midev.geometry.impl.Geometry geometry) {
        if (geometry == null) {
            return null;
        }
        // Only the outer result receives the srsName on the next line; the members built inside
        // toV1 carry none.
        com.zalberio.midev.service.geometries.v1.Geometry result = toV1(geometry.getGeometry());
        result.setSrsName(geometry.getSpatialInfo().getCoordSys().getName());
        return result;
    }

    private static com.zalberio.midev.service.geometries.v1.Geometry toV1(org.locationtech.jts.geom.Geometry geometry) {
        if (geometry instanceof org.locationtech.jts.geom.Point) {
            return point(geometry);
        }
        // JTS LinearRing is a subclass of LineString, so a bare ring also lands here and becomes a
        // v1 LineString.
        if (geometry instanceof org.locationtech.jts.geom.LineString) {
            return lineString(geometry);
        }
        if (geometry instanceof org.locationtech.jts.geom.Polygon) {
            return polygon((org.locationtech.jts.geom.Polygon) geometry);
        }
        // The multi types are GeometryCollection subclasses, so each is tested by its own kind
        // below. A plain collection matches none of them and falls through to the exception.
        int count = geometry.getNumGeometries();
        if (geometry instanceof org.locationtech.jts.geom.MultiPoint) {
            MultiPoint result = new MultiPoint();
            for (int i = 0; i < count; i++) {
                result.getPoint().add(point(geometry.getGeometryN(i)));
            }
            return result;
        }
        if (geometry instanceof org.locationtech.jts.geom.MultiLineString) {
            MultiLineString result = new MultiLineString();
            for (int i = 0; i < count; i++) {
                result.getLineString().add(lineString(geometry.getGeometryN(i)));
            }
            return result;
        }
        if (geometry instanceof org.locationtech.jts.geom.MultiPolygon) {
            MultiPolygon result = new MultiPolygon();
            for (int i = 0; i < count; i++) {
                // MultiPolygon members are JTS Polygons, so this cast holds for every index below
                // count.
                result.getPolygon().add(polygon((org.locationtech.jts.geom.Polygon) geometry.getGeometryN(i)));
            }
            return result;
        }
        throw new IllegalArgumentException("Unsupported geometry type: " + geometry.getGeometryType());
    }

    private static Point point(org.locationtech.jts.geom.Geometry point) {
        Point result = new Point();
        result.setPos(pos(point.getCoordinate()));
        return result;
    }

    private static LineString lineString(org.locationtech.jts.geom.Geometry line) {
        LineString result = new LineString();
        addAll(result.getPos(), line);
        return result;
    }

    private static Polygon polygon(org.locationtech.jts.geom.Polygon polygon) {
        Polygon result = new Polygon();
        // The exterior Ring is set first because addAll fills the list that the ring already
        // holds.
        result.setExterior(new Ring());
        addAll(result.getExterior().getPos(), polygon.getExteriorRing());
        for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
            Ring ring = new Ring();
            addAll(ring.getPos(), polygon.getInteriorRingN(i));
            result.getInterior().add(ring);
        }
        return result;
    }

    private static void addAll(List<Pos> target, org.locationtech.jts.geom.Geometry line) {
        for (Coordinate coordinate : line.getCoordinates()) {
            target.add(pos(coordinate));
        }
    }

    /**
     * Any z ordinate of the JTS coordinate is dropped here.
     */
    private static Pos pos(Coordinate coordinate) {
        Pos result = new Pos();
        result.setX(coordinate.getX());
        result.setY(coordinate.getY());
        return result;
    }
}
