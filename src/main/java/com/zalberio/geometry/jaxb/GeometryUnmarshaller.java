/*
 * Converts v1 geometries into internal ones. unmarshal resolves the srsName to a CoordSys and
 * pairs it with the JTS geometry that toJts builds. toJts dispatches on the v1 class and composes
 * point, lineString, polygon and ring. All of these reduce positions through coordinate to x/y JTS
 * coordinates. Every JTS object is made by the factory shared with the internal Geometry class.
 */
package com.zalberio.geometry.jaxb;

import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Geometry;
import com.zalberio.midev.service.geometries.v1.Envelope;
import com.zalberio.midev.service.geometries.v1.LineString;
import com.zalberio.midev.service.geometries.v1.MultiLineString;
import com.zalberio.midev.service.geometries.v1.MultiPoint;
import com.zalberio.midev.service.geometries.v1.MultiPolygon;
import com.zalberio.midev.service.geometries.v1.Point;
import com.zalberio.midev.service.geometries.v1.Polygon;
import com.zalberio.midev.service.geometries.v1.Pos;
import com.zalberio.midev.service.geometries.v1.Ring;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;

import java.util.List;

/**
 * Turns v1 geometries into internal ones: a JTS geometry in the coordinate system named by the
 * srsName, epsg:4326 when it names none. An envelope becomes the polygon of its two corners.
 */
public final class GeometryUnmarshaller {
    /**
     * This is the internal Geometry class's own factory, so the geometries built here share it
     * with the ones made elsewhere.
     */
    private static final GeometryFactory FACTORY = Geometry.FACTORY;

    private GeometryUnmarshaller() {
    }

    public static Geometry unmarshal(com.zalberio.midev.service.geometries.v1.Geometry geometry) {
        // A null or blank srsName yields epsg:4326. Arguments are evaluated left to right, so an
        // srsName that CoordSys.create cannot read raises IllegalArgumentException before any
        // coordinates are read.
        return new Geometry(SpatialInfo.create(AdapterUtilities.getCoordSys(geometry.getSrsName())), toJts(geometry));
    }

    private static org.locationtech.jts.geom.Geometry toJts(com.zalberio.midev.service.geometries.v1.Geometry geometry) {
        if (geometry instanceof Point) {
            return point((Point) geometry);
        }
        if (geometry instanceof LineString) {
            return lineString((LineString) geometry);
        }
        if (geometry instanceof Polygon) {
            return polygon((Polygon) geometry);
        }
        // The srsNames of member geometries are ignored; only the outer srsName chooses the
        // coordinate system.
        if (geometry instanceof MultiPoint) {
            return FACTORY.createMultiPoint(((MultiPoint) geometry).getPoint().stream()
                .map(GeometryUnmarshaller::point).toArray(org.locationtech.jts.geom.Point[]::new));
        }
        if (geometry instanceof MultiLineString) {
            return FACTORY.createMultiLineString(((MultiLineString) geometry).getLineString().stream()
                .map(GeometryUnmarshaller::lineString).toArray(org.locationtech.jts.geom.LineString[]::new));
        }
        if (geometry instanceof MultiPolygon) {
            return FACTORY.createMultiPolygon(((MultiPolygon) geometry).getPolygon().stream()
                .map(GeometryUnmarshaller::polygon).toArray(org.locationtech.jts.geom.Polygon[]::new));
        }
        if (geometry instanceof Envelope) {
            List<Pos> pos = ((Envelope) geometry).getPos();
            // Only the first two positions are used, and any further ones are ignored.
            if (pos.size() < 2) {
                throw new IllegalArgumentException("An envelope needs a minimum and a maximum corner.");
            }
            // The JTS Envelope sorts the two corners itself. Both (0,0),(2,3) and (2,3),(0,0) give
            // the polygon (0,0) (0,3) (2,3) (2,0) (0,0). Corners with zero width or height give a
            // line or a point instead.
            return FACTORY.toGeometry(new org.locationtech.jts.geom.Envelope(coordinate(pos.get(0)), coordinate(pos.get(1))));
        }
        throw new IllegalArgumentException("Unsupported geometry type: " + geometry.getClass().getSimpleName());
    }

    private static org.locationtech.jts.geom.Point point(Point point) {
        return FACTORY.createPoint(coordinate(point.getPos()));
    }

    private static org.locationtech.jts.geom.LineString lineString(LineString line) {
        return FACTORY.createLineString(coordinates(line.getPos()));
    }

    private static org.locationtech.jts.geom.Polygon polygon(Polygon polygon) {
        // Holes keep the order of the interior list.
        return FACTORY.createPolygon(ring(polygon.getExterior()),
                                     polygon.getInterior().stream().map(GeometryUnmarshaller::ring).toArray(LinearRing[]::new));
    }

    private static LinearRing ring(Ring ring) {
        // JTS requires a closed ring of at least four positions and raises
        // IllegalArgumentException otherwise, for example when the first and last positions
        // differ.
        return FACTORY.createLinearRing(coordinates(ring.getPos()));
    }

    private static Coordinate[] coordinates(List<Pos> pos) {
        return pos.stream().map(GeometryUnmarshaller::coordinate).toArray(Coordinate[]::new);
    }

    private static Coordinate coordinate(Pos pos) {
        return new Coordinate(pos.getX(), pos.getY());
    }
}
