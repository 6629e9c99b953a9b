/*
 * Carries the names of absent fields together with a message built from them.
 */
package app.serial

import java.util.ArrayList

class MissingFieldException(
    val missingFields: ArrayList<String>,
    message: String?,
    cause: MissingFieldException?
) : SerializationException(message, cause) {

    /**
     * One name gives the singular message. Two names, such as id and name, give "Fields [id, name]
     * are required…". An empty list also takes the plural form.
     */
    constructor(serialName: String, missingFields: ArrayList<String>) : this(
        missingFields,
        if (missingFields.size == 1)
            "Field '" + missingFields[0] + "' is required for type with serial name '" + serialName + "', but it was missing"
        else
            "Fields " + missingFields + " are required for type with serial name '" + serialName + "', but they were missing",
        null
    )
}
