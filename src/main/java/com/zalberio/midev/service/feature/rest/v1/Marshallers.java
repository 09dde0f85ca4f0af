package com.zalberio.midev.service.feature.rest.v1;

import com.zalberio.midev.data.range.Range;
import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeBin;
import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeBinList;
import com.zalberio.midev.service.feature.v1.AttributeList;
import com.zalberio.midev.service.feature.v1.OrderBy;
import com.zalberio.midev.service.feature.v1.OrderByDirection;
import com.zalberio.midev.service.feature.v1.OrderByList;
import com.zalberio.midev.service.geometries.v1.Envelope;
import com.zalberio.midev.service.geometries.v1.Point;
import com.zalberio.midev.service.geometries.v1.Pos;
import com.zalberio.midev.service.units.v1.Distance;
import com.zalberio.midev.service.units.v1.DistanceUnit;
import com.zalberio.midev.table.geojson.v1.GeoJsonAttributeMarshaller;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is a helper class that is used during the marshalling
 * between the REST and WebService layers.
 *
 */
public final class Marshallers {

    private Marshallers() {
    }

    /**
     * Keys must stay lowercase, because toDistanceUnit trims and lowercases its input before
     * looking it up here.
     */
    private static final Map<String, DistanceUnit> UNITS = new HashMap<>();

    

    static {

        UNITS.put("ft", DistanceUnit.FOOT);

        UNITS.put("km", DistanceUnit.KILOMETER);

        UNITS.put("m", DistanceUnit.METER);

        UNITS.put("mi", DistanceUnit.MILE);

        UNITS.put("nm", DistanceUnit.NAUTICAL_MILE);

        

    }

    

    /**

     * Converts a string containing two coordinate pairs and srs e.g.

     * "x1,y1,x2,y2,srs" to an ws.v1.Envelope object.

     */

    public static Envelope toEnvelope(final String strEnvelope) {

        // Needs at least four comma-separated fields, otherwise indexing throws
        // ArrayIndexOutOfBoundsException. Every field from index 4 on is rejoined as the SRS, so
        // an SRS that itself contains commas survives. With exactly four fields the SRS becomes
        // "".
        final String[] split = strEnvelope.split(",");



        Envelope envelope = new Envelope();

        // The first pair becomes the first position and the second pair the second, in input
        // order.
        envelope.getPos().add(Marshallers.toPos(split[0] + ',' + split[1]));

        envelope.getPos().add(Marshallers.toPos(split[2] + ',' + split[3]));

        // trim drops a space left after a comma, so "1,2,3,4, srs" yields "srs".
        envelope.setSrsName(Marshallers.getSrs(split, 4).trim());



        return envelope;

    }

    

    /**

     * Converts a string containing a coordinate pair e.g. "x,y" to

     * an ws.v1.Pos object.

     */

    public static Pos toPos(final String strPos) {

        // Fields after the second are ignored, and fewer than two throw. Double.parseDouble
        // ignores surrounding whitespace, so "1, 2" parses.
        final String[] split = strPos.split(",");



        Pos pos = new Pos();

        pos.setX(Double.parseDouble(split[0]));

        pos.setY(Double.parseDouble(split[1]));



        return pos;

    }



    /**

     * Converts a string containing a distance value and unit e.g. "1.2 mi"

     * to an ws.v1.Distance object.

     */

    public static Distance toDistance(final String strDistance) {

        // Only the first space splits value from unit: "1.2 mi" gives 1.2 and "mi". With "10  mi"
        // the unit " mi" is trimmed later and works. A leading space gives an empty value and a
        // NumberFormatException.
        final int p = strDistance.indexOf(' ');

        if (p < 0) {

            throw new IllegalArgumentException("Illegal value specified: "

                + strDistance + ". Supported UOM are: ft, km, m, mi, nm. Tolerance format 10 mi.");

        }



        Distance distance = new Distance();

        distance.setValue(Double.parseDouble(strDistance.substring(0, p)));

        distance.setUom(Marshallers.toDistanceUnit(strDistance.substring(p + 1)));



        return distance;

    }



    /**

     * Converts a distance unit string to the equivalent ws.v1.DistanceUnit

     */

