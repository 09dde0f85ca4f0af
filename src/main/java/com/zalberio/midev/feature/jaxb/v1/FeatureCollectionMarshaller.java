/*
 * Converts a cursor of features and their collection metadata into the v1 JAXB feature collection
 * types. marshalFeatureCollection first settles one ordered list of attribute definitions, taken
 * from the select list or from the metadata. It then marshals each definition through
 * marshalDefinition and each feature's values through marshal, so every output feature lists its
 * values in the same order as the definitions. Date and time values pass through ISO text into
 * XMLGregorianCalendar instances built by one DatatypeFactory created when the class loads.
 * Geometry definitions and geometry values both receive the same coordSys argument.
 */
package com.zalberio.midev.feature.jaxb.v1;

import com.zalberio.geometry.jaxb.GeometryMarshaller;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.impl.Geometry;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.service.featurecollection.v1.AttributeDataType;
import com.zalberio.midev.service.featurecollection.v1.AttributeDefinition;
import com.zalberio.midev.service.featurecollection.v1.AttributeValue;
import com.zalberio.midev.service.featurecollection.v1.BinaryValue;
import com.zalberio.midev.service.featurecollection.v1.BooleanValue;
import com.zalberio.midev.service.featurecollection.v1.ByteValue;
import com.zalberio.midev.service.featurecollection.v1.DateTimeValue;
import com.zalberio.midev.service.featurecollection.v1.DateValue;
import com.zalberio.midev.service.featurecollection.v1.DecimalValue;
import com.zalberio.midev.service.featurecollection.v1.DoubleValue;
import com.zalberio.midev.service.featurecollection.v1.Feature;
import com.zalberio.midev.service.featurecollection.v1.FeatureCollection;
import com.zalberio.midev.service.featurecollection.v1.FeatureCollectionMetadata;
import com.zalberio.midev.service.featurecollection.v1.FloatValue;
import com.zalberio.midev.service.featurecollection.v1.GeometryAttributeDefinition;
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

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Writes the features of a cursor as a v1 feature collection.
 */
public final class FeatureCollectionMarshaller {
    /**
     * Shared by every date and time conversion. Creating a factory can fail, so it is built once
     * in the static block, and a configuration failure becomes an IllegalStateException that stops
     * the class from loading.
     */
    private static final DatatypeFactory DATATYPE_FACTORY;

