/*
 * Checks that DateTimeDeserializer turns Gson string primitives into one instant whether the
 * offset is written as -0400, -04:00 or Z. It also checks that the deserializer reads back what
 * DateTimeSerializer writes.
 */
package com.selrator.api.deserializers;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonPrimitive;
import com.selrator.api.serializers.DateTimeSerializer;

import org.joda.time.DateTime;
import org.junit.Test;

public class DateTimeDeserializerTest {
    /** Reads the server's iso8601 dates (offset with or without colon) and what DateTimeSerializer writes. */
    @Test
    public void readsServerAndSerializerDates() {
        DateTimeDeserializer reader = new DateTimeDeserializer();
        // 09:30 at offset -04:00 is 13:30 UTC, so all three strings below must give this same
        // millisecond value.
        long instant = new DateTime("2025-05-02T13:30:00Z").getMillis();
        assertEquals(instant, reader.deserialize(new JsonPrimitive("2025-05-02T09:30:00-0400"), DateTime.class, null).getMillis());
        assertEquals(instant, reader.deserialize(new JsonPrimitive("2025-05-02T09:30:00-04:00"), DateTime.class, null).getMillis());
        assertEquals(instant, reader.deserialize(new JsonPrimitive("2025-05-02T13:30:00Z"), DateTime.class, null).getMillis());
        DateTime winter = new DateTime("2025-01-15T17:05:09Z");
        // Millis are compared rather than DateTime objects, so the zone carried by the result does
        // not matter, only the instant.
        assertEquals(winter.getMillis(), reader.deserialize(new DateTimeSerializer().serialize(winter, DateTime.class, null), DateTime.class, null).getMillis());
    }
}
