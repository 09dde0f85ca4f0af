/*
 * Serves feature reads, spatial searches and writes against H2 tables named in a configuration.
 * The constructor resolves each configured path to an H2 table once and caches its kind, columns
 * and primary key. The spatial searches then read every row through read, test or rank the rows in
 * memory with JTS, and pass the survivors to result, which projects the selected attributes and
 * cuts one page. Writes go through batch, which runs a per-item step inside a transaction and
 * commits in groups. The SQL-based methods parse caller text with SqlStatement against the same
 * table cache, and a static reference tracks the most recently built service that has not been
 * disposed.
 */
package com.zalberio.midev.feature.service;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.FeatureDeleteException;
import com.zalberio.midev.data.FeatureInsertException;
import com.zalberio.midev.data.FeatureUpdateException;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.data.ListCursor;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.data.Table;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.Key;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.configuration.IFeatureConfiguration;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinition;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Geometry;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.operation.distance.DistanceOp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

/**
 * The feature service engine: it reads and writes the named tables of a configuration. The
 * constructor reads the tables' metadata from H2 and keeps one connection open until dispose, so an
 * in-memory database stays alive. Every operation works on a connection of its own.
 */
public class FeatureService {
    /**
     * Set at the end of a successful constructor. dispose clears it only while it still points at
     * the disposing instance, so disposing an older service does not clear a newer one.
     */
    private static final AtomicReference<FeatureService> CURRENT = new AtomicReference<>();
    /**
     * Radius in meters used by the haversine formula, so distances on geographic tables come out
     * in meters.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    private final IFeatureConfiguration m_configuration;
    private final Connection m_connection;
    /**
     * Maps each configured path, without its leading slash, to its table, in configuration order.
     * It is filled only in the constructor and read by every lookup afterwards.
     */
    private final Map<String, Table> m_tables = new LinkedHashMap<>();

    /**
     * Connects, reads the metadata of every configured table and becomes the current service. A
     * configured table missing from H2 raises IllegalArgumentException.
     */
    public FeatureService(IFeatureConfiguration configuration) {
        m_configuration = configuration;
        try {
            // This connection stays open for the life of the service and also runs the metadata
            // queries in loadTable.
            m_connection = open();
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot connect to " + configuration.getUrl() + ": " + e.getMessage(), e);
        }
        // built guards the finally block. Any failure while loading tables, including a missing
        // table's IllegalArgumentException, closes the connection before the exception leaves, and
        // the service never becomes current.
        boolean built = false;
        try {
            for (Map.Entry<String, String> entry : configuration.getTables().entrySet()) {
                // Keys are stored without a leading slash so findTable accepts both forms. Two
                // paths that differ only by that slash map to one entry, and the later one wins.
                m_tables.put(strip(entry.getKey()), loadTable(entry.getKey(), entry.getValue()));
            }
            built = true;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            if (!built) {
                dispose();
            }
        }
        // Reached only after every table has loaded.
        CURRENT.set(this);
    }

    /**
     * The service that serves requests now: the last one built and not yet disposed, or null.
     */
    public static FeatureService getInstance() {
        return CURRENT.get();
    }

    /**
     * The configured paths of the tables of that type, in configuration order.
     */
    public List<String> listTableNames(TableType type) {
        // A null type or ALL keeps every table. VIEW keeps views, and any other type keeps
        // non-views, because the two booleans are compared.
        List<String> names = new ArrayList<>();
        for (Table table : m_tables.values()) {
            if (type == null || type == TableType.ALL || (type == TableType.VIEW) == table.isView()) {
                names.add(table.getName());
            }
        }
        return names;
    }

    /**
     * The table of a configured path, given with or without its leading "/".
     */
    public ITable getNamedTable(String name) {
        ITable table = findTable(name);
        if (table == null) {
            throw new IllegalArgumentException("Table not found: " + name);
        }
        return table;
    }

    public FeatureResultSet listFeatures(TableSearchInfo tableInfo, PageInfo pageInfo, boolean returnTotalCount) {
        // An empty where clause and no parameters read all rows in the requested order. Paging and
        // projection happen afterwards, in memory.
        return result(tableInfo, read(tableInfo, "", Collections.emptyList()), pageInfo, returnTotalCount,
                      Collections.emptyList());
    }

