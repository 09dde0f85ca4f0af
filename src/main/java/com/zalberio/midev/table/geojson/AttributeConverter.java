/*
 * Builds a v1 attribute value from text according to a scalar definition's data type. The three
 * temporal types are parsed as XML Schema lexical dates and times through DatatypeFactory, and
 * every other type keeps the text unchanged in a StringValue.
 */
package com.zalberio.midev.table.geojson;

import com.zalberio.midev.service.featurecollection.v1.AttributeValue;
import com.zalberio.midev.service.featurecollection.v1.DateTimeValue;
import com.zalberio.midev.service.featurecollection.v1.DateValue;
import com.zalberio.midev.service.featurecollection.v1.ScalarAttributeDefinition;
import com.zalberio.midev.service.featurecollection.v1.StringValue;
import com.zalberio.midev.service.featurecollection.v1.TimeValue;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Turns text into the v1 attribute value of a definition's type.
 */
public final class AttributeConverter {
    private AttributeConverter() {
    }

    /**
     * A DateValue, TimeValue or DateTimeValue holding the parsed ISO text for those types, a
     * StringValue for any other type. Unparsable text raises IllegalArgumentException.
     */
    public static AttributeValue createAttributeValue(ScalarAttributeDefinition definition, String text) {
        // Switching on a null data type throws NullPointerException before any branch runs.
        switch (definition.getDataType()) {
            case DATE:
                DateValue date = new DateValue();
                // For example, "1920-02-03" gives a calendar with year 1920, month 2 and day 3,
                // with its time fields left undefined.
                date.setValue(parse(text));
                return date;
            case TIME:
                TimeValue time = new TimeValue();
                time.setValue(parse(text));
                return time;
            case DATE_TIME:
                DateTimeValue dateTime = new DateTimeValue();
                dateTime.setValue(parse(text));
                return dateTime;
            default:
                StringValue string = new StringValue();
                string.setValue(text);
                return string;
        }
    }

    private static XMLGregorianCalendar parse(String text) {
        // A new DatatypeFactory is looked up on each call. A factory that cannot be created, and
        // text the factory rejects (including null), both surface as IllegalArgumentException that
        // carries the text and keeps the cause.
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(text);
        } catch (DatatypeConfigurationException | RuntimeException e) {
            throw new IllegalArgumentException("Invalid date or time value: " + text, e);
        }
    }
}
