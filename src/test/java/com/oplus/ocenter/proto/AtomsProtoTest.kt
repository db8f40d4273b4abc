/*
 * Checks the generated atom messages. A hand-built MemoryLeakEvent keeps its values and presence
 * bits through a round trip. Every message type in the AtomsProto descriptor is built reflectively
 * with all fields set, then written, parsed back and compared. Message classes are found by their
 * descriptor name in the same package.
 */
package com.oplus.ocenter.proto

import com.google.protobuf.Descriptors.FieldDescriptor.JavaType
import com.google.protobuf.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AtomsProtoTest {

    @Test
    fun memoryLeakEventRoundTrips() {
        val event = MemoryLeakEvent.newBuilder()
            .setPkgName("com.a").setMem(42).setLeakType(MemoryLeakEvent.LeakType.GPU_LIMIT).build()
        val parsed = MemoryLeakEvent.parseFrom(event.toByteArray())
        assertEquals("com.a", parsed.pkgName)
        assertEquals(42, parsed.mem)
        assertEquals(MemoryLeakEvent.LeakType.GPU_LIMIT, parsed.leakType)
        // hasMem is true for the set field and hasThreshold false for the unset one, so these
        // fields track whether they were set.
        assertTrue(parsed.hasMem())
        assertFalse(parsed.hasThreshold())
    }

    /** Every message's fields, set through its descriptor, survive a write and a parse. */
    @Test
    fun everyMessageRoundTripsAllItsFields() {
        for (type in AtomsProto.getDescriptor().messageTypes) {
            val cls = Class.forName("com.oplus.ocenter.proto." + type.name)
            val builder = cls.getMethod("newBuilder").invoke(null) as Message.Builder
            for ((i, field) in type.fields.withIndex()) {
                // i + 1 keeps numbers non-zero and distinct per field, and enums take their last
                // value; any other field type fails with the field's name, so a new field type
                // needs a case here.
                val value: Any = when (field.javaType) {
                    JavaType.INT -> i + 1
                    JavaType.LONG -> i + 1L
                    JavaType.STRING -> "v$i"
                    JavaType.ENUM -> field.enumType.values.last()
                    else -> throw AssertionError(field.fullName)
                }
                builder.setField(field, value)
            }
            val message = builder.build()
            val parsed = cls.getMethod("parseFrom", ByteArray::class.java).invoke(null, message.toByteArray())
            // Protobuf message equality compares field values; the type name labels which message
            // failed.
            assertEquals(type.name, message, parsed)
        }
    }
}
