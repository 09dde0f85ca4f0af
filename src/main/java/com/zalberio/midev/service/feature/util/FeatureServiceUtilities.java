package com.zalberio.midev.service.feature.util;

import com.zalberio.midev.common.EnvinsaRuntimeException;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.jaxb.v1.FeatureCollectionMarshaller;
import com.zalberio.midev.service.common.v1.MapInfoDeveloperException;
import com.zalberio.midev.service.feature.DescribeNamedTablesRequest;
import com.zalberio.midev.service.feature.DescribeNamedTablesResponse;
import com.zalberio.midev.service.feature.DescribeTableResponse;
import com.zalberio.midev.service.feature.v1.DescribeTableRequest;
import com.zalberio.midev.service.table.v1.TableMetadata;
import com.zalberio.midev.table.jaxb.v1.TableUnmarshaller;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Table descriptions, fault beans and search-nearest collections for the service front ends.
 */
public final class FeatureServiceUtilities {
    private FeatureServiceUtilities() {
    }

    /**
     * The v1 metadata of the requested table: its path, TABLE or VIEW, its attribute definitions
     * and its key attribute names.
     */
    public static DescribeTableResponse describeTable(DescribeTableRequest request) {
        ITable table = TableUnmarshaller.unmarshal(request.getTable());
        IFeatureMetadata metadata = table.getMetadata();
        TableMetadata out = new TableMetadata();
        out.setName(table.getName());
        out.setTableType(table.isView() ? "VIEW" : "TABLE");
        for (IAttributeDefinition definition : metadata.getAttributeDefinitions()) {
            out.getAttributeDefinition().add(FeatureCollectionMarshaller.marshalDefinition(definition, null));
        }
        out.getKeyAttributeName().addAll(metadata.getPrimaryKeyMetadata().getAttributeNames());
        return new DescribeTableResponse(out);
    }

    public static com.zalberio.midev.service.feature.json.DescribeTableResponse describeTableRest(com.zalberio.midev.service.feature.json.DescribeTableRequest request) {
        return describeTableRest(request.getTableName());
    }

    public static DescribeNamedTablesResponse describeTables(DescribeNamedTablesRequest request) {
        List<com.zalberio.midev.service.feature.json.DescribeTableResponse> tables = new ArrayList<>();
        for (String name : request.getNamedTables()) {
            tables.add(describeTableRest(name));
        }
        return new DescribeNamedTablesResponse(tables);
    }

    private static com.zalberio.midev.service.feature.json.DescribeTableResponse describeTableRest(String tableName) {
        ITable table = TableUnmarshaller.unmarshal(tableName);
        return new com.zalberio.midev.service.feature.json.DescribeTableResponse(table.getName(), table.getMetadata(), table.getViewDefinition());
    }

    /**
     * The SOAP fault bean for an exception: its message (localized for a keyed exception) and its
     * message key, when it has one. Locales are given like "en_US" or "en-US"; null means the
     * default locale.
     */
    public static MapInfoDeveloperException wrapException(Exception ex, String locale) {
        MapInfoDeveloperException fault = new MapInfoDeveloperException();
        fault.setMessage(ex.getMessage());
        if (ex instanceof EnvinsaRuntimeException) {
            EnvinsaRuntimeException ere = (EnvinsaRuntimeException) ex;
            fault.setMessageKey(ere.getMessageKey());
            try {
                Locale l = locale == null || locale.trim().isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(locale.trim().replace('_', '-'));
                fault.setMessage(ere.getLocalizedMessage(l));
            } catch (RuntimeException e) {
                // keep the plain message
            }
        }
        return fault;
    }

    /**
     * Reads every feature of the cursor into a collection with the cursor's attribute definitions.
     * Each given point attribute name must name a geometry attribute of the cursor. Geometries are
     * kept as read; the writer applies coordSys. The cursor is left open.
     */
    public static IFeatureCollection createSearchNearestFeatureCollection(ICursor cursor, String tablePointAttributeName, String geomPointAttributeName, CoordSys coordSys) {
        for (String name : new String[] {tablePointAttributeName, geomPointAttributeName}) {
            if (name != null && !(cursor.getAttributeDefinitions().get(name) instanceof IGeometryAttributeDefinition)) {
                throw new IllegalArgumentException("Invalid attribute name: " + name);
            }
        }
        FeatureCollection result = new FeatureCollection(new FeatureMetadata(cursor.getAttributeDefinitions(), null));
        while (cursor.hasNext()) {
            result.add(cursor.next());
        }
        return result;
    }
}
