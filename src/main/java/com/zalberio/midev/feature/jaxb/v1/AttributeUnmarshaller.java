/*
 * Converts one v1 service attribute value into an AllType by testing its concrete class in turn
 * and tagging the payload with the matching AttributeType. Most payloads pass through unchanged.
 * Dates and times are rebuilt as java.time values from the XML calendar, and geometries get their
 * spatial reference filled in before GeometryUnmarshaller converts them. A null value or an
 * unknown class throws IllegalArgumentException.
 */
package com.zalberio.midev.feature.jaxb.v1;

import com.zalberio.geometry.jaxb.GeometryUnmarshaller;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.impl.AllType;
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
import com.zalberio.midev.service.featurecollection.v1.ShortValue;
import com.zalberio.midev.service.featurecollection.v1.StringValue;
import com.zalberio.midev.service.featurecollection.v1.StyleValue;
import com.zalberio.midev.service.featurecollection.v1.TimeSpanValue;
import com.zalberio.midev.service.featurecollection.v1.TimeValue;
import com.zalberio.midev.service.geometries.v1.FeatureGeometry;
import com.zalberio.midev.service.geometries.v1.Geometry;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Turns a v1 attribute value into an AllType. An empty value gives an AllType of the value's
 * type holding null.
 */
public final class AttributeUnmarshaller {
    private AttributeUnmarshaller() {
    }

    /**
     * Each branch returns, so the first matching instanceof test decides the type; a wrapper
     * holding no payload gives an AllType of that type holding null.
     */
    public static AllType unmarshal(AttributeValue value) {
        if (value instanceof StringValue) {
            return new AllType(AttributeType.STRING, ((StringValue) value).getValue());
        } else if (value instanceof BooleanValue) {
            return new AllType(AttributeType.BOOLEAN, ((BooleanValue) value).isValue());
        } else if (value instanceof ByteValue) {
            return new AllType(AttributeType.BYTE, ((ByteValue) value).getValue());
        } else if (value instanceof ShortValue) {
            return new AllType(AttributeType.SHORT, ((ShortValue) value).getValue());
        } else if (value instanceof IntValue) {
            return new AllType(AttributeType.INT, ((IntValue) value).getValue());
        } else if (value instanceof LongValue) {
            return new AllType(AttributeType.LONG, ((LongValue) value).getValue());
        } else if (value instanceof FloatValue) {
            return new AllType(AttributeType.FLOAT, ((FloatValue) value).getValue());
        } else if (value instanceof DoubleValue) {
            return new AllType(AttributeType.DOUBLE, ((DoubleValue) value).getValue());
        } else if (value instanceof DecimalValue) {
            return new AllType(AttributeType.DECIMAL, ((DecimalValue) value).getValue());
        } else if (value instanceof DateValue) {
            // Calendar payloads are null-checked before conversion because toDate and toTime read
            // fields straight from the calendar.
            XMLGregorianCalendar c = ((DateValue) value).getValue();
            return new AllType(AttributeType.DATE, c == null ? null : toDate(c));
        } else if (value instanceof TimeValue) {
            XMLGregorianCalendar c = ((TimeValue) value).getValue();
            return new AllType(AttributeType.TIME, c == null ? null : toTime(c));
        } else if (value instanceof DateTimeValue) {
            XMLGregorianCalendar c = ((DateTimeValue) value).getValue();
            // Both helpers read the same calendar, and its timezone offset is not applied, so a
            // time of 10:30 at offset +02:00 becomes a wall-clock 10:30 with the offset dropped.
            return new AllType(AttributeType.DATE_TIME, c == null ? null : LocalDateTime.of(toDate(c), toTime(c)));
        } else if (value instanceof TimeSpanValue) {
            return new AllType(AttributeType.TIME_SPAN, ((TimeSpanValue) value).getValue());
        } else if (value instanceof BinaryValue) {
            return new AllType(AttributeType.BINARY, ((BinaryValue) value).getValue());
        } else if (value instanceof StyleValue) {
            return new AllType(AttributeType.STYLE, ((StyleValue) value).getValue());
        } else if (value instanceof GridValue) {
            return new AllType(AttributeType.GRID, ((GridValue) value).getValue());
        } else if (value instanceof RasterValue) {
            return new AllType(AttributeType.RASTER, ((RasterValue) value).getValue());
        } else if (value instanceof GeometryValue) {
            // A missing feature geometry and a missing inner geometry both give a null GEOMETRY
            // value rather than an error.
            FeatureGeometry fg = ((GeometryValue) value).getFeatureGeometry();
            Geometry geometry = fg == null ? null : fg.getGeometry();
            if (geometry == null) {
                return new AllType(AttributeType.GEOMETRY, null);
            }
            // The inner geometry takes the wrapper's SRS name only when it has none of its own;
            // this changes the incoming object before GeometryUnmarshaller reads it, so the
            // conversion sees a spatial reference.
            if (geometry.getSrsName() == null) {
                geometry.setSrsName(fg.getSrsName());
            }
            return new AllType(AttributeType.GEOMETRY, GeometryUnmarshaller.unmarshal(geometry));
        }
        // Reached for a null value or any AttributeValue class not tested above; the message gives
        // the class's simple name, or null.
        throw new IllegalArgumentException("Unsupported attribute value: " + (value == null ? null : value.getClass().getSimpleName()));
    }

    private static LocalDate toDate(XMLGregorianCalendar c) {
        // Year, month and day must all be set: XMLGregorianCalendar reports an unset field as
        // DatatypeConstants.FIELD_UNDEFINED, which LocalDate.of rejects with a DateTimeException.
        return LocalDate.of(c.getYear(), c.getMonth(), c.getDay());
    }

    private static LocalTime toTime(XMLGregorianCalendar c) {
        // The fractional second is a BigDecimal fraction of one second, so moving the point nine
        // places gives nanoseconds: 0.123 becomes 123000000, and intValue drops any digits past
        // the ninth. A missing fraction counts as zero.
        BigDecimal fraction = c.getFractionalSecond();
        return LocalTime.of(c.getHour(), c.getMinute(), c.getSecond(), fraction == null ? 0 : fraction.movePointRight(9).intValue());
    }
}
