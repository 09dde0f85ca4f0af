/*
 * Wraps an EPSG code together with the proj4j coordinate reference system built for it, parses
 * srsName strings into codes, and reprojects JTS geometries between two systems. create and
 * fromSrid are the entry points. transform uses equivalent to skip work; otherwise it rewrites
 * each coordinate of a copy through a proj4j transform. equals and hashCode compare by code alone.
 */
package com.zalberio.midev.coordsys;

import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.ProjCoordinate;

import java.util.Locale;

/**
 * A coordinate system named like "epsg:4326", backed by a proj4j CRS.
 */
public final class CoordSys {
    private static final CRSFactory CRS_FACTORY = new CRSFactory();

    private final int m_srid;
    private final CoordinateReferenceSystem m_crs;

    private CoordSys(int srid) {
        m_srid = srid;
        // The CRS is built once per instance. A code that proj4j cannot build fails here, and
        // create turns that failure into IllegalArgumentException.
        m_crs = CRS_FACTORY.createFromName("EPSG:" + srid);
    }

    /**
     * Accepts "epsg:4326" in any case, and the OGC forms ending in ":4326". Anything else raises
     * IllegalArgumentException.
     */
    public static CoordSys create(String srsName) {
        String name = srsName == null ? "" : srsName.trim().toLowerCase(Locale.ROOT);
        // The code is whatever follows the last colon, so "urn:ogc:def:crs:EPSG::3857" gives 3857.
        // With no colon, p is -1, the whole name is parsed and the parse fails.
        int p = name.lastIndexOf(':');
        if (!name.startsWith("epsg:") && !name.contains("epsg")) {
            throw new IllegalArgumentException("Unsupported coordinate system: " + srsName);
        }
        try {
            return fromSrid(Integer.parseInt(name.substring(p + 1)));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Unsupported coordinate system: " + srsName, e);
        }
    }

    public static CoordSys fromSrid(int srid) {
        return new CoordSys(srid);
    }

    public int getSrid() {
        return m_srid;
    }

    public String getName() {
        return "epsg:" + m_srid;
    }

    public boolean isGeographic() {
        return Boolean.TRUE.equals(m_crs.isGeographic());
    }

    /**
     * True when both systems have the same code or the same proj4 parameters.
     */
    public boolean equivalent(CoordSys other) {
        // Two different codes with identical proj4 parameter strings count as equivalent, even
        // though equals still tells them apart.
        return other != null && (other.m_srid == m_srid || other.m_crs.getParameterString().equals(m_crs.getParameterString()));
    }

    /**
     * Returns a copy of the geometry transformed from this system into the target one, with the
     * target's SRID. An equivalent target returns the geometry itself.
     */
    public Geometry transform(Geometry geometry, CoordSys target) {
        if (equivalent(target)) {
            return geometry;
        }
        final BasicCoordinateTransform transform = new BasicCoordinateTransform(m_crs, target.m_crs);
        // The input geometry is left unchanged; only the copy is rewritten.
        Geometry result = geometry.copy();
        result.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence seq, int i) {
                // Only x and y are transformed, and any z stays as it was.
                ProjCoordinate out = transform.transform(new ProjCoordinate(seq.getX(i), seq.getY(i)), new ProjCoordinate());
                seq.setOrdinate(i, 0, out.x);
                seq.setOrdinate(i, 1, out.y);
            }

            @Override
            public boolean isDone() {
                // Returning false makes JTS visit every coordinate. The true from
                // isGeometryChanged makes JTS recompute the copy's cached envelope afterwards.
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        result.setSRID(target.m_srid);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CoordSys && ((CoordSys) other).m_srid == m_srid;
    }

    @Override
    public int hashCode() {
        return m_srid;
    }

    @Override
    public String toString() {
        return getName();
    }
}