    public static DistanceUnit toDistanceUnit(String strDistanceUnit) {

        ArgumentValidator.assertNotNullReference("strDistanceUnit", strDistanceUnit);



        // Case and surrounding whitespace are ignored, so " MI" maps to MILE.
        strDistanceUnit = strDistanceUnit.trim().toLowerCase();

        if (UNITS.containsKey(strDistanceUnit)) {

            return UNITS.get(strDistanceUnit);

        }



        throw new RuntimeException("Illegal value specified: "

            + strDistanceUnit + ". Supported UOM are: ft, km, m, mi, nm. Tolerance format 10 mi.");

    }



    /**

     * Converts a string containing a coordinate pair and srs e.g.

     * "x,y,srs" to an ws.v1.Point object.

     */

    public static Point toPoint(final String strPoint) {

        // As in toEnvelope, index 2 onward is the SRS, and plain "x,y" gives an SRS of "".
        final String[] split = strPoint.split(",");



        Point point = new Point();

        Pos pos = new Pos();

        pos.setX(Double.parseDouble(split[0]));

        pos.setY(Double.parseDouble(split[1]));

        point.setPos(pos);

        point.setSrsName(Marshallers.getSrs(split, 2).trim());



        return point;

    }



    /**

     * Converts a list of strings containing attribute names e.g.

     * "ATTR1,ATTR2,..." to an ws.v1.AttributeList object.

     */

    public static AttributeList toAttributeList(final String attributeList) {

        AttributeList attrList = new AttributeList();

        // Names are not trimmed, so "A, B" yields " B". String.split drops trailing empty entries.
        final String[] split = attributeList.split(",");

        attrList.getAttributeName().addAll(Arrays.asList(split));

        attrList.setExclude(false);



        return attrList;

    }



    /**

     * Converts a list of order by strings into an ws.v1.OrderByList object.

     */

    public static OrderByList toOrderByList(final String orderByListString) {

        OrderByList orderByList = new OrderByList();
        String attrname;

        final String[] split = orderByListString.split(",");

        

        // Each entry ends in " D"/" d" for descending or " A"/" a" for ascending, and the suffix
        // is removed with its space: "POP d" becomes "POP". Without a suffix no direction is set.
        // "POP DESC" stays whole as the attribute name.
        for (String value : split) {

            attrname = value.trim();

            final OrderBy orderBy = new OrderBy();

            if (attrname.endsWith(" D") || attrname.endsWith(" d")) {

                orderBy.setOrderByDirection(OrderByDirection.DESCENDING);

                attrname = attrname.substring(0, attrname.length() - 2);

            } else if (attrname.endsWith(" A") || attrname.endsWith(" a")) {

                orderBy.setOrderByDirection(OrderByDirection.ASCENDING);

                attrname = attrname.substring(0, attrname.length() - 2);

            }

            orderBy.setAttributeName(attrname);

            orderByList.getOrderBy().add(orderBy);

        }



        return orderByList;

    }



    /**

     * Returns a string containing the SRS i.e. elements from startIndex

     * in the split array to the end.

     */

    public static String getSrs(final String[] split, final int startIndex) {

        // Fields are rejoined with commas. If startIndex is at or past the end, the result is "".
        return StringUtils.join(split, ",", startIndex, split.length);

    }

    

    /**
     * A null list yields an empty RangeBinList, not null. Order is preserved, and a null element
     * throws NullPointerException in marshalRange.
     */
    public static RangeBinList marshalRanges(List<Range> ranges) {

		RangeBinList rangeBinList = new RangeBinList();

		if (ranges == null) {

			return rangeBinList;

		}

		List<RangeBin> rangesBinCollection = new ArrayList<>(ranges.size());

		for (Range range : ranges) {

			rangesBinCollection.add(marshalRange(range));

		}

		rangeBinList.getRangeBin().addAll(rangesBinCollection);

		return rangeBinList;

	}



	private static RangeBin marshalRange(Range range) {

		RangeBin result = new RangeBin();

		result.setLowerBound(GeoJsonAttributeMarshaller.marshal(range.getLowerBound()));

		result.setUpperBound(GeoJsonAttributeMarshaller.marshal(range.getUpperBound()));

		return result;

	}

}