    /**
     * Runs the caller's SQL; the result describes the columns it returns. The total count is the
     * number of rows before paging.
     */
    public FeatureResultSet searchBySQL(String sql, List<BoundParameter> parameters, PageInfo pageInfo) {
        // SqlStatement.parse receives findTable as its table resolver. The parsed statement may
        // name one table whose primary key is used below.
        SqlStatement statement = SqlStatement.parse(sql, parameters, this::findTable);
        // Runs on a fresh connection, not the kept one. All three resources close in reverse order
        // whether the method returns or throws.
        try (Connection connection = open();
             PreparedStatement prepared = statement.prepare(connection, Statement.NO_GENERATED_KEYS);
             ResultSet rs = prepared.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            String[] names = new String[n];
            AttributeType[] types = new AttributeType[n];
            // Key detection needs the statement's table. Without one, pk is empty and no feature
            // gets a key.
            List<String> pk = statement.getTable() == null ? Collections.emptyList() : primaryKey(statement.getTable());
            int keyIndex = -1;
            for (int i = 0; i < n; i++) {
                names[i] = md.getColumnLabel(i + 1);
                types[i] = SqlStatement.typeOf(md.getColumnTypeName(i + 1));
                // Only a single-column primary key is detected, by a case-insensitive label match.
                // If several labels match, the last matching column wins.
                keyIndex = pk.size() == 1 && names[i].equalsIgnoreCase(pk.get(0)) ? i : keyIndex;
            }
            // Each column's spatial info comes from the first non-null geometry it returns and is
            // reused for later rows, so every geometry in that column is tagged with that first
            // SRID.
            SpatialInfo[] spatialInfos = new SpatialInfo[n];
            List<IFeature> features = new ArrayList<>();
            while (rs.next()) {
                Map<String, AllType> values = new LinkedHashMap<>();
                for (int i = 0; i < n; i++) {
                    // Values are requested as the Java class of the column's attribute type. JTS
                    // geometries are then wrapped with the column's spatial info.
                    Object value = rs.getObject(i + 1, SqlStatement.javaClass(types[i]));
                    if (value instanceof org.locationtech.jts.geom.Geometry) {
                        org.locationtech.jts.geom.Geometry jts = (org.locationtech.jts.geom.Geometry) value;
                        spatialInfos[i] = spatialInfos[i] == null ? spatialInfo(jts.getSRID()) : spatialInfos[i];
                        value = new Geometry(spatialInfos[i], jts);
                    }
                    values.put(names[i], new AllType(types[i], value));
                }
                AllType key = keyIndex < 0 ? null : values.get(names[keyIndex]);
                // A null key value yields a keyless feature; otherwise the key is the value's
                // text.
                features.add(new Feature(key == null || key.isNull() ? null : Key.valueOf(key.toString()), values));
            }
            List<IAttributeDefinition> definitions = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                // A geometry column with no non-null value in the result falls back to
                // spatialInfo(0). Nullability counts unknown as nullable, since only columnNoNulls
                // marks a column as required.
                definitions.add(types[i] != AttributeType.GEOMETRY ? new AttributeDefinition(names[i], types[i])
                                : geometryDefinition(names[i], spatialInfos[i] == null ? spatialInfo(0) : spatialInfos[i],
                                                     md.isNullable(i + 1) != ResultSetMetaData.columnNoNulls));
            }
            AttributeDefinitionCollection collection = new AttributeDefinitionCollection(definitions);
            PrimaryKeyMetadata keyMetadata = new PrimaryKeyMetadata(keyIndex < 0 ? null : Collections.singletonList(names[keyIndex]));
            // Unlike result, the total is always filled here and is never -1, while the cursor
            // holds only the page.
            return new FeatureResultSet(new FeatureMetadata(collection, keyMetadata), new ListCursor(collection, page(features, pageInfo)),
                                        features.size());
        } catch (SQLException e) {
            // Any SQL failure, from preparing the statement to reading rows, is reported as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public SearchResponse search(SearchBySQLRequest request) {
        FeatureResultSet resultSet = searchBySQL(request.getSql(), request.getParameters(), request.getPageInfo());
        return new SearchResponse(resultSet.getFeatureCollectionMetadata(), resultSet.getCursor(), resultSet.getTotalCount(), null);
    }

    /**
     * The feature whose primary key equals the key; several key columns take the values joined by ",".
     */
    public FeatureResultSet searchById(TableSearchInfo tableInfo, String key) {
        ITable table = tableInfo.getTable();
        // whereKey checks that a primary key exists before keyValues splits the key text. The
        // result is neither paged nor counted.
        return result(tableInfo, read(tableInfo, whereKey(table), keyValues(table, key)), null, false,
                      Collections.emptyList());
    }

    /**
     * Features whose geometry contains the point, or lies within the tolerance of it.
     */
    public FeatureResultSet searchAtPoint(TableSearchInfo tableInfo, PageInfo pageInfo, Geometry point, Offset tolerance,
                                          boolean returnTotalCount) {
        // A null tolerance means zero, which near reduces to a pure intersection test.
        double meters = tolerance == null ? 0 : tolerance.toMeters();
        return filter(tableInfo, pageInfo, returnTotalCount, point, (g, s, geographic) -> near(g, s, meters, geographic));
    }

    public FeatureResultSet searchWithinDistance(TableSearchInfo tableInfo, PageInfo pageInfo, DistanceSearchInfo searchInfo,
                                                 boolean returnTotalCount) {
        double meters = searchInfo.getDistance().toMeters();
        // The distance is converted to meters once, outside the per-feature loop.
        return filter(tableInfo, pageInfo, returnTotalCount, searchInfo.getGeometry(),
                      (g, s, geographic) -> near(g, s, meters, geographic));
    }

    public FeatureResultSet searchWithinRectangle(TableSearchInfo tableInfo, PageInfo pageInfo, Geometry envelope,
                                                  boolean returnTotalCount) {
        // Only the search geometry's bounding box is used. A feature matches when that box covers
        // the whole feature geometry, boundary included.
        return filter(tableInfo, pageInfo, returnTotalCount, envelope,
                      (g, s, geographic) -> Geometry.FACTORY.toGeometry(s.getEnvelopeInternal()).covers(g));
    }

    public FeatureResultSet searchWithinPolygon(TableSearchInfo tableInfo, PageInfo pageInfo, Geometry polygon,
                                                boolean returnTotalCount) {
        // covers, unlike within, also accepts features lying on the polygon's boundary.
        return filter(tableInfo, pageInfo, returnTotalCount, polygon, (g, s, geographic) -> s.covers(g));
    }

    public FeatureResultSet searchIntersects(TableSearchInfo tableInfo, PageInfo pageInfo, Geometry geometry,
                                             boolean returnTotalCount) {
        // Exact JTS intersection in the table's coordinates; the geographic flag is not used.
        return filter(tableInfo, pageInfo, returnTotalCount, geometry, (g, s, geographic) -> g.intersects(s));
    }

