/*
 * Checks the messages MissingFieldException builds. One missing field uses the singular form, and
 * any other count uses the plural form with the list. The explicit constructor is expected to keep
 * the given list instance, message and cause.
 */
package app.serial

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class MissingFieldExceptionTest {
    @Test
    fun missingFieldReport() {
        val one = MissingFieldException("User", arrayListOf("id"))
        assertEquals("Field 'id' is required for type with serial name 'User', but it was missing", one.message)
        assertEquals(listOf("id"), one.missingFields)
        assertNull(one.cause)
        assertEquals(
            "Fields [id, name] are required for type with serial name 'User', but they were missing",
            MissingFieldException("User", arrayListOf("id", "name")).message
        )
        // Even an empty list takes the plural form and prints as [].
        assertEquals(
            "Fields [] are required for type with serial name 'User', but they were missing",
            MissingFieldException("User", arrayListOf()).message
        )
    }

    @Test
    fun explicitForm() {
        val fields = arrayListOf("a")
        val error = MissingFieldException(fields, "custom", one())
        // The list is expected to be kept as the same instance, not copied.
        assertSame(fields, error.missingFields)
        assertEquals("custom", error.message)
        assertEquals("Field 'x' is required for type with serial name 'T', but it was missing", error.cause?.message)
    }

    private fun one() = MissingFieldException("T", arrayListOf("x"))
}