    static {
        try {
            DATATYPE_FACTORY = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Holds only static methods, so the private constructor blocks any instance.
     */
    private FeatureCollectionMarshaller() {
    }

    /**
     * Marshals the metadata and every feature of the cursor. The attributes are those of the select
     * list, in its order, or all of the metadata's when it is null. Geometries are transformed into
     * coordSys when it is given. The cursor is left open.
     */
    public static FeatureCollection marshalFeatureCollection(IFeatureCollectionMetadata metadata, ICursor cursor, SelectList selectList, CoordSys coordSys) {
        // Resolved definitions in output order. The metadata section and every feature's value
        // list are both built from this one list, which keeps their positions aligned.
        List<IAttributeDefinition> definitions = new ArrayList<>();
        // A null select list means every attribute, in the iteration order of the metadata's
        // definition collection.
        if (selectList == null) {
            for (IAttributeDefinition definition : metadata.getAttributeDefinitions()) {
                definitions.add(definition);
            }
        } else {
            for (QueryAttribute attribute : selectList) {
                // Each select-list name is looked up in the metadata's definitions. A name the
                // metadata lacks stops the whole call with IllegalArgumentException before any
                // output is built.
                IAttributeDefinition definition = metadata.getAttributeDefinitions().get(attribute.getAttributeName());
                if (definition == null) {
                    throw new IllegalArgumentException("Unknown attribute: " + attribute.getAttributeName());
                }
                definitions.add(definition);
            }
        }
        FeatureCollectionMetadata fcmd = new FeatureCollectionMetadata();
        for (IAttributeDefinition definition : definitions) {
            fcmd.getAttributeDefinition().add(marshalDefinition(definition, coordSys));
        }
        // Key attribute names are copied from the primary key metadata as they are, even when the
        // select list leaves those attributes out.
        fcmd.getKeyAttributeName().addAll(metadata.getPrimaryKeyMetadata().getAttributeNames());
        FeatureCollection fc = new FeatureCollection();
        fc.setFeatureCollectionMetadata(fcmd);
        // Reads features until hasNext is false, so a cursor that was already partly read yields
        // only its remaining features.
        while (cursor.hasNext()) {
            IFeature feature = cursor.next();
            Feature out = new Feature();
            // A feature without a key leaves the output key unset instead of failing.
            if (feature.getKey() != null) {
                out.setKey(feature.getKey().getValue());
            }
            for (IAttributeDefinition definition : definitions) {
                // An attribute the feature lacks is written as a typed null value built from the
                // definition's data type, so every output feature has exactly one value per
                // definition.
                AllType value = feature.getAttribute(definition.getName());
                AttributeValue av = marshal(value == null ? new AllType(definition.getDataType(), null) : value, coordSys);
                // Names come from the definition, not from the feature, so output names follow the
                // metadata's spelling.
                av.setName(definition.getName());
                out.getAttribute().add(av);
            }
            fc.getFeature().add(out);
        }
        // The count is set after the loop because it is only known once the cursor is drained. It
        // equals the number of features written.
        fcmd.setCount((long) fc.getFeature().size());
        return fc;
    }

    /**
     * The v1 definition of an attribute: a geometry definition whose srsName is coordSys's name, or
     * the attribute's own when coordSys is null; a scalar definition otherwise.
     */
    public static AttributeDefinition marshalDefinition(IAttributeDefinition definition, CoordSys coordSys) {
        AttributeDefinition out;
        // Geometry definitions carry srsName, nullability and the read-only flag. Scalar
        // definitions carry only their data type, so their nullable and read-only flags are not
        // written.
        if (definition instanceof IGeometryAttributeDefinition) {
            IGeometryAttributeDefinition gd = (IGeometryAttributeDefinition) definition;
            GeometryAttributeDefinition g = new GeometryAttributeDefinition();
            // A given coordSys takes precedence over the definition's own. With neither, srsName
            // stays null; for example, a null coordSys and absent spatial info give cs null and no
            // srsName.
            CoordSys cs = coordSys != null ? coordSys : gd.getSpatialInfo() == null ? null : gd.getSpatialInfo().getCoordSys();
            g.setSrsName(cs == null ? null : cs.getName());
            g.setNullable(gd.isNullable());
            g.setReadOnly(gd.isReadOnly());
            out = g;
        } else {
            ScalarAttributeDefinition s = new ScalarAttributeDefinition();
            // Maps by enum constant name, so AttributeDataType must declare a constant spelled
            // like each scalar data type; otherwise valueOf throws IllegalArgumentException.
            s.setDataType(AttributeDataType.valueOf(definition.getDataType().name()));
            out = s;
        }
        out.setName(definition.getName());
        return out;
    }

    /**
     * The v1 value of an AllType, without its name. Geometries are transformed into coordSys when it
     * is given.
     */
    static AttributeValue marshal(AllType value, CoordSys coordSys) {
        Object v = value.getValue();
        // Each case casts the raw value to the Java class that data type holds, and a value of
        // another class raises ClassCastException. A null value passes through the casts and
        // yields a typed value with no content.
        switch (value.getDataType()) {
            case BOOLEAN: {
                BooleanValue out = new BooleanValue();
                out.setValue((Boolean) v);
                return out;
            }
            case BYTE: {
                ByteValue out = new ByteValue();
                out.setValue((Byte) v);
                return out;
            }
            case SHORT: {
                ShortValue out = new ShortValue();
                out.setValue((Short) v);
                return out;
            }
            case INT: {
                IntValue out = new IntValue();
                out.setValue((Integer) v);
                return out;
            }
            case LONG: {
                LongValue out = new LongValue();
                out.setValue((Long) v);
                return out;
            }
            case FLOAT: {
                FloatValue out = new FloatValue();
                out.setValue((Float) v);
                return out;
            }
            case DOUBLE: {
                DoubleValue out = new DoubleValue();
                out.setValue((Double) v);
                return out;
            }
            case DECIMAL: {
                DecimalValue out = new DecimalValue();
                out.setValue((BigDecimal) v);
                return out;
            }
            case STRING: {
                StringValue out = new StringValue();
                out.setValue((String) v);
                return out;
            }
            case DATE: {
                DateValue out = new DateValue();
                // LocalDate.toString gives ISO year-month-day text, which the factory parses as an
                // XML date with no time zone.
                out.setValue(v == null ? null : calendar(((LocalDate) v).toString()));
                return out;
            }
            case TIME: {
                TimeValue out = new TimeValue();
                // The ISO local formatters print no offset, so the resulting calendar's time zone
                // stays undefined. The same holds for the date-time case below.
                out.setValue(v == null ? null : calendar(DateTimeFormatter.ISO_LOCAL_TIME.format((LocalTime) v)));
                return out;
            }
            case DATE_TIME: {
                DateTimeValue out = new DateTimeValue();
                out.setValue(v == null ? null : calendar(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format((LocalDateTime) v)));
                return out;
            }
            case TIME_SPAN: {
                TimeSpanValue out = new TimeSpanValue();
                // A time span is carried as a plain Long, with no unit conversion here.
                out.setValue((Long) v);
                return out;
            }
            case BINARY: {
                BinaryValue out = new BinaryValue();
                out.setValue((byte[]) v);
                return out;
            }
            case STYLE: {
                StyleValue out = new StyleValue();
                out.setValue((String) v);
                return out;
            }
            case GRID: {
                GridValue out = new GridValue();
                out.setValue((byte[]) v);
                return out;
            }
            case RASTER: {
                RasterValue out = new RasterValue();
                out.setValue((byte[]) v);
                return out;
            }
            // All data types not listed above fall through to here and are treated as geometry. A
            // null value gives a GeometryValue with no feature geometry set.
            default: {
                GeometryValue out = new GeometryValue();
                if (v != null) {
                    // srsName is read from the geometry after transform, so it names the system of
                    // the coordinates actually written.
                    Geometry geometry = ((Geometry) v).transform(coordSys);
                    FeatureGeometry fg = new FeatureGeometry();
                    fg.setSrsName(geometry.getSpatialInfo().getCoordSys().getName());
                    fg.setGeometry(GeometryMarshaller.marshal(geometry));
                    out.setFeatureGeometry(fg);
                }
                return out;
            }
        }
    }

    /**
     * Parses XML Schema lexical text. The factory rejects malformed text with
     * IllegalArgumentException.
     */
    private static XMLGregorianCalendar calendar(String lexical) {
        return DATATYPE_FACTORY.newXMLGregorianCalendar(lexical);
    }
}