    /**
     * Features whose bounding box intersects the geometry.
     */
    public FeatureResultSet searchEnvelopeIntersects(TableSearchInfo tableInfo, PageInfo pageInfo, Geometry geometry,
                                                     boolean returnTotalCount) {
        // Only the feature's envelope is tested, so a feature whose box overlaps the geometry
        // matches even when its shape does not.
        return filter(tableInfo, pageInfo, returnTotalCount, geometry,
                      (g, s, geographic) -> Geometry.FACTORY.toGeometry(g.getEnvelopeInternal()).intersects(s));
    }

    /**
     * Features by distance, nearest first, with the requested result attributes added at the end.
     * A nearest-edge search measures to the features' edges.
     */
    public FeatureResultSet searchNearest(TableSearchInfo tableInfo, PageInfo pageInfo, NearestSearchInfo info,
                                          boolean returnTotalCount) {
        // The geometry column's spatial info decides both the system the search geometry is moved
        // into and whether distances are great-circle.
        IGeometryAttributeDefinition column = geometryColumn(tableInfo);
        SpatialInfo spatialInfo = column.getSpatialInfo();
        boolean geographic = spatialInfo.getCoordSys().isGeographic();
        org.locationtech.jts.geom.Geometry search = info.getGeometry().transform(spatialInfo.getCoordSys()).getGeometry();
        // The within attribute is offered only for edge searches. Otherwise its name stays null
        // and is skipped below.
        String within = info instanceof NearestEdgeSearchInfo ? ((NearestEdgeSearchInfo) info).getWithinGeometryAttributeName() : null;
        // names, types and extras are parallel arrays: index 0 is the distance, 1 the within flag,
        // 2 the nearest point on the feature and 3 the nearest point on the search geometry. A
        // null name leaves out that attribute.
        String[] names = {info.getDistanceAttributeName(), within, info.getTablePointAttributeName(),
                          info.getGeometryPointAttributeName()};
        AttributeType[] types = {AttributeType.DOUBLE, AttributeType.BOOLEAN, AttributeType.GEOMETRY, AttributeType.GEOMETRY};
        LinearUnit unit = info.getDistanceUnit() == null ? LinearUnit.METER : info.getDistanceUnit();
        // The maximum is compared in meters. With no maximum, every feature that has a geometry
        // qualifies.
        double max = info.getMaxDistance() == null ? Double.POSITIVE_INFINITY : info.getMaxDistance().toMeters();
        List<Map.Entry<Double, IFeature>> hits = new ArrayList<>();
        for (IFeature feature : read(tableInfo, "", Collections.emptyList())) {
            org.locationtech.jts.geom.Geometry g = jts(feature, column);
            if (g == null) {
                continue;
            }
            // Only polygonal features (dimension 2) are measured to their boundary, so a search
            // point inside a polygon gets the distance to its edge rather than zero. Lines and
            // points are measured as they are.
            boolean edge = info instanceof NearestEdgeSearchInfo && g.getDimension() == 2;
            Coordinate[] points = DistanceOp.nearestPoints(edge ? g.getBoundary() : g, search);
            // Example: on a geographic table, points one degree of latitude apart give about
            // 111195 meters.
            double distance = meters(points[0], points[1], geographic);
            if (distance > max) {
                continue;
            }
            // The distance is reported in the requested unit, while filtering and sorting use
            // meters. The within flag tests the search geometry against the whole feature, even
            // for edge searches.
            Object[] extras = {unit.fromMeters(distance), search.within(g),
                               new Geometry(spatialInfo, Geometry.FACTORY.createPoint(points[0])),
                               new Geometry(spatialInfo, Geometry.FACTORY.createPoint(points[1]))};
            // Copies every attribute of the feature so that result can later pick the selected
            // ones and the extras by name.
            Map<String, AllType> values = new LinkedHashMap<>(feature.getAttributes());
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null) {
                    values.put(names[i], new AllType(types[i], extras[i]));
                }
            }
            hits.add(new AbstractMap.SimpleEntry<>(distance, new Feature(feature.getKey(), values)));
        }
        // The list sort is stable, so features at equal distance keep their read order, which
        // follows the search's order-by.
        hits.sort(Map.Entry.comparingByKey());
        // maxCandidates caps the ranked list before paging, and a negative value is clamped to 0,
        // which yields no features. For example, 10 hits with maxCandidates 3 keep the nearest 3.
        int limit = info.getMaxCandidates() == null ? hits.size() : Math.min(hits.size(), Math.max(0, info.getMaxCandidates()));
        List<IFeature> features = new ArrayList<>();
        for (Map.Entry<Double, IFeature> hit : hits.subList(0, limit)) {
            features.add(hit.getValue());
        }
        List<IAttributeDefinition> extra = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                // Extra geometry attributes are declared nullable and use the table column's
                // spatial info.
                extra.add(types[i] == AttributeType.GEOMETRY ? geometryDefinition(names[i], spatialInfo, true)
                          : new AttributeDefinition(names[i], types[i]));
            }
        }
        // When asked for, the total count is the number of candidates left after the cap.
        return result(tableInfo, features, pageInfo, returnTotalCount, extra);
    }

    public FeatureResultSet searchNearestEdge(TableSearchInfo tableInfo, PageInfo pageInfo, NearestEdgeSearchInfo searchInfo,
                                              boolean returnTotalCount) {
        // The same engine handles both; searchNearest recognizes the edge variant by its type.
        return searchNearest(tableInfo, pageInfo, searchInfo, returnTotalCount);
    }

    /**
     * Inserts the features, committing every commitInterval features. The keys are the generated
     * ones, or those given.
     */
    public InsertResponse insertFeatures(ITable table, IFeatureCollection features, Integer commitInterval) {
        List<IKey> keys = new ArrayList<>();
        // The step adds each generated or given key to batch's pending list, and batch moves keys
        // here only on commit. The exception therefore carries only committed keys.
        int count = batch(table, features, commitInterval, keys, (connection, feature, added) -> insert(connection, table, feature, added),
                          (e, committed) -> new FeatureInsertException(e.getMessage(), e, keys, committed));
        return new InsertResponse(keys, count);
    }

    /**
     * Updates the attributes each feature carries in the row of its key; returns the rows updated.
     */
    public int updateFeatures(ITable table, IFeatureCollection features, Integer commitInterval) {
        // The update step never adds keys, so a scratch list stands in for the key list.
        return batch(table, features, commitInterval, new ArrayList<IKey>(),
                     (connection, feature, added) -> update(connection, table, feature),
                     (e, committed) -> new FeatureUpdateException(e.getMessage(), e, committed));
    }

    public int deleteFeaturesByPrimaryKey(ITable table, List<IKey> keys, Integer commitInterval) {
        // The statement text is built once and reused for every key. whereKey fails before any
        // connection opens when the table has no primary key.
        String sql = "DELETE FROM " + table.getSourceName() + whereKey(table);
        // Each key's text is split into column values as in searchById. The count is the number of
        // rows actually deleted, so a key with no matching row adds 0.
        return batch(table, keys, commitInterval, new ArrayList<IKey>(),
                     (connection, key, added) -> execute(connection, sql, keyValues(table, key.getValue())),
                     (e, committed) -> new FeatureDeleteException(e.getMessage(), e, committed));
    }

    public InsertResponse insertBySQL(String sql, List<BoundParameter> parameters) {
        List<IKey> keys = new ArrayList<>();
        try {
            return new InsertResponse(keys, modify(sql, parameters, keys));
        } catch (SQLException e) {
            // modify rolls back on failure, so no keys and zero committed rows are reported.
            throw new FeatureInsertException(e.getMessage(), e, new ArrayList<IKey>(), 0);
        }
    }

    public int updateBySQL(String sql, List<BoundParameter> parameters) {
        try {
            // A null key list tells modify not to request generated keys.
            return modify(sql, parameters, null);
        } catch (SQLException e) {
            throw new FeatureUpdateException(e.getMessage(), e, 0);
        }
    }

    public int deleteBySQL(String sql, List<BoundParameter> parameters) {
        try {
            return modify(sql, parameters, null);
        } catch (SQLException e) {
            throw new FeatureDeleteException(e.getMessage(), e, 0);
        }
    }

    /**
     * Closes the kept connection and stops being the current service. Calling it again does nothing.
     */
    public void dispose() {
        // The reference is cleared before closing, so getInstance stops returning this service
        // even if close fails.
        CURRENT.compareAndSet(this, null);
        try {
            m_connection.close();
        } catch (SQLException e) {
            // The connection is dropped either way.
        }
    }

    /**
     * Each call opens a new connection from the configured URL and credentials, and the caller
     * must close it.
     */
    private Connection open() throws SQLException {
        return DriverManager.getConnection(m_configuration.getUrl(), m_configuration.getUser(), m_configuration.getPassword());
    }

    private static String strip(String path) {
        // Removes at most one leading slash, so "//a" becomes "/a".
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private ITable findTable(String name) {
        // A null name finds nothing instead of throwing.
        return name == null ? null : m_tables.get(strip(name));
    }

    /**
     * Reads one table's kind, columns and primary key from H2's information schema. The H2 name
     * may carry a schema ("PUBLIC.CITIES"); names match as written or in upper case.
     */
    private Table loadTable(String path, String h2Name) throws SQLException {
        // Without a dot, the connection's current schema is used. With one, the text before the
        // first dot is the schema and the rest is the table name: "PUBLIC.CITIES" gives PUBLIC and
        // CITIES, while "CITIES" gives dot -1 and substring(0) keeps the whole name.
        int dot = h2Name.indexOf('.');
        String schema = dot < 0 ? m_connection.getSchema() : h2Name.substring(0, dot);
        String name = h2Name.substring(dot + 1);
        // Matching both as written and upper-cased lets lower-case names in the configuration find
        // upper-case identifiers stored by H2.
        List<Object[]> found = query("SELECT TABLE_SCHEMA, TABLE_NAME, TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES"
                                     + " WHERE TABLE_SCHEMA IN (?, UPPER(?)) AND TABLE_NAME IN (?, UPPER(?))", schema, schema, name, name);
        if (found.isEmpty()) {
            throw new IllegalArgumentException("The table " + h2Name + " of " + path + " does not exist");
        }
        // If several rows match, the first one returned is used, and its stored names drive the
        // queries that follow.
        schema = (String) found.get(0)[0];
        name = (String) found.get(0)[1];
        boolean view = "VIEW".equals(found.get(0)[2]);
        List<IAttributeDefinition> definitions = new ArrayList<>();
        for (Object[] column : query("SELECT COLUMN_NAME, DATA_TYPE, IS_NULLABLE, GEOMETRY_SRID FROM INFORMATION_SCHEMA.COLUMNS"
                                     + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION", schema, name)) {
            // The attribute type comes from H2's DATA_TYPE text. A geometry column without an SRID
            // gets spatialInfo(0).
            AttributeType type = SqlStatement.typeOf((String) column[1]);
            // Only geometry definitions record nullability; scalar ones get just a name and a
            // type.
            definitions.add(type != AttributeType.GEOMETRY ? new AttributeDefinition((String) column[0], type)
                            : geometryDefinition((String) column[0], spatialInfo(column[3] == null ? 0 : ((Number) column[3]).intValue()),
                                                 "YES".equals(column[2])));
        }
        List<String> keys = new ArrayList<>();
        // Key columns come back in key order, so comma-joined key text lines up with whereKey's
        // placeholders.
        for (Object[] key : query("SELECT K.COLUMN_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C"
                                  + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K"
                                  + " ON K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME"
                                  + " WHERE C.CONSTRAINT_TYPE = ? AND C.TABLE_SCHEMA = ? AND C.TABLE_NAME = ? ORDER BY K.ORDINAL_POSITION",
                                  "PRIMARY KEY", schema, name)) {
            keys.add((String) key[0]);
        }
        // The view's SQL is fetched only for views and stays null for tables.
        String viewDefinition = view ? (String) query("SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS"
                                                      + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", schema, name).get(0)[0] : null;
        // The source name is the quoted schema and table. Every generated statement uses it as it
        // is.
        return new Table(path, new FeatureMetadata(new AttributeDefinitionCollection(definitions), new PrimaryKeyMetadata(keys)),
                         SqlStatement.quote(schema) + "." + SqlStatement.quote(name), view, viewDefinition, m_configuration);
    }

    /**
     * Runs on the kept connection. Parameters bind by position, and every row is copied into an
     * array so the result set can close.
     */
    private List<Object[]> query(String sql, Object... parameters) throws SQLException {
        try (PreparedStatement statement = m_connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    private static SpatialInfo spatialInfo(int srid) {
        // A zero SRID is replaced by 4326.
        return SpatialInfo.create(CoordSys.fromSrid(srid == 0 ? 4326 : srid));
    }

    private static IGeometryAttributeDefinition geometryDefinition(String name, SpatialInfo spatialInfo, boolean nullable) {
        return AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(name, spatialInfo, nullable, false, null, null, null);
    }

    private static List<String> primaryKey(ITable table) {
        return table.getMetadata().getPrimaryKeyMetadata().getAttributeNames();
    }

    /**
     * Example: a two-column key gives a WHERE clause with two equality placeholders joined by AND,
     * in key order.
     */
    private static String whereKey(ITable table) {
        List<String> pk = primaryKey(table);
        if (pk.isEmpty()) {
            throw new IllegalArgumentException("The table " + table.getName() + " has no primary key");
        }
        StringJoiner where = new StringJoiner(" AND ", " WHERE ", "");
        for (String column : pk) {
            where.add(SqlStatement.quote(column) + " = ?");
        }
        return where.toString();
    }

    /**
     * The key text as one value per key column; several columns take the values joined by ",".
     */
    private static List<AllType> keyValues(ITable table, String key) {
        int columns = primaryKey(table).size();
        // A single-column key is never split, so its text may contain commas. With several
        // columns, the -1 limit keeps empty trailing parts: "7," on a two-column key gives "7" and
        // "", while "7" alone gives one part and fails the count check.
        String[] parts = key == null ? new String[0] : columns == 1 ? new String[] {key} : key.split(",", -1);
        if (parts.length != columns) {
            throw new IllegalArgumentException("Invalid key for " + table.getName() + ": " + key);
        }
        List<AllType> values = new ArrayList<>();
        for (String part : parts) {
            // Every part is bound as a STRING value, whatever the column's type.
            values.add(new AllType(AttributeType.STRING, part));
        }
        return values;
    }

    private static String orderBy(TableSearchInfo tableInfo) {
        // setEmptyValue makes an empty order-by list yield "" instead of a bare " ORDER BY ".
        StringJoiner orderBy = new StringJoiner(", ", " ORDER BY ", "").setEmptyValue("");
        List<String> names = tableInfo.getOrderBy();
        for (int i = 0; i < names.size(); i++) {
            IAttributeDefinition definition = tableInfo.getTable().getMetadata().getAttributeDefinitions().get(names.get(i));
            if (definition == null) {
                throw new IllegalArgumentException("Unknown order-by attribute: " + names.get(i));
            }
            // The definition's name is used rather than the requested one, and descending order is
            // looked up by position.
            orderBy.add(SqlStatement.quote(definition.getName()) + (tableInfo.isDescending(i) ? " DESC" : ""));
        }
        return orderBy.toString();
    }

    /**
     * Reads every attribute of the table's rows that match the where clause, in the search's order.
     */
    private static List<IFeature> read(TableSearchInfo tableInfo, String where, List<AllType> values) {
        // Columns are selected in definition order, so reading by index below matches each
        // definition.
        ITable table = tableInfo.getTable();
        IFeatureMetadata metadata = table.getMetadata();
        StringJoiner columns = new StringJoiner(", ");
        for (IAttributeDefinition definition : metadata.getAttributeDefinitions()) {
            columns.add(SqlStatement.quote(definition.getName()));
        }
        // where must be empty or start with a space, as whereKey's output does. orderBy adds its
        // own leading space.
        String sql = "SELECT " + columns + " FROM " + table.getSourceName() + where + orderBy(tableInfo);
        List<IFeature> features = new ArrayList<>();
        // Uses the table's own connection and closes it after reading.
        try (Connection connection = table.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            SqlStatement.bind(statement, values);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    Map<String, AllType> row = new LinkedHashMap<>();
                    int index = 1;
                    for (IAttributeDefinition definition : metadata.getAttributeDefinitions()) {
                        // index advances with each definition, in the same order the SELECT listed
                        // the columns.
                        Object value = rs.getObject(index++, SqlStatement.javaClass(definition.getDataType()));
                        if (value != null && definition instanceof IGeometryAttributeDefinition) {
                            value = new Geometry(((IGeometryAttributeDefinition) definition).getSpatialInfo(),
                                                 (org.locationtech.jts.geom.Geometry) value);
                        }
                        row.put(definition.getName(), new AllType(definition.getDataType(), value));
                    }
                    // The key text joins the key columns' values with commas, the same form
                    // keyValues splits.
                    features.add(new Feature(key(metadata.getPrimaryKeyMetadata().getAttributeNames(), row), row));
                }
            }
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return features;
    }

    private static IKey key(List<String> names, Map<String, AllType> values) {
        // Tables without a primary key give keyless features.
        if (names.isEmpty()) {
            return null;
        }
        StringJoiner key = new StringJoiner(",");
        for (String name : names) {
            key.add(String.valueOf(values.get(name).getValue()));
        }
        return Key.valueOf(key.toString());
    }

    /**
     * The search result: the selected attributes plus the extra ones, one page of the features, and
     * the number of features when asked for (-1 otherwise).
     */
    private static FeatureResultSet result(TableSearchInfo tableInfo, List<IFeature> features, PageInfo pageInfo,
                                           boolean returnTotalCount, List<IAttributeDefinition> extra) {
        IFeatureMetadata metadata = tableInfo.getTable().getMetadata();
        List<IAttributeDefinition> definitions = new ArrayList<>();
        // The select list comes from the search info, and each name is looked up in the table
        // metadata. Extras follow in the order given.
        for (QueryAttribute attribute : FeatureServiceUtilities.createSelectList(tableInfo)) {
            definitions.add(metadata.getAttributeDefinitions().get(attribute.getAttributeName()));
        }
        definitions.addAll(extra);
        List<IFeature> selected = new ArrayList<>();
        // Paging happens before projection, so only the page's features are copied.
        for (IFeature feature : page(features, pageInfo)) {
            Map<String, AllType> values = new LinkedHashMap<>();
            for (IAttributeDefinition definition : definitions) {
                // An attribute a feature lacks is stored with a null value rather than skipped,
                // keeping one entry per definition.
                values.put(definition.getName(), feature.getAttributes().get(definition.getName()));
            }
            selected.add(new Feature(feature.getKey(), values));
        }
        AttributeDefinitionCollection collection = new AttributeDefinitionCollection(definitions);
        // Key metadata is the table's, even when the key columns are not selected. When asked for,
        // the count covers all features before paging.
        return new FeatureResultSet(new FeatureMetadata(collection, metadata.getPrimaryKeyMetadata()), new ListCursor(collection, selected),
                                    returnTotalCount ? features.size() : -1);
    }

    private static <T> List<T> page(List<T> items, PageInfo pageInfo) {
        if (pageInfo == null) {
            return items;
        }
        // The offset is clamped to the size so a page past the end is empty. For example, 25 items
        // with offset 20 and length 10 give items 20 to 24, and offset 30 gives an empty list; the
        // result is a subList view, not a copy.
        int from = (int) Math.min(pageInfo.getOffset(), items.size());
        return items.subList(from, Math.min(from + pageInfo.getPageLength(), items.size()));
    }

    /**
     * The search geometry attribute: the one named, or else the first geometry attribute.
     */
    private static IGeometryAttributeDefinition geometryColumn(TableSearchInfo tableInfo) {
        AttributeDefinitionCollection definitions = tableInfo.getTable().getMetadata().getAttributeDefinitions();
        String name = tableInfo.getGeometryAttributeName();
        List<IGeometryAttributeDefinition> all = FeatureUtilities.getAllGeometryAttributeDefinition(definitions);
        // A named attribute must exist and be a geometry. Without a name, the first geometry
        // attribute the utility returns is used.
        IAttributeDefinition definition = name != null ? definitions.get(name) : all.isEmpty() ? null : all.get(0);
        if (!(definition instanceof IGeometryAttributeDefinition)) {
            throw new IllegalArgumentException(name != null ? "Not a geometry attribute: " + name
                                               : "The table " + tableInfo.getTable().getName() + " has no geometry attribute");
        }
        return (IGeometryAttributeDefinition) definition;
    }

    private static org.locationtech.jts.geom.Geometry jts(IFeature feature, IGeometryAttributeDefinition column) {
        AllType value = feature.getAttributes().get(column.getName());
        // Null, missing and empty geometries all return null, which callers treat as no match.
        if (value == null || value.isNull() || ((Geometry) value.getValue()).getGeometry().isEmpty()) {
            return null;
        }
        return ((Geometry) value.getValue()).getGeometry();
    }

    /**
     * A spatial predicate on a feature geometry and the search geometry, both in the table's CRS.
     */
    private interface SpatialTest {
        boolean test(org.locationtech.jts.geom.Geometry geometry, org.locationtech.jts.geom.Geometry search, boolean geographic);
    }

    private static FeatureResultSet filter(TableSearchInfo tableInfo, PageInfo pageInfo, boolean returnTotalCount, Geometry geometry,
                                           SpatialTest test) {
        IGeometryAttributeDefinition column = geometryColumn(tableInfo);
        CoordSys coordSys = column.getSpatialInfo().getCoordSys();
        // The search geometry is moved into the column's coordinate system once, so every test
        // compares coordinates in one system.
        org.locationtech.jts.geom.Geometry search = geometry.transform(coordSys).getGeometry();
        List<IFeature> matches = new ArrayList<>();
        // Reads all rows in order-by order and tests them in memory. Only matches reach result, so
        // the total count is the match count.
        for (IFeature feature : read(tableInfo, "", Collections.emptyList())) {
            org.locationtech.jts.geom.Geometry g = jts(feature, column);
            if (g != null && test.test(g, search, coordSys.isGeographic())) {
                matches.add(feature);
            }
        }
        return result(tableInfo, matches, pageInfo, returnTotalCount, Collections.emptyList());
    }

    /**
     * True when the geometries touch or lie within the distance (meters) of each other.
     */
    private static boolean near(org.locationtech.jts.geom.Geometry g, org.locationtech.jts.geom.Geometry s, double distance,
                                boolean geographic) {
        // Intersection is checked first, so touching or overlapping geometries match even at zero
        // distance.
        if (g.intersects(s)) {
            return true;
        }
        // A distance of zero or less allows only intersecting geometries.
        if (distance <= 0) {
            return false;
        }
        Coordinate[] points = DistanceOp.nearestPoints(g, s);
        // On a non-geographic table, the planar distance is in the table's coordinate units and is
        // compared directly with the meter value.
        return meters(points[0], points[1], geographic) <= distance;
    }

    /**
     * The great-circle distance for longitude/latitude coordinates, the planar one otherwise.
     */
    private static double meters(Coordinate a, Coordinate b, boolean geographic) {
        // Planar case: the Euclidean distance in coordinate units.
        if (!geographic) {
            return a.distance(b);
        }
        // Haversine term, with x as longitude and y as latitude in degrees.
        double h = Math.pow(Math.sin(Math.toRadians(b.y - a.y) / 2), 2)
                   + Math.cos(Math.toRadians(a.y)) * Math.cos(Math.toRadians(b.y)) * Math.pow(Math.sin(Math.toRadians(b.x - a.x) / 2), 2);
        // min(1, ...) keeps rounding just above 1 out of asin, which would return NaN. Example:
        // (0,0) to (0,1) gives h = sin²(0.5°), about 7.6e-5, and a distance of about 111195
        // meters.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * One write step on a connection; returns the rows changed and adds the keys it produced.
     */
    private interface Step<T> {
        int run(Connection connection, T item, List<IKey> keys) throws SQLException;
    }

    /**
     * Runs the step on each item in one transaction, committing every commitInterval items (null
     * or below 1: once at the end). Committed keys go to keys. On failure the uncommitted part is
     * rolled back.
     */
    private static <T> int batch(ITable table, Iterable<T> items, Integer commitInterval, List<IKey> keys, Step<T> step,
                                 BiFunction<SQLException, Integer, RuntimeException> failure) {
        // A null or non-positive interval becomes MAX_VALUE, so only the last item triggers a
        // commit. Example: interval 2 with 5 items commits after items 2, 4 and 5.
        int interval = commitInterval == null || commitInterval < 1 ? Integer.MAX_VALUE : commitInterval;
        // Keys of uncommitted steps wait here and move to keys only once their commit succeeds.
        List<IKey> pendingKeys = new ArrayList<>();
        int committed = 0;
        int pending = 0;
        int done = 0;
        try (Connection connection = table.getConnection()) {
            // With auto-commit off, items share one transaction until each explicit commit.
            connection.setAutoCommit(false);
            try {
                Iterator<T> iterator = items.iterator();
                while (iterator.hasNext()) {
                    pending += step.run(connection, iterator.next(), pendingKeys);
                    // Also commits after the last item so a final partial group is kept. An empty
                    // item list runs no step and commits nothing.
                    if (++done % interval == 0 || !iterator.hasNext()) {
                        connection.commit();
                        committed += pending;
                        pending = 0;
                        keys.addAll(pendingKeys);
                        pendingKeys.clear();
                    }
                }
            } catch (SQLException e) {
                // Only work done since the last commit is undone. Earlier groups stay committed
                // and are counted in committed.
                connection.rollback();
                throw e;
            }
        } catch (SQLException e) {
            // Failures of setAutoCommit, commit or close also land here, together with the rows
            // committed so far.
            throw failure.apply(e, committed);
        }
        // The result is the summed row counts of committed steps, not the number of items.
        return committed;
    }

    private static int execute(Connection connection, String sql, List<AllType> values) throws SQLException {
        // Binds by position and closes the statement after a single update.
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            SqlStatement.bind(statement, values);
            return statement.executeUpdate();
        }
    }

    /**
     * Adds the feature's attributes that are columns of the table, except those in skip, with
     * geometries taken into the column's CRS.
     */
    private static void carried(ITable table, IFeature feature, List<String> skip, List<String> columns, List<AllType> values) {
        // Attributes that are not table columns are dropped without error.
        for (Map.Entry<String, AllType> entry : feature.getAttributes().entrySet()) {
            IAttributeDefinition definition = table.getMetadata().getAttributeDefinitions().get(entry.getKey());
            // Skip names are compared with the definition's name, ignoring case.
            if (definition == null || skip.stream().anyMatch(definition.getName()::equalsIgnoreCase)) {
                continue;
            }
            AllType value = entry.getValue();
            // Geometries are transformed into the column's system before binding, so a feature may
            // arrive in another coordinate system.
            if (value != null && value.getValue() instanceof Geometry && definition instanceof IGeometryAttributeDefinition) {
                CoordSys coordSys = ((IGeometryAttributeDefinition) definition).getSpatialInfo().getCoordSys();
                value = new AllType(AttributeType.GEOMETRY, ((Geometry) value.getValue()).transform(coordSys));
            }
            // The definition's name is used, so column names follow the table's spelling.
            columns.add(definition.getName());
            values.add(value);
        }
    }

    /**
     * Inserts one feature. A one-column key the feature lacks (or holds null) is taken from the
     * feature's key, or left to H2 to generate.
     */
    private static int insert(Connection connection, ITable table, IFeature feature, List<IKey> keys) throws SQLException {
        List<String> pk = primaryKey(table);
        // Key fill-in applies only to single-column keys. A composite key must come from the
        // feature's attributes.
        AllType given = pk.size() == 1 ? feature.getAttribute(pk.get(0)) : null;
        boolean keyMissing = pk.size() == 1 && (given == null || given.isNull());
        List<String> columns = new ArrayList<>();
        List<AllType> values = new ArrayList<>();
        // A missing or null key attribute is skipped, so no explicit null is written into the key
        // column.
        carried(table, feature, keyMissing ? pk : Collections.emptyList(), columns, values);
        // Example: with key column ID absent and a feature key of 42, the insert sets ID to the
        // string "42". With no feature key, the column is left out for H2 to generate.
        if (keyMissing && feature.getKey() != null) {
            columns.add(pk.get(0));
            values.add(new AllType(AttributeType.STRING, feature.getKey().getValue()));
        }
        StringJoiner names = new StringJoiner(", ", " (", ")");
        StringJoiner marks = new StringJoiner(", ", " VALUES (", ")");
        for (String column : columns) {
            names.add(SqlStatement.quote(column));
            marks.add("?");
        }
        // A feature with no table columns inserts a row of defaults.
        String sql = "INSERT INTO " + table.getSourceName() + (columns.isEmpty() ? " DEFAULT VALUES" : names.toString() + marks);
        // Generated keys are requested by key column name, and only when the table has a primary
        // key.
        try (PreparedStatement statement = pk.isEmpty() ? connection.prepareStatement(sql)
                                                         : connection.prepareStatement(sql, pk.toArray(new String[0]))) {
            SqlStatement.bind(statement, values);
            int count = statement.executeUpdate();
            // The feature's own key is the fallback. A returned generated-key row, joined with
            // commas, replaces it.
            IKey key = feature.getKey();
            try (ResultSet rs = statement.getGeneratedKeys()) {
                if (rs.next()) {
                    key = Key.valueOf(rowKey(rs));
                }
            }
            if (key != null) {
                keys.add(key);
            }
            return count;
        }
    }

    /**
     * Updates the row of the feature's key (or of its key attributes) with its other attributes.
     */
    private static int update(Connection connection, ITable table, IFeature feature) throws SQLException {
        List<String> pk = primaryKey(table);
        // whereKey runs first, so a table without a primary key fails before any columns are
        // gathered.
        String where = whereKey(table);
        List<String> columns = new ArrayList<>();
        List<AllType> values = new ArrayList<>();
        // Key columns are never in SET, so an update cannot change a row's key.
        carried(table, feature, pk, columns, values);
        // A feature carrying only key attributes changes no row and counts 0.
        if (columns.isEmpty()) {
            return 0;
        }
        StringJoiner set = new StringJoiner(", ", " SET ", "");
        for (String column : columns) {
            set.add(SqlStatement.quote(column) + " = ?");
        }
        // The values after the SET values bind the WHERE placeholders. They come from the
        // feature's key text split per column or, without a key, from its key attributes in key
        // order.
        if (feature.getKey() != null) {
            values.addAll(keyValues(table, feature.getKey().getValue()));
        } else {
            for (String column : pk) {
                values.add(feature.getAttribute(column));
            }
        }
        return execute(connection, "UPDATE " + table.getSourceName() + set + where, values);
    }

    private static String rowKey(ResultSet rs) throws SQLException {
        // Joins every column of the current generated-key row with commas, the same form key
        // builds.
        StringJoiner key = new StringJoiner(",");
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
            key.add(rs.getString(i));
        }
        return key.toString();
    }

    /**
     * Runs the caller's insert, update or delete SQL in one transaction; generated keys go to keys
     * when it is not null.
     */
    private int modify(String sql, List<BoundParameter> parameters, List<IKey> keys) throws SQLException {
        // Table names resolve against the configured tables, as in searchBySQL.
        SqlStatement statement = SqlStatement.parse(sql, parameters, this::findTable);
        // Runs in one transaction on a connection of its own, which is closed when done.
        try (Connection connection = open()) {
            connection.setAutoCommit(false);
            // Generated keys are requested only when a key list is given.
            int autoGeneratedKeys = keys == null ? Statement.NO_GENERATED_KEYS : Statement.RETURN_GENERATED_KEYS;
            try (PreparedStatement prepared = statement.prepare(connection, autoGeneratedKeys)) {
                int count = prepared.executeUpdate();
                if (keys != null) {
                    try (ResultSet rs = prepared.getGeneratedKeys()) {
                        // Each generated row adds one key, so a multi-row insert reports one key
                        // per row.
                        while (rs.next()) {
                            keys.add(Key.valueOf(rowKey(rs)));
                        }
                    }
                }
                connection.commit();
                return count;
            } catch (SQLException e) {
                // The rollback undoes the whole statement before the exception reaches the calling
                // method, which wraps it.
                connection.rollback();
                throw e;
            }
        }
    }
}
